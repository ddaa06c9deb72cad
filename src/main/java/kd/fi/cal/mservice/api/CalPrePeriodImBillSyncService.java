/*
 * Starts the prior-period inventory bill copy and returns the task key it dispatched.
 */
package kd.fi.cal.mservice.api;

public interface CalPrePeriodImBillSyncService {
	String dispatch();
}
