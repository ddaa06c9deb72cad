// Stand-in for the kd.bos platform: one row of a DataSet, kept as a map of column to value.
package kd.bos.algo;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class Row extends HashMap<String, Object> {
	public Row(Map<String, Object> values) {
		super(values);
	}

	public Long getLong(String field) {
		Object value = get(field);
		return value == null ? null : ((Number) value).longValue();
	}

	public String getString(String field) {
		Object value = get(field);
		return value == null ? null : value.toString();
	}

	public Date getDate(String field) {
		return (Date) get(field);
	}
}
