package kd.fi.cal.common.helper;

import kd.bos.logging.Log;

/**
 * Passes info and error messages straight to the given Log.
 */
public class WriteLogHelper {
	public static void writeInfoLog(Log log, String msg) {
		log.info(msg);
	}

	public static void writeErrorLog(Log log, String msg, Throwable e) {
		log.error(msg, e);
	}
}
