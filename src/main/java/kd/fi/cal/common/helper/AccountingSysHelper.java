/*
 * Queries accounting-system rows, which link accounting orgs, owners and cost accounts, in three
 * shapes: a DataSet of owner and cost account, rows of org and owner, or the cost accounts of one
 * owner.
 */
package kd.fi.cal.common.helper;

import java.util.List;
import java.util.Set;

import kd.bos.algo.DataSet;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

public class AccountingSysHelper {
	private static final String ENTITY = "cal_accountingsys";

	public static DataSet getAccountingSysCostaccountDataSetByOwners(Set<Long> ownerIds) {
		return QueryServiceHelper.queryDataSet(AccountingSysHelper.class.getName(), ENTITY, "owner,costaccount",
				new QFilter[] {new QFilter("owner", "in", ownerIds)}, null);
	}

	/**
	 * A null ownerIds skips the owner filter, so every owner in the given orgs is returned; the
	 * columns are renamed calorgid and ownerid.
	 */
	public static DynamicObjectCollection getAccountingSysColls(List<Long> calOrgIds, List<Long> ownerIds) {
		QFilter filter = new QFilter("calorg", "in", calOrgIds);
		if (ownerIds != null) {
			filter.and("owner", "in", ownerIds);
		}
		return QueryServiceHelper.query(ENTITY, "calorg as calorgid,owner as ownerid", new QFilter[] {filter});
	}

	public static Long[] getCostAccounts(Long ownerId) {
		// distinct removes repeats when an owner has the same cost account in several orgs; in the
		// close test, owner 11 gets account 111 once, though it is linked in orgs 21 and 22.
		return QueryServiceHelper.query(ENTITY, "costaccount", new QFilter[] {new QFilter("owner", "=", ownerId)})
				.stream().map(info -> info.getLong("costaccount")).distinct().toArray(Long[]::new);
	}
}
