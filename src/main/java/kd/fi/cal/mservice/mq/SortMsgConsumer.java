/*
 * Consumes queue messages that rebuild cost domain groups and re-run sorting, but only when the
 * daily sort parameter is enabled. A Map payload carries ids under "sortacctids" and triggers a
 * scoped rebuild followed by a sort. A null payload triggers a full rebuild and sort, guarded by
 * two distributed locks. A Set payload only sorts the given keys. Any throwable denies the
 * message; every other path acks it.
 */
package kd.fi.cal.mservice.mq;

import java.util.Map;
import java.util.Set;

import kd.bos.dlock.DLock;
import kd.bos.entity.cache.CacheKeyUtil;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.mq.MessageAcker;
import kd.bos.mq.MessageConsumer;
import kd.bos.trace.TraceSpan;
import kd.bos.trace.Tracer;
import kd.fi.cal.business.calculate.billgroup.AutoSortServic;
import kd.fi.cal.business.calculate.billgroup.CostDomainGroupHelper;
import kd.fi.cal.common.constant.CalDbParamConstant;
import kd.fi.cal.common.helper.CalDbParamServiceHelper;

public class SortMsgConsumer implements MessageConsumer {
	private static final Log logger = LogFactory.getLog(SortMsgConsumer.class);

	@Override
	public void onMessage(Object message, String messageId, boolean resend, MessageAcker messageAcker) {
		try {
			logger.info("SortMsgConsumer-开始消费消息");
			Boolean isSort = CalDbParamServiceHelper.getBoolean(CalDbParamConstant.DAILY_SORT);
			if(!isSort) {
				// Acking while disabled drops the message instead of leaving it pending.
				messageAcker.ack(messageId);
				return;
			}
			AutoSortServic autoSortServic = new AutoSortServic();
			if (message instanceof Map){                                          //按账簿重建成本域和排序结果
				Map<String,Set<Long>> map = (Map) message;
				Set<Long> acctids = map.get("sortacctids");
				logger.info("按账簿重建成本域和排序结果-开始消费->{}",acctids);
				// The rebuild runs before the sort, presumably so sorting sees the rebuilt groups.
				try (TraceSpan span = Tracer.create("rebuildCostDomainGroupByAcctIds", "rebuildCostDomainGroupByAcctIds")){
					CostDomainGroupHelper costDomainGroupHelper = new CostDomainGroupHelper();
					costDomainGroupHelper.rebuildCostDomainGroupByAcctIds(acctids);
				}
				try (TraceSpan span = Tracer.create("sortByAcctIds","sortByAcctIds")){
					autoSortServic.sortByAcctIds(acctids);
				}
				logger.info("按账簿重建成本域和排序结果-结束消费");
			}else if(message == null){                                                               //全量重建成本域和排序结果
				// tryLock on the first lock turns away callers while another caller already waits.
				// The waiter blocks on the second lock until any running full rebuild ends, then
				// frees the first lock. So at most one run executes and one waits.
				try (DLock dLock = DLock.create("calRebuildSortConsummer_0" + CacheKeyUtil.getAcctId(),this.getClass().getName() + "calRebuildSortConsummer")){
					if (dLock.tryLock()){
						try (DLock dLock1 = DLock.create("calRebuildSortConsummer_1" + CacheKeyUtil.getAcctId(),this.getClass().getName() + "calRebuildSortConsummer")){
							dLock1.lock();
							dLock.unlock();
							logger.info("全量重建成本域和排序结果-开始消费");
							try (TraceSpan span = Tracer.create("rebuildCostDomainGroup-all","rebuildCostDomainGroup-all")){
								CostDomainGroupHelper costDomainGroupHelper = new CostDomainGroupHelper();
								costDomainGroupHelper.rebuildCostDomainGroup();
							}
							try (TraceSpan span = Tracer.create("sort-all","sort-all")){
								autoSortServic.sort();
							}
							logger.info("全量重建成本域和排序结果-结束消费");
						}
					}
				}
			}else if(message instanceof Set){
				Set<Long> dmKeys = (Set) message;
				try (TraceSpan span = Tracer.create("sort-sortDmKeys","sort-sortDmKeys")){
					autoSortServic.sort(dmKeys);
				}
			}
			// Reached for unmatched payload types and for full rebuilds skipped at tryLock, so
			// both are acked with no work done.
			messageAcker.ack(messageId);
		} catch (Throwable e) {
			logger.error("SortMsgConsumer onMessage",e);
			messageAcker.deny(messageId);
		}
	}
}
