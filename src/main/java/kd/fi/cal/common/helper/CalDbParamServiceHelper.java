/*
 * Looks up a parameter value by number in cal_dbparam and falls back to cal_dbparam.properties on
 * the class path when no row has that number. The defaults are loaded once, when the class
 * initializes; the typed getters only parse the string found.
 */
package kd.fi.cal.common.helper;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.util.Properties;

import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

/** cal_dbparam的值，没有时取cal_dbparam.properties的默认值 */
public class CalDbParamServiceHelper {
	private static final Properties DEFAULTS = new Properties();

	static {
		// If the resource is missing, getResourceAsStream returns null and load fails, so the
		// class cannot be initialized.
		try (InputStream in = CalDbParamServiceHelper.class.getResourceAsStream("/cal_dbparam.properties")) {
			DEFAULTS.load(in);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	public static boolean getBoolean(String number) {
		// parseBoolean gives true only for "true", ignoring case; null or any other text gives
		// false.
		return Boolean.parseBoolean(getValue(number));
	}

	public static int getInteger(String number) {
		// parseInt throws NumberFormatException on null or text that is not a number.
		return Integer.parseInt(getValue(number));
	}

	private static String getValue(String number) {
		DynamicObjectCollection params = QueryServiceHelper.query("cal_dbparam", "value", new QFilter[] {new QFilter("number", "=", number)});
		// The first row wins if several share a number; DbParams renames its rows afterwards so
		// they no longer match this filter.
		return params.isEmpty() ? DEFAULTS.getProperty(number) : params.get(0).getString("value");
	}
}
