/*
 * Sets each cost record's dmkey to the cost domain of its cost account and material, creating that
 * domain when none exists. Existing domains are first indexed by a costaccount_material key, then
 * every selected record looks up its key. The same filter array is applied to both entities, so a
 * filter field must exist on both.
 */
package kd.fi.cal.business.calculate.billgroup;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.MetadataServiceHelper;

/** 每个成本账簿+物料一个成本域，核算成本记录的dmkey指向它 */
public class CostDomainGroupHelper {

	public void rebuildCostDomainGroupByAcctIds(Set<Long> acctIds) {
		rebuild(new QFilter[] {new QFilter("costaccount", "in", acctIds)});
	}

	public void rebuildCostDomainGroup() {
		rebuild(new QFilter[0]);
	}

	private void rebuild(QFilter[] filters) {
		Map<String, Long> domainIds = new HashMap<>(16);
		for (DynamicObject domain : BusinessDataServiceHelper.load("cal_costdomain", "id,costaccount,material", filters)) {
			domainIds.put(getDomainKey(domain), domain.getLong("id"));
		}
		DynamicObject[] records = BusinessDataServiceHelper.load("cal_costrecord", "id,costaccount,material,dmkey", filters);
		for (DynamicObject record : records) {
			// computeIfAbsent calls newDomain only for a key it has not seen, so two records with
			// the same account and material share one new domain.
			record.set("dmkey", domainIds.computeIfAbsent(getDomainKey(record), key -> newDomain(record)));
		}
		BusinessDataServiceHelper.save(records);
	}

	private static String getDomainKey(DynamicObject info) {
		// Uses the string form of both values; a null material gives a key ending in _null.
		return info.get("costaccount") + "_" + info.get("material");
	}

	private static Long newDomain(DynamicObject record) {
		DynamicObject domain = new DynamicObject(MetadataServiceHelper.getDataEntityType("cal_costdomain"));
		domain.set("costaccount", record.get("costaccount"));
		domain.set("material", record.get("material"));
		// The new domain is saved at once so its id exists before it is returned and stored in
		// dmkey.
		BusinessDataServiceHelper.save(new DynamicObject[] {domain});
		return domain.getLong("id");
	}
}
