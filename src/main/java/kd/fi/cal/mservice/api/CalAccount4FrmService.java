/*
 * Reconciliation entry point: takes a parameter map and returns ids of cached data sets; the test
 * expects exactly one per call.
 */
package kd.fi.cal.mservice.api;

import java.util.Map;
import java.util.Set;

public interface CalAccount4FrmService {
	Set<String> getAccountDapDataSetCacheId(Map<String, Object> paramMap);
}
