// Stand-in for the kd.bos platform: a data object, kept as a map of property to value.
package kd.bos.dataentity.entity;

import java.math.BigDecimal;
import java.util.Date;
import java.util.HashMap;
import java.util.stream.Collectors;

import kd.bos.entity.MainEntityType;

public class DynamicObject extends HashMap<String, Object> {
	private final MainEntityType type;

	public DynamicObject(MainEntityType type) {
		this.type = type;
	}

	public DynamicObject(DynamicObject source) {
		this(source.type);
		source.forEach((name, value) -> put(name, value instanceof DynamicObjectCollection
				? ((DynamicObjectCollection) value).stream().map(DynamicObject::new).collect(Collectors.toCollection(DynamicObjectCollection::new))
				: value));
	}

	public MainEntityType getDataEntityType() {
		return type;
	}

	public void set(String name, Object value) {
		put(name, value);
	}

	public long getLong(String name) {
		Object value = get(name);
		return value == null ? 0L : ((Number) value).longValue();
	}

	public String getString(String name) {
		Object value = get(name);
		return value == null ? null : value.toString();
	}

	public Date getDate(String name) {
		return (Date) get(name);
	}

	public boolean getBoolean(String name) {
		return Boolean.TRUE.equals(get(name));
	}

	public BigDecimal getBigDecimal(String name) {
		Object value = get(name);
		return value == null ? BigDecimal.ZERO : (BigDecimal) value;
	}

	public DynamicObjectCollection getDynamicObjectCollection(String name) {
		// Any name, declared or not, gets an empty collection stored on first read, unlike the
		// platform, which rejects properties the entity type lacks.
		return (DynamicObjectCollection) computeIfAbsent(name, key -> new DynamicObjectCollection());
	}
}
