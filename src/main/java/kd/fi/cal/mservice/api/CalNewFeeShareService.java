/*
 * Fee-share entry point, taking either the records themselves or their ids.
 */
package kd.fi.cal.mservice.api;

import java.util.List;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;

public interface CalNewFeeShareService {
	void execute(List<DynamicObject> feeShareRecords);

	void execute4Ids(Set<Long> feeShareRecordIds);
}
