/*
 * Saves number and value pairs as cal_dbparam rows, runs the action, then renames every row to
 * unused in finally, so later lookups by number stop finding them even if the action throws.
 */
package kd.fi.cal.mservice;

import static kd.fi.cal.mservice.MserviceExample.*;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.BusinessDataServiceHelper;

/** Runs a test with cal_dbparam rows, then takes them out of use. */
public class DbParams {
	public static void with(Runnable run, String... numberValues) {
		// Integer division drops a trailing value that has no pair.
		DynamicObject[] params = new DynamicObject[numberValues.length / 2];
		for (int i = 0; i < params.length; i++) {
			params[i] = save("cal_dbparam", "number", numberValues[2 * i], "value", numberValues[2 * i + 1]);
		}
		try {
			run.run();
		} finally {
			for (DynamicObject param : params) {
				param.set("number", "unused");
			}
			BusinessDataServiceHelper.save(params);
		}
	}
}
