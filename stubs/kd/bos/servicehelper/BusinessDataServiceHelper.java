// Stand-in for the kd.bos platform: the data store, objects by entity name and id, in memory.
package kd.bos.servicehelper;

import java.util.Arrays;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentSkipListMap;
import java.util.concurrent.atomic.AtomicLong;
import java.util.stream.Stream;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.MainEntityType;
import kd.bos.orm.query.QFilter;

public class BusinessDataServiceHelper {
	private static final Map<String, Map<Long, DynamicObject>> STORE = new ConcurrentHashMap<>();
	private static final AtomicLong ID = new AtomicLong();

	public static DynamicObject[] load(Object[] pks, MainEntityType type) {
		Map<Long, DynamicObject> objects = table(type.getName());
		return Arrays.stream(pks).map(objects::get).filter(Objects::nonNull).map(DynamicObject::new).toArray(DynamicObject[]::new);
	}

	/**
	 * selectProperties is ignored, so every property is copied, whereas the platform loads only
	 * the listed ones.
	 */
	public static DynamicObject[] load(String entityName, String selectProperties, QFilter[] filters) {
		return find(entityName, filters).map(DynamicObject::new).toArray(DynamicObject[]::new);
	}

	public static void save(DynamicObject[] objects) {
		for (DynamicObject object : objects) {
			if (object.getLong("id") == 0) {
				object.set("id", ID.incrementAndGet());
			} else {
				ID.accumulateAndGet(object.getLong("id"), Math::max);
			}
			table(object.getDataEntityType().getName()).put(object.getLong("id"), new DynamicObject(object));
		}
	}

	static Stream<DynamicObject> find(String entityName, QFilter[] filters) {
		return table(entityName).values().stream().filter(object -> Arrays.stream(filters).allMatch(filter -> filter.test(object)));
	}

	private static Map<Long, DynamicObject> table(String entityName) {
		return STORE.computeIfAbsent(entityName, name -> new ConcurrentSkipListMap<>());
	}
}
