/*
 * Checks the three message forms the sort consumer accepts: a map with sortacctids, null, and a
 * set of domain ids, plus a bad map that is denied. The records helper saves five cost records per
 * account, and sorted reads back each record's sortno, marking records outside the first record's
 * domain. The acker collects ack and deny calls in order.
 */
package kd.fi.cal.mservice.mq;

import static kd.fi.cal.mservice.MserviceExample.*;
import static org.junit.jupiter.api.Assertions.*;

import java.util.*;
import java.sql.Date;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.mq.MessageAcker;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.fi.cal.common.constant.CalDbParamConstant;
import kd.fi.cal.mservice.DbParams;

class SortMsgConsumerTest {
	private final List<String> acks = new ArrayList<>();
	private final MessageAcker acker = new MessageAcker() {
		public void ack(String messageId) {
			acks.add("ack " + messageId);
		}

		public void deny(String messageId) {
			acks.add("deny " + messageId);
		}
	};

	/** Material 1 booked on days 2 (IN), 1 (OUT), 2 (OUT), 2 (IN); material 2 on day 1. */
	private static List<DynamicObject> records(long acct) {
		List<DynamicObject> records = new ArrayList<>();
		// Each entry is a material, a day of the month and a bill type.
		for (String record : "1 2 IN,1 1 OUT,1 2 OUT,1 2 IN,2 1 IN".split(",")) {
			String[] values = record.split(" ");
			records.add(save("cal_costrecord", "costaccount", acct, "material", values[0],
					"bookdate", Date.valueOf("2026-03-0" + values[1]), "calbilltype", values[2]));
		}
		return records;
	}

	/** Each record's sortno, marked * where its domain is not the first record's. */
	private static String sorted(List<DynamicObject> records) {
		// The first record is material 1, so the star marks the material 2 record.
		Object firstDomain = load(records.get(0)).get("dmkey");
		return records.stream().map(record -> load(record))
				.map(record -> record.get("sortno") + (Objects.equals(firstDomain, record.get("dmkey")) ? "" : "*")).collect(Collectors.joining(" "));
	}

	@Test
	void mapMessageRebuildsAndSortsItsAccounts() {
		List<DynamicObject> records = records(901L);
		List<DynamicObject> other = records(902L);
		new SortMsgConsumer().onMessage(Collections.singletonMap("sortacctids", Collections.singleton(901L)), "m", false, acker);
		// Days 2 IN, 1 OUT, 2 OUT, 2 IN give 2 1 4 3, because the day-1 row is first and same-day
		// OUT rows follow IN rows; material 2 starts again at 1.
		assertEquals("2 1 4 3 1*", sorted(records));
		// The other account was neither grouped nor sorted, so every value is null.
		assertEquals("null null null null null", sorted(other));
		assertEquals("[ack m]", acks.toString());
	}

	@Test
	void nullMessageSortsAllAndSetMessageItsDomains() {
		List<DynamicObject> records = records(903L);
		// With dailysort false, the null message is still acked but nothing is sorted.
		DbParams.with(() -> new SortMsgConsumer().onMessage(null, "off", false, acker), CalDbParamConstant.DAILY_SORT, "false");
		assertEquals("null null null null null", sorted(records));
		new SortMsgConsumer().onMessage(null, "all", false, acker);
		assertEquals("2 1 4 3 1*", sorted(records));
		DynamicObject moved = load(records.get(3));
		// Moves record 4 to a date before every other material 1 row.
		moved.set("bookdate", Date.valueOf("2026-02-01"));
		BusinessDataServiceHelper.save(new DynamicObject[] {moved});
		new SortMsgConsumer().onMessage(Collections.singleton(load(records.get(4)).get("dmkey")), "b", false, acker);
		// Sorting only material 2's domain leaves material 1's numbers as they were.
		assertEquals("2 1 4 3 1*", sorted(records));
		new SortMsgConsumer().onMessage(Collections.singleton(moved.get("dmkey")), "a", false, acker);
		new SortMsgConsumer().onMessage(Collections.singletonMap("sortacctids", "bad"), "bad", false, acker);
		// Re-sorting the moved record's domain puts it first: record 4 gets 1, the day-1 OUT row
		// 2, then the day-2 IN and OUT rows 3 and 4.
		assertEquals("3 2 4 1 1*", sorted(records));
		// The map whose sortacctids is a string rather than a set is the only message denied.
		assertEquals("[ack off, ack all, ack b, ack a, deny bad]", acks.toString());
	}
}
