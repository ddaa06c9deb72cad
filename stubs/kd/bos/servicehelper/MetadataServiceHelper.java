// Stand-in for the kd.bos platform: gives an entity's type by its name.
package kd.bos.servicehelper;

import kd.bos.entity.MainEntityType;

public class MetadataServiceHelper {
	public static MainEntityType getDataEntityType(String entityName) {
		return new MainEntityType(entityName);
	}
}
