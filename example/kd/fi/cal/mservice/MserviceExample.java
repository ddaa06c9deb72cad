/*
 * Saves a small linked set of accounting-system, close, control, cost and historical records, then
 * calls each service in turn and prints every result under a step number. The ids are chosen so
 * the records line up: owner 1 for the close calls, org 10, period 7 and account 100 for the cost
 * record and the sort message. The records must be saved before the calls that read them, and the
 * last message reads the cost record's dmkey only after the first two messages have run. The tests
 * import save, feeShareRecord and load statically to build their own data.
 */
package kd.fi.cal.mservice;

import java.math.BigDecimal;
import java.sql.Date;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import kd.bos.algo.DataSet;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.mq.MessageAcker;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.MetadataServiceHelper;
import kd.fi.cal.mservice.mq.SortMsgConsumer;

/** The host's part: saves a small data set into the stand-in's store, runs the nine jobs on it and prints what they give. */
public class MserviceExample {

	public static void main(String[] args) {
		save("cal_accountingsys", "calorg", 10L, "owner", 1L, "costaccount", 100L);
		save("cal_closeaccounttable", "owner", 1L, "closedate", Date.valueOf("2026-02-28"), "isleaf", true);
		save("cal_sysctrlentity", "entry.costaccount.id", 100L, "entry.costaccount.name", "Book A", "entry.costaccount.number", "A",
				"entry.currentperiod.begindate", Date.valueOf("2026-03-01"));
		// Org 10 and period 7 match the parameter map built below, so this is the row the
		// reconciliation call is asked for.
		DynamicObject costRecord = save("cal_costrecord", "billno", "IN-1", "calorg", 10L, "period", 7L, "costaccount", 100L,
				"bookdate", Date.valueOf("2026-03-02"), "calbilltype", "IN", "actualcost", new BigDecimal("80.00"));
		// Source row for the inventory bill sync in step 7; the write-off source below feeds step
		// 8.
		save("cal_hisimbill", "billno", "HIS-1", "costaccount", 100L, "bookdate", Date.valueOf("2026-03-01"), "calbilltype", "OUT");
		save("cal_hiswriteoffrecord", "billno", "HISWO-1");

		Map<String, Object> paramMap = new HashMap<>();
		paramMap.put("billType", "cal_costrecord");
		paramMap.put("org", 10L);
		paramMap.put("period", 7L);
		// The id is read back from the object that save just stored, so the saves above must come
		// first.
		paramMap.put("billIds", Collections.singleton(costRecord.get("id")));
		// Each returned id names a cached DataSet, which getCacheDataSet opens again for reading.
		for (String cacheId : new CalAccount4FrmServiceImpl().getAccountDapDataSetCacheId(paramMap)) {
			DataSet.getCacheDataSet(cacheId).forEach(row -> System.out.println("1 reconciliation data: " + row));
		}
		CalCloseServiceImpl closeService = new CalCloseServiceImpl();
		Set<Long> owners = Collections.singleton(1L);
		// The outer key names a kind of date (the tests use closeDate, startDate and hasInit) and
		// the inner key is the owner id.
		closeService.getOwnerCloseDate(owners).forEach((key, dates) -> dates.forEach((owner, value) ->
				System.out.println("2 " + key + " of owner " + owner + ": " + Arrays.toString(value))));
		System.out.println("3 acct org close dates: " + closeService.getAcctOrgCloseDate(Collections.singleton(10L)));
		System.out.println("4 start date of owner 1: " + Arrays.toString(closeService.getAcctPeriodStartDate(owners).get(1L)));

		// One main row of 100.00 shared over three rows of weight 1; the fee-share test expects
		// 33.33, 33.33 and 33.34.
		DynamicObject fee = feeShareRecord("1", "1", "1");
		new CalNewFeeShareServiceImpl().execute(Collections.singletonList(fee));
		// load reads the record back from the store, so the printed rows are the ones execute
		// saved.
		System.out.println("5 fee shared: " + load(fee).get("entry"));
		// Weights 1 and 3 give shares of 25.00 and 75.00, this time through the id-based entry
		// point.
		fee = feeShareRecord("1", "3");
		new CalNewFeeShareServiceImpl().execute4Ids(Collections.singleton(fee.getLong("id")));
		System.out.println("6 fee shared by id: " + load(fee).get("entry"));

		System.out.println("7 inventory bill sync, task " + new CalPrePeriodImBillSyncServiceImpl().dispatch());
		// Every write-off record is listed so the copy made from the historical row can be seen.
		System.out.println("8 write-off record sync, task " + new CalPrePeriodWriteoffRecordSyncServiceImpl().dispatch() + ": "
				+ Arrays.toString(BusinessDataServiceHelper.load("cal_writeoffrecord", "", new QFilter[0])));

		// On ack, all cost records are printed so their sortno and dmkey values can be seen after
		// each message.
		MessageAcker acker = new MessageAcker() {
			public void ack(String messageId) {
				System.out.println("9 ack " + messageId + ": " + Arrays.toString(BusinessDataServiceHelper.load("cal_costrecord", "", new QFilter[0])));
			}

			public void deny(String messageId) {
				System.out.println("9 deny " + messageId);
			}
		};
		// A map message whose sortacctids set limits the work to cost account 100.
		new SortMsgConsumer().onMessage(Collections.singletonMap("sortacctids", Collections.singleton(100L)), "by-accounts", false, acker);
		// A null message; the sort test shows it sorts every domain unless the dailysort parameter
		// is false.
		new SortMsgConsumer().onMessage(null, "all", false, acker);
		// A set holding the cost record's domain id, read again from the store after the earlier
		// messages.
		new SortMsgConsumer().onMessage(Collections.singleton(load(costRecord).getLong("dmkey")), "by-domains", false, acker);
	}

	/**
	 * Arguments alternate property name and value, so an odd count ends in
	 * ArrayIndexOutOfBoundsException at i + 1.
	 */
	public static DynamicObject save(String entityName, Object... propertyValues) {
		DynamicObject object = new DynamicObject(MetadataServiceHelper.getDataEntityType(entityName));
		for (int i = 0; i < propertyValues.length; i += 2) {
			object.set((String) propertyValues[i], propertyValues[i + 1]);
		}
		// The object is saved before it is returned, so callers can read its id.
		BusinessDataServiceHelper.save(new DynamicObject[] {object});
		return object;
	}

	/** A fee row of 100.00, and a row to share it for each amount. */
	public static DynamicObject feeShareRecord(String... amounts) {
		DynamicObject record = new DynamicObject(MetadataServiceHelper.getDataEntityType("cal_feeshare_newrecord"));
		// addNew creates row 0, the only row marked as the main row; get(0) below gives that same
		// row its fee.
		record.getDynamicObjectCollection("entry").addNew().set("ismianbill", true);
		record.getDynamicObjectCollection("entry").get(0).set("amount", new BigDecimal("100.00"));
		for (String amount : amounts) {
			record.getDynamicObjectCollection("entry").addNew().set("amount", new BigDecimal(amount));
		}
		BusinessDataServiceHelper.save(new DynamicObject[] {record});
		return record;
	}

	public static DynamicObject load(DynamicObject object) {
		// Reloads by id and entity type and returns the first element, so a record not found makes
		// [0] throw.
		return BusinessDataServiceHelper.load(new Object[] {object.get("id")}, object.getDataEntityType())[0];
	}
}
