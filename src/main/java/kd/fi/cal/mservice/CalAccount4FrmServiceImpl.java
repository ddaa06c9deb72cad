/*
 * Resolves a cache ID for a reconciliation DataSet from a parameter map. A null or empty map, or a
 * map missing billType, org or period, is rejected with a localized KDBizException. When no bill
 * IDs are given, the empty DataSet's cache ID is returned. Otherwise a handler is picked by bill
 * type: cost record types go to CostRecordAccount4Frm, cost adjustment and standard cost
 * difference types go to AdjustStdDiffAccount4Frm, and any other type falls back to the static
 * AbstractAccount4Frm.getCacheId.
 */
package kd.fi.cal.mservice;

import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.fi.cal.business.account.AbstractAccount4Frm;
import kd.fi.cal.business.account.AdjustStdDiffAccount4Frm;
import kd.fi.cal.business.account.CostRecordAccount4Frm;
import kd.fi.cal.mservice.api.CalAccount4FrmService;

public class CalAccount4FrmServiceImpl implements CalAccount4FrmService {
    private final static Log logger = LogFactory.getLog(CalAccount4FrmService.class);
    @Override
    public Set<String> getAccountDapDataSetCacheId(Map<String, Object> paramMap) {
        logger.info(String.valueOf(paramMap));
        if(paramMap == null || paramMap.isEmpty()){
            logger.error("核算对账接口传入数据为空，传入数据为：" + paramMap);
            String msg = ResManager.loadKDString("核算对账接口传入数据为空，传入数据为：【%1$s】",
                    "CalAccount4FrmServiceImpl_0",
                    "fi-cal-mservice");
            msg = String.format(msg, paramMap);
            throw new KDBizException(msg); 
        }
        
        //单据类型、核算主体ID、结算期间ID必填
        String billType = (String) paramMap.get("billType");
        // The casts require org and period to be stored as Long values. A value of another type,
        // such as an Integer, fails here with a ClassCastException rather than with the
        // KDBizException below.
        Long orgId = (Long)paramMap.get("org");
        Long periodId = (Long)paramMap.get("period");
        Set<Long> billIds = (Set<Long>)paramMap.get("billIds");
        
        // billIds is not part of this check because a missing or empty bill set is not an error;
        // it is handled below and yields the empty DataSet's cache ID.
        if(billType == null || orgId == null || periodId == null){
            logger.error("核算对账接口传入数据有误，传入数据为：" + paramMap);
            String msg = ResManager.loadKDString("核算对账接口传入数据有误，传入数据为：【%1$s】",
                    "CalAccount4FrmServiceImpl_1",
                    "fi-cal-mservice");
            msg = String.format(msg, paramMap);
            throw new KDBizException(msg); 
        }
        
        // 未传入单据ID时返回空数据集的缓存ID
        if(billIds == null || billIds.isEmpty()){
            logger.error("核算对账接口传入数据为空，传入数据为：" + paramMap);
            return AbstractAccount4Frm.getEmptyDataSetCacheId();
        }
        logger.info("billType:" + billType + ";orgId:" + orgId + ";periodId:"+ periodId + "billIds.size:"+ billIds.size());
        
        //根据单据类型获取查询对账DataSet的方法及所在工具类
        AbstractAccount4Frm account4Frm = null;
        if("cal_costrecord_subentity".equals(billType) || 
            "cal_costrecord".equals(billType)){
             account4Frm = new CostRecordAccount4Frm(paramMap);
        }
        //成本调整单、标准成本差异调整单
        else if("cal_costadjust_subentity".equals(billType)  ||
                "cal_costadjustbill".equals(billType)  ||
                "cal_stdcostdiffbill".equals(billType)){
                
           account4Frm = new AdjustStdDiffAccount4Frm(paramMap);
                
        }
        
        // account4Frm is still null when billType matches none of the five names above, so the
        // whole parameter map is handed to the generic static lookup instead.
        if(account4Frm == null){
            return AbstractAccount4Frm.getCacheId(paramMap);
        }else{
            return account4Frm.getCacheId();
        }
    }

}
