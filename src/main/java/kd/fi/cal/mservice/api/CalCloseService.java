/*
 * Close queries: dates per owner grouped by kind, close dates per accounting org, and period start
 * data per owner.
 */
package kd.fi.cal.mservice.api;

import java.util.Date;
import java.util.Map;
import java.util.Set;

public interface CalCloseService {
	Map<String, Map<Long, Object[]>> getOwnerCloseDate(Set<Long> ownerIds);

	Map<Long, Date> getAcctOrgCloseDate(Set<Long> acctOrgIds);

	Map<Long, Object[]> getAcctPeriodStartDate(Set<Long> ownerIds);
}
