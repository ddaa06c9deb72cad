// Stand-in for the kd.bos platform: a query filter with the = and in conditions, joined by and.
package kd.bos.orm.query;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public class QFilter {
	private final List<Object[]> conditions = new ArrayList<>();

	public QFilter(String property, String cp, Object value) {
		and(property, cp, value);
	}

	public QFilter and(String property, String cp, Object value) {
		conditions.add(new Object[] {property, cp, value});
		return this;
	}

	public boolean test(Map<String, Object> row) {
		for (Object[] condition : conditions) {
			Object actual = row.get(condition[0]);
			Object value = condition[2];
			// Any operator but "in" is tested as equality, unlike the real QFilter's >, < and
			// like.
			boolean match = "in".equals(condition[1])
					? (value instanceof Collection ? (Collection<?>) value : Arrays.asList((Object[]) value)).contains(actual)
					: Objects.equals(actual, value);
			if (!match) {
				return false;
			}
		}
		return true;
	}
}
