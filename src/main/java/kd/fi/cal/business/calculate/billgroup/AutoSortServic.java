/*
 * Numbers the cost records 1, 2, 3 and so on inside each cost domain, in sort order, and saves the
 * numbers in sortno. The entry points only choose which domain ids to pass: every domain, or the
 * domains of the given cost accounts; sort(Set) does the loading, sorting, numbering and saving.
 */
package kd.fi.cal.business.calculate.billgroup;

import java.util.Arrays;
import java.util.Comparator;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;

/** 成本域内按业务日期、先入后出、单据ID排序 */
public class AutoSortServic {
	/**
	 * Sorting on dmkey first keeps each domain's rows together; on the same day false sorts before
	 * true, so rows that are not OUT come first; null dates come first.
	 */
	private static final Comparator<DynamicObject> SORT_ORDER = Comparator.<DynamicObject>comparingLong(record -> record.getLong("dmkey"))
			.thenComparing(record -> record.getDate("bookdate"), Comparator.nullsFirst(Comparator.naturalOrder()))
			.thenComparing(record -> "OUT".equals(record.getString("calbilltype")))
			.thenComparingLong(record -> record.getLong("id"));

	public void sort() {
		sort(getDomainIds(new QFilter[0]));
	}

	public void sortByAcctIds(Set<Long> acctIds) {
		sort(getDomainIds(new QFilter[] {new QFilter("costaccount", "in", acctIds)}));
	}

	public void sort(Set<Long> dmKeys) {
		DynamicObject[] records = BusinessDataServiceHelper.load("cal_costrecord", "id,dmkey,bookdate,calbilltype,sortno",
				new QFilter[] {new QFilter("dmkey", "in", dmKeys)});
		Arrays.sort(records, SORT_ORDER);
		// The counter restarts each time dmkey changes, which relies on the sort grouping domains.
		// Example: days 2 IN, 1 OUT, 2 OUT, 2 IN become 2, 1, 4, 3.
		long dmKey = 0;
		int sortNo = 0;
		for (DynamicObject record : records) {
			if (record.getLong("dmkey") != dmKey) {
				dmKey = record.getLong("dmkey");
				sortNo = 0;
			}
			// Pre-increment, so each domain starts at 1.
			record.set("sortno", ++sortNo);
		}
		BusinessDataServiceHelper.save(records);
	}

	private static Set<Long> getDomainIds(QFilter[] filters) {
		return QueryServiceHelper.query("cal_costdomain", "id", filters).stream()
				.map(domain -> domain.getLong("id")).collect(Collectors.toSet());
	}
}
