/*
 * Returns the fixed route key "cal" on every call.
 */
package kd.fi.cal.common.util;

public class CommonUtils {
	public static String getCalDBRouteKey() {
		return "cal";
	}
}
