/*
 * Runs the new fee allocation (CalFeeShareStrategy) over fee share records while keeping
 * concurrent runs off the same data. execute takes records that are already loaded and guards them
 * with SyncLockHelper. execute4Ids takes ids and, depending on a database parameter, picks one of
 * two paths. One locks the fee record rows inside a transaction with a no-op update; the other
 * takes Redis locks on the cost record entry ids. Either path then loads the records and allocates
 * them in batches sized by another parameter, and failures are logged and rethrown.
 */
package kd.fi.cal.mservice;

import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.db.DB;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.entity.MainEntityType;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.MetadataServiceHelper;
import kd.fi.cal.business.calculate.in.CalFeeShareStrategy;
import kd.fi.cal.business.process.ErrorMsg;
import kd.fi.cal.business.service.SyncLockHelper;
import kd.fi.cal.common.constant.CalDbParamConstant;
import kd.fi.cal.common.enums.ActionEnum;
import kd.fi.cal.common.helper.CalDbParamServiceHelper;
import kd.fi.cal.common.helper.WriteLogHelper;
import kd.fi.cal.common.lock.RedisBatchLock;
import kd.fi.cal.common.util.CommonUtils;
import kd.fi.cal.mservice.api.CalNewFeeShareService;

public class CalNewFeeShareServiceImpl implements CalNewFeeShareService {

    private static Log log = LogFactory.getLog(CalNewFeeShareServiceImpl.class);
    private static final String REDIS_KEY = "cal_new_feeshare";


    @Override
    public void execute(List<DynamicObject> feeShareRecords){

        // The helper is built before the empty check so that try-with-resources closes it on every
        // path, and a null list is passed as an empty array.
        try (SyncLockHelper syncLockHelper = new SyncLockHelper(ActionEnum.FEESHARE_NEW.getValue(), feeShareRecords == null ? new DynamicObject[0] : feeShareRecords.toArray(new DynamicObject[0]))){
            if(feeShareRecords == null || feeShareRecords.size() == 0)
                return;

            // lock returns the conflicts it found; any conflict aborts the whole call before
            // allocation starts, with the errors joined into the exception message.
            List<ErrorMsg> mutErrors = syncLockHelper.lock();
            if(!mutErrors.isEmpty()) {
                throw new KDBizException(mutErrors.toString());
            }

            CalFeeShareStrategy calFeeShareStrategy = new CalFeeShareStrategy(feeShareRecords);
            calFeeShareStrategy.execute();
        }catch (Exception e){
            log.error(e);
            throw e;
        }
    }

    /**
     * 批量查询分摊记录，调用同步单笔的分摊算法；
     * 按参数选择数据库锁（在事务中执行）或redis锁
     */
    @Override
    public void execute4Ids(Set<Long> feeShareRecordIds) {
        if(feeShareRecordIds == null || feeShareRecordIds.size() == 0)
            return;

        boolean useDBLock = CalDbParamServiceHelper.getBoolean(CalDbParamConstant.NEW_FEESHARE_USE_DBLOCK);
        if(useDBLock){
            // The work runs inside a transaction, so the row locks taken by updateFeeShareRecordId
            // stay held while every batch below is allocated.
            try(
                    TXHandle tx = TX.required();
            ) {
                executeFeeShareUseDBLock(feeShareRecordIds);
            }catch (Exception e){
                log.error(e);
                throw e;
            }
        }else
            executeFeeShareUseRedisLock(feeShareRecordIds);
    }

    /**
     * 先通过更新语句锁定费用记录行，防止同个费用单据同时执行多次分摊，再分批执行分摊
     */
    private void executeFeeShareUseDBLock(Set<Long> feeShareRecordIds){
        updateFeeShareRecordId(feeShareRecordIds);

        // Lists.partition rejects a size below 1, so this parameter must be positive. Example:
        // 1,050 ids with a batch size of 500 are loaded and allocated as 500, 500 and 50.
        int feeshare_batchsize = CalDbParamServiceHelper.getInteger(CalDbParamConstant.NEW_FEESHARE_BATCHSIZE);

        MainEntityType feeRecordEntityType = MetadataServiceHelper.getDataEntityType("cal_feeshare_newrecord");
        Lists.partition(Arrays.asList(feeShareRecordIds.toArray(new Long[0])), feeshare_batchsize).forEach(ids -> {
            try {
                DynamicObject[] records = BusinessDataServiceHelper.load(ids.toArray(), feeRecordEntityType);

                CalFeeShareStrategy calFeeShareStrategy = new CalFeeShareStrategy(Arrays.asList(records));
                calFeeShareStrategy.execute();
            }catch (Exception e){
                log.error(e);
                throw e;
            }
        });

    }

    /**
     * 加排他锁
     */
    private void updateFeeShareRecordId(Set<Long> feeShareRecordIds) {
        // 按id排序，保证加锁顺序一致
        List<Long> ids = Arrays.asList(feeShareRecordIds.toArray(new Long[0]));
        // Arrays.asList over an array is fixed-size but can be sorted in place. Taking locks in
        // ascending id order means two runs with overlapping ids wait on the first shared row,
        // instead of each holding a row the other needs.
        ids.sort(Comparator.naturalOrder());

        List<Object[]> params = new ArrayList<>(4);
        for (Long id : ids) {
            params.add(new Object[]{id});
        }

        // Setting fid to itself changes no data, but the database still takes a write lock on each
        // matching row, held until the surrounding transaction ends.
        String sql = "update t_cal_feerecord set fid = fid where fid = ?";
        // Statements go out in chunks of 500, so 1,200 ids are sent as 500, 500 and 200.
        List<List<Object[]>> partition = Lists.partition(params, 500);
        partition.forEach(subParams->{
            DB.executeBatch(CommonUtils.getCalDBRouteKey(), sql, subParams);
        });
    }

    /** 通过redis锁实现记录级别的并行，控制同一行成本类相关字段的数据在同一个时间，只能被一个线程执行分摊操作；
     */
    private void executeFeeShareUseRedisLock(Set<Long> feeShareRecordIds){
        int expire_time = CalDbParamServiceHelper.getInteger(CalDbParamConstant.NEW_FEESHARE_REDISLOCK_EXPIRETIME);
        int feeshare_batchsize = CalDbParamServiceHelper.getInteger(CalDbParamConstant.NEW_FEESHARE_BATCHSIZE);
        log.info("新费用分摊共"+feeShareRecordIds.size()+"/"+feeshare_batchsize +"="+ (feeShareRecordIds.size()/feeshare_batchsize + 1) +"批");

        // Keys are cost record entry ids rather than fee record ids, so two runs block each other
        // only when their records touch the same entry.
        try (RedisBatchLock batchLock = new RedisBatchLock(REDIS_KEY, expire_time, REDIS_KEY)) {
            DynamicObject[] records = BusinessDataServiceHelper.load(feeShareRecordIds.toArray(), MetadataServiceHelper.getDataEntityType("cal_feeshare_newrecord"));
            Set<String> costRecordEIds = new HashSet<>(16);
            for(DynamicObject record : records){
                DynamicObjectCollection entry = record.getDynamicObjectCollection("entry");
                for(DynamicObject entryRow : entry){
                    // Only rows whose ismianbill flag is false contribute a key, and the set keeps
                    // one copy of an entry id shared by several records.
                    boolean isMainBill = entryRow.getBoolean("ismianbill");
                    if(!isMainBill){
                        costRecordEIds.add(entryRow.getString("billentryid"));
                    }
                }
            }
            batchLock.setLockKeys(costRecordEIds);
            Map<Object, String> lockFailIdMsgMap = new HashMap<>(4);
            // Up to 8 lock attempts. The first seven failures each wait 5, 10, up to 35 seconds,
            // about 140 seconds in all, and the eighth failure falls straight through to the check
            // below.
            for(int i = 1; i <= 8; i++){
                // Clears the previous attempt's failures before locking again.
                lockFailIdMsgMap.clear();
                batchLock.lock();
                lockFailIdMsgMap = batchLock.getLockFailIdMsgMap();

                if(lockFailIdMsgMap.isEmpty()) {
                    break;
                }
                if(i <= 7){
                    try{
                        Thread.sleep(i * 5000);
                    }catch (InterruptedException interruptedException){
                        WriteLogHelper.writeErrorLog(log, "CalNewFeeShareServiceImpl-execute4Ids", interruptedException);
                        // Restores the interrupt flag and stops retrying; the failure map is still
                        // non-empty, so the check below throws.
                        Thread.currentThread().interrupt();
                        break;
                    }
                }
                // Releases the keys won in a partly failed attempt before the next attempt tries
                // the whole set again.
                batchLock.unlock();
            }

            // A failure after the last attempt or an interrupted wait means another run still holds
            // some keys, and then no record is allocated.
            if (lockFailIdMsgMap != null && !lockFailIdMsgMap.isEmpty()) {
                String errorMsg = ResManager.loadKDString("正在执行费用分摊，请稍候。",
                        "CalNewFeeShareServiceImpl_0", "fi-cal-mservice");
                throw new KDBizException(errorMsg);
            }

            // Allocation starts only once every key is held, and all batches run under the same
            // lock until the try block closes it.
            List<List<DynamicObject>> partition = Lists.partition(Arrays.asList(records), feeshare_batchsize);
            partition.forEach(list->{
                try {
                    CalFeeShareStrategy calFeeShareStrategy = new CalFeeShareStrategy(list);
                    calFeeShareStrategy.execute();
                }catch (Exception e){
                    log.error(e);
                    throw e;
                }
            });

        }catch (Exception e){
            log.error(e);
            throw e;
        }
    }

}
