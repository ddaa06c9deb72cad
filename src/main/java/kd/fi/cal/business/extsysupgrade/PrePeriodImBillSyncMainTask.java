/*
 * Scheduled task that copies each source row into a new target row, skipping any source whose id
 * already appears as srcbillid in the target entity. A copy takes every field, drops the id, and
 * records the source id and the taskKey parameter. A subclass changes only the two entity names.
 */
package kd.fi.cal.business.extsysupgrade;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.schedule.executor.AbstractTask;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.MetadataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;

/** 把暂存的历史单据复制为核算成本记录，已复制过的跳过 */
public class PrePeriodImBillSyncMainTask extends AbstractTask {
	private final String srcEntity;
	private final String targetEntity;

	public PrePeriodImBillSyncMainTask() {
		this("cal_hisimbill", "cal_costrecord");
	}

	protected PrePeriodImBillSyncMainTask(String srcEntity, String targetEntity) {
		this.srcEntity = srcEntity;
		this.targetEntity = targetEntity;
	}

	@Override
	public void execute(Map<String, Object> params) {
		DynamicObject[] srcBills = BusinessDataServiceHelper.load(srcEntity, "", new QFilter[0]);
		// The already-copied ids are read once, before the loop; source rows have distinct ids, so
		// one run cannot copy a row twice.
		Set<Long> srcBillIds = QueryServiceHelper.query(targetEntity, "srcbillid", new QFilter[0]).stream()
				.map(target -> target.getLong("srcbillid")).collect(Collectors.toSet());
		List<DynamicObject> targets = new ArrayList<>(srcBills.length);
		for (DynamicObject srcBill : srcBills) {
			if (srcBillIds.contains(srcBill.getLong("id"))) {
				continue;
			}
			DynamicObject target = new DynamicObject(MetadataServiceHelper.getDataEntityType(targetEntity));
			target.putAll(srcBill);
			// Dropping the copied id keeps the source's id off the new target row.
			target.remove("id");
			target.set("srcbillid", srcBill.getLong("id"));
			// The key comes from the task parameters and is null if taskKey is absent; the sync
			// test expects a row to keep the key of the run that first copied it.
			target.set("taskkey", params.get("taskKey"));
			targets.add(target);
		}
		BusinessDataServiceHelper.save(targets.toArray(new DynamicObject[0]));
	}
}
