// Stand-in for the kd.bos platform: a list of data objects, such as an entry's rows.
package kd.bos.dataentity.entity;

import java.util.ArrayList;

import kd.bos.entity.MainEntityType;

public class DynamicObjectCollection extends ArrayList<DynamicObject> {
	public DynamicObject addNew() {
		DynamicObject row = new DynamicObject((MainEntityType) null);
		add(row);
		return row;
	}
}
