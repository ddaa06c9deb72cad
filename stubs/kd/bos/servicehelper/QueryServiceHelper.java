// Stand-in for the kd.bos platform: queries the store into new rows or a DataSet.
package kd.bos.servicehelper;

import java.util.stream.Collectors;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.MainEntityType;
import kd.bos.orm.query.QFilter;

public class QueryServiceHelper {
	public static DynamicObjectCollection query(String entityName, String selectFields, QFilter[] filters) {
		DynamicObjectCollection result = new DynamicObjectCollection();
		for (Row row : queryDataSet(entityName, entityName, selectFields, filters, null)) {
			DynamicObject object = new DynamicObject((MainEntityType) null);
			object.putAll(row);
			result.add(object);
		}
		return result;
	}

	/**
	 * This stub ignores algoKey; the platform uses it to name the query, not to pick its rows.
	 */
	public static DataSet queryDataSet(String algoKey, String entityName, String selectFields, QFilter[] filters, String orderBys) {
		DataSet dataSet = new DataSet(BusinessDataServiceHelper.find(entityName, filters).collect(Collectors.toList())).select(selectFields);
		return orderBys == null ? dataSet : dataSet.orderBy(orderBys.split(","));
	}
}
