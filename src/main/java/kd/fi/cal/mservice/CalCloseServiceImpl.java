/*
 * Answers other modules' questions about when owners and accounting organizations were last closed
 * and when their costing periods begin. Close dates come from leaf rows of cal_closeaccounttable
 * keyed by owner. Start dates come from the cost accounts each owner maps to and their entries in
 * cal_sysctrlentity. Where one owner or organization has several candidate dates, each method
 * keeps the latest one, either by sorting ascending and letting later rows overwrite earlier ones
 * or by explicit comparison. The methods share no state apart from the logger.
 */
package kd.fi.cal.mservice;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.fi.cal.common.helper.AccountingSysHelper;
import kd.fi.cal.common.helper.WriteLogHelper;
import kd.fi.cal.mservice.api.CalCloseService;

/**
 * 核算模块提供的关帐服务支持接口的实现类
 * 外部模块调用核算模块关帐服务接口获取核算主体关帐日期。
 */
public class CalCloseServiceImpl implements CalCloseService {

    private static final Log logger = LogFactory.getLog(CalCloseServiceImpl.class);

    /**
     * 实现关账逻辑，获取实体关账日期;
     * 供库存调用
     */
    @Override
    public Map<String, Map<Long, Object[]>> getOwnerCloseDate(Set<Long> ownerIds) {
        logger.info("库存调用核算接口获取关账日期");
        // Holds three maps keyed by owner ID. closeDate holds a one-element array with the close
        // date. startDate holds the begin date, cost account number and name. hasInit has null
        // values, and only its keys matter: they mark owners with a current period.
        Map<String, Map<Long, Object[]>> resultMap = new HashMap<>(2);
        resultMap.put("closeDate", new HashMap<>(16));
        resultMap.put("startDate", new HashMap<>(16));
        resultMap.put("hasInit", new HashMap<>(16));

        QFilter ownerf = new QFilter("owner", "in", ownerIds);
        ownerf.and("isleaf", "=", true);
        DynamicObjectCollection coll = QueryServiceHelper.query("cal_closeaccounttable", "owner,owner.name,owner.number,closedate", new QFilter[] {ownerf});
        for (DynamicObject info : coll) {
            resultMap.get("closeDate").put(info.getLong("owner"), new Object[] {info.getDate("closedate")});
        }


        //获取成本账簿
        DataSet costAccountsData = AccountingSysHelper.getAccountingSysCostaccountDataSetByOwners(ownerIds);
        Set<Long> costAccountIds = new HashSet<>(16);

        // Iterating a copy leaves costAccountsData unconsumed, so it can still be used in the
        // leftJoin below.
        for (Row row : costAccountsData.copy()) {
            costAccountIds.add(row.getLong("costaccount"));
        }
        QFilter filter = new QFilter("entry.costaccount.id", "in", costAccountIds);
        DataSet beginDateData = QueryServiceHelper.queryDataSet(this.getClass().getName(), "cal_sysctrlentity",
                "entry.costaccount.id as costaccountid,entry.costaccount.name ,entry.costaccount.number,entry.startperiod.begindate as startperioddate,entry.currentperiod.begindate as crtperioddate", new QFilter[] {filter}, null);

        // The begin date falls back to the start period only when no current period is set, so an
        // account without a current period still gets a begin date.
        beginDateData = beginDateData.select("costaccountid,entry.costaccount.name,entry.costaccount.number,crtperioddate,case when crtperioddate is null then startperioddate else crtperioddate end as begindate");
        DataSet ownerBeginDateData = costAccountsData.leftJoin(beginDateData).on("costaccount", "costaccountid").select(new String[] {"owner"},
                new String[] {"entry.costaccount.name", "entry.costaccount.number", "begindate", "crtperioddate"}).finish();
        // Dropping rows without a cost account number removes owners the left join could not
        // match. Because of the ascending sort, for an owner with several cost accounts the row
        // with the latest begin date is written to startDate last and wins.
        ownerBeginDateData = ownerBeginDateData.filter("entry.costaccount.number is not null").orderBy(new String[] {"begindate"});
        for (Row r : ownerBeginDateData) {
            if (r.getDate("crtperioddate") != null) {
                resultMap.get("hasInit").put(r.getLong("owner"), null);
            }
            if (r.getDate("begindate") != null) {
                Date maxBeginDate = r.getDate("begindate");
                String costAccountNumber = r.getString("entry.costaccount.number");
                String costAccountName = r.getString("entry.costaccount.name");
                resultMap.get("startDate").put(r.getLong("owner"), new Object[]{maxBeginDate, costAccountNumber, costAccountName});
            }
        }

        for (Map.Entry<Long, Object[]> startDateInfoMap : resultMap.get("startDate").entrySet()) {
            WriteLogHelper.writeInfoLog(logger, "ownerId：" + startDateInfoMap.getKey() +  ",maxBeginDate:" + startDateInfoMap.getValue()[0]);
        }
        logger.info("已结束初始化的货主id：" + resultMap.get("hasInit").keySet().toString());
        return resultMap;

    }

    @Override
    public Map<Long, Date> getAcctOrgCloseDate(Set<Long> acctOrgIds) {
        // Each accounting organization's close date is the latest close date among the owners it
        // maps to. An organization with no matching leaf close rows is left out of the map.
        Map<Long, Date> acctOrgIdCloseDateMap = new HashMap<>(acctOrgIds.size());
        //逻辑：取核算主体关帐日期=Max（对应的货主实体ID的关帐日期)
        DynamicObjectCollection accSysColl = AccountingSysHelper
                .getAccountingSysColls(new ArrayList<>(acctOrgIds), null);
        Set<Long> ownerIds = new HashSet<>(16);
        Map<Long, Set<Long>> ownerIdAcctOrgIdsMap = new HashMap<>(acctOrgIds.size());
        // Builds the inverse mapping from owner to organizations, since one owner can serve
        // several organizations and each of them must see that owner's close date.
        for (DynamicObject accSysInfo : accSysColl) {
            Set<Long> ownerIdAcctOrgIds = ownerIdAcctOrgIdsMap.computeIfAbsent(accSysInfo.getLong("ownerid"), k -> new HashSet<>(16));
            ownerIdAcctOrgIds.add(accSysInfo.getLong("calorgid"));
            ownerIds.add(accSysInfo.getLong("ownerid"));
        }

        QFilter ownerf = new QFilter("owner", "in", ownerIds);
        ownerf.and("isleaf", "=", true);
        DynamicObjectCollection coll = QueryServiceHelper.query("cal_closeaccounttable", "owner,owner.name,owner.number,closedate", new QFilter[] {ownerf});


        for (DynamicObject info : coll) {
            Long ownerId = info.getLong("owner");
            Set<Long> ownerAcctOrgIds = ownerIdAcctOrgIdsMap.get(ownerId);
            for (Long acctOrgId : ownerAcctOrgIds) {
                Date maxCloseDate = acctOrgIdCloseDateMap.get(acctOrgId);
                if (maxCloseDate == null) {
                    acctOrgIdCloseDateMap.put(acctOrgId, info.getDate("closedate"));
                    continue;
                }
                // Example: owners A and B both map to organization X, and A closed earlier than B.
                // If A's row comes first, B's later date replaces it; if B's row comes first, it
                // is kept because it is not before A's.
                if (maxCloseDate.before(info.getDate("closedate"))) {
                    acctOrgIdCloseDateMap.put(acctOrgId, info.getDate("closedate"));
                }
            }
        }
        return acctOrgIdCloseDateMap;
    }

    /**
     * 根据成本核算系统信息获取核算开始日期
     */
    @Override
    public Map<Long, Object[]> getAcctPeriodStartDate(Set<Long> ownerIds) {
        // Null or empty input returns null, not an empty map, so callers must check for null.
        if (null == ownerIds || ownerIds.size() == 0) {
            return null;
        }
        // key:货主ID，value:[开始日期,成本账簿编码,成本账簿名称]
        Map<Long, Object[]> resultMap = new HashMap<>(ownerIds.size());
        // Runs one query per owner. Owners with no cost accounts or no matching rows get no entry.
        for (Long ownerId : ownerIds) {
            Long[] costAccountIds = AccountingSysHelper.getCostAccounts(ownerId);
            if (costAccountIds != null && costAccountIds.length > 0) {
                QFilter filter = new QFilter("entry.costaccount.id", "in", costAccountIds);
                DataSet beginDateColl = QueryServiceHelper.queryDataSet(this.getClass().getName(), "cal_sysctrlentity", "entry.costaccount.name,entry.costaccount.number,entry.currentperiod.begindate", new QFilter[] {filter}, null);
                // Rows come in ascending begin date order and each one overwrites the owner's
                // entry. What remains is therefore the latest current period begin date among the
                // owner's cost accounts.
                beginDateColl = beginDateColl.orderBy(new String[] {"entry.currentperiod.begindate"});
                for (Row row : beginDateColl) {

                    Date maxBeginDate = row.getDate("entry.currentperiod.begindate");
                    String costaccountNumber = row.getString("entry.costaccount.number");
                    String costaccountName = row.getString("entry.costaccount.name");
                    Object[] result = {maxBeginDate, costaccountNumber, costaccountName};
                    resultMap.put(ownerId, result);
                }

            }
        }
        return resultMap;
    }

}
