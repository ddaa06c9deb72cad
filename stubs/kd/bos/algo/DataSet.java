// Stand-in for the kd.bos platform: a DataSet held in memory, with the expressions its callers use.
package kd.bos.algo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

public class DataSet implements Iterable<Row> {
	private static final Pattern CASE_WHEN_NULL = Pattern.compile("case when (\\S+) (is|=) null then (\\S+) else (\\S+) end");
	private static final Pattern NOT_NULL = Pattern.compile("(\\S+) is not null");
	private static final Map<String, DataSet> CACHE = new ConcurrentHashMap<>();
	private final List<Map<String, Object>> rows;

	public DataSet(List<Map<String, Object>> rows) {
		this.rows = rows;
	}

	public static DataSet getCacheDataSet(String cacheId) {
		return CACHE.get(cacheId);
	}

	public String cache() {
		String cacheId = UUID.randomUUID().toString();
		CACHE.put(cacheId, this);
		return cacheId;
	}

	public DataSet copy() {
		return new DataSet(new ArrayList<>(rows));
	}

	/**
	 * Only plain fields, "as" aliases and the "case when … null then … else … end" form are
	 * understood here, with field names as the case branches; the platform's DataSet evaluates
	 * full expressions.
	 */
	public DataSet select(String fields) {
		List<Map<String, Object>> result = new ArrayList<>(rows.size());
		for (Map<String, Object> row : rows) {
			Map<String, Object> selected = new LinkedHashMap<>();
			for (String field : fields.split(",")) {
				String expr = field.trim();
				String alias = expr;
				int as = expr.lastIndexOf(" as ");
				if (as > 0) {
					alias = expr.substring(as + 4).trim();
					expr = expr.substring(0, as).trim();
				}
				Matcher caseWhen = CASE_WHEN_NULL.matcher(expr);
				if (caseWhen.matches()) {
					expr = "is".equals(caseWhen.group(2)) && row.get(caseWhen.group(1)) == null ? caseWhen.group(3) : caseWhen.group(4);
				}
				selected.put(alias, row.get(expr));
			}
			result.add(selected);
		}
		return new DataSet(result);
	}

	/**
	 * Only a condition of the form "field is not null" works in this stub; any other condition
	 * makes group(1) throw IllegalStateException, whereas the platform's DataSet evaluates general
	 * filter expressions.
	 */
	public DataSet filter(String condition) {
		Matcher notNull = NOT_NULL.matcher(condition.trim());
		notNull.matches();
		return new DataSet(rows.stream().filter(row -> row.get(notNull.group(1)) != null).collect(Collectors.toList()));
	}

	@SuppressWarnings({"unchecked", "rawtypes"})
	public DataSet orderBy(String[] fields) {
		Comparator<Map<String, Object>> order = (a, b) -> 0;
		for (String field : fields) {
			order = order.thenComparing(row -> (Comparable) row.get(field.trim()), Comparator.nullsFirst(Comparator.naturalOrder()));
		}
		List<Map<String, Object>> sorted = new ArrayList<>(rows);
		sorted.sort(order);
		return new DataSet(sorted);
	}

	public JoinDataSet leftJoin(DataSet right) {
		return new JoinDataSet(right);
	}

	@Override
	public Iterator<Row> iterator() {
		return rows.stream().map(Row::new).iterator();
	}

	public class JoinDataSet {
		private final DataSet right;
		private String[] keys;
		private String[][] fields;

		JoinDataSet(DataSet right) {
			this.right = right;
		}

		public JoinDataSet on(String leftKey, String rightKey) {
			keys = new String[] {leftKey, rightKey};
			return this;
		}

		public JoinDataSet select(String[] leftFields, String[] rightFields) {
			fields = new String[][] {leftFields, rightFields};
			return this;
		}

		public DataSet finish() {
			List<Map<String, Object>> result = new ArrayList<>();
			for (Map<String, Object> leftRow : rows) {
				List<Map<String, Object>> matches = right.rows.stream()
						.filter(rightRow -> Objects.equals(leftRow.get(keys[0]), rightRow.get(keys[1]))).collect(Collectors.toList());
				for (Map<String, Object> rightRow : matches.isEmpty() ? Collections.<Map<String, Object>>singletonList(Collections.emptyMap()) : matches) {
					Map<String, Object> joined = new LinkedHashMap<>();
					Arrays.stream(fields[0]).forEach(field -> joined.put(field, leftRow.get(field)));
					Arrays.stream(fields[1]).forEach(field -> joined.put(field, rightRow.get(field)));
					result.add(joined);
				}
			}
			return new DataSet(result);
		}
	}
}
