/*
 * Starts the prior-period write-off record copy and returns the task key it dispatched.
 */
package kd.fi.cal.mservice.api;

public interface CalPrePeriodWriteoffRecordSyncService {
	String dispatch();
}
