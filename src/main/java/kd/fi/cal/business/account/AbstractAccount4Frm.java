/*
 * Runs one query of id, bill number and an amount column aliased amount, caches the DataSet and
 * returns its single cache id. Subclasses choose the amount column, the static overload uses a
 * column already named amount, and getEmptyDataSetCacheId filters cost records on an empty id set,
 * giving an empty cached set with the same columns.
 */
package kd.fi.cal.business.account;

import java.util.Collections;
import java.util.Map;
import java.util.Set;

import kd.bos.algo.DataSet;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

/** 按单据类型、核算组织、期间和单据ID查询 id,billno,amount 并缓存 */
public abstract class AbstractAccount4Frm {
	/**
	 * Keys read: billType, billIds, org and period; a missing key puts null into the filter.
	 */
	private final Map<String, Object> paramMap;

	public AbstractAccount4Frm(Map<String, Object> paramMap) {
		this.paramMap = paramMap;
	}

	/** 金额字段，取别名amount */
	protected abstract String getAmountField();

	public Set<String> getCacheId() {
		return getCacheId(paramMap, getAmountField());
	}

	public static Set<String> getCacheId(Map<String, Object> paramMap) {
		return getCacheId(paramMap, "amount");
	}

	public static Set<String> getEmptyDataSetCacheId() {
		// An id filter on an empty set matches no row but keeps the column layout of the other
		// results.
		return getCacheId("cal_costrecord", "actualcost as amount", new QFilter("id", "in", Collections.emptySet()));
	}

	private static Set<String> getCacheId(Map<String, Object> paramMap, String amountField) {
		QFilter filter = new QFilter("id", "in", paramMap.get("billIds"));
		filter.and("calorg", "=", paramMap.get("org"));
		filter.and("period", "=", paramMap.get("period"));
		return getCacheId((String) paramMap.get("billType"), amountField, filter);
	}

	private static Set<String> getCacheId(String billType, String amountField, QFilter filter) {
		DataSet dataSet = QueryServiceHelper.queryDataSet(AbstractAccount4Frm.class.getName(), billType,
				"id,billno," + amountField, new QFilter[] {filter}, null);
		// The set always holds exactly one cache id.
		return Collections.singleton(dataSet.cache());
	}
}
