/*
 * Checks the three close queries against five accounting-system rows, three control rows and three
 * close rows saved once for the class. Expected values are compared as text built by a TreeMap, so
 * key order and array contents are stable across runs.
 */
package kd.fi.cal.mservice;

import static kd.fi.cal.mservice.MserviceExample.*;
import static org.junit.jupiter.api.Assertions.*;

import java.util.*;
import java.sql.Date;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class CalCloseServiceImplTest {
	private final CalCloseServiceImpl service = new CalCloseServiceImpl();

	/** Owner 11 in orgs 21 and 22, with cost accounts 111 (current period March), 112 (February) and 113 (no control row);
	 * owner 12 in org 22, with 121 (start period February only). */
	@BeforeAll
	static void saveData() {
		// Each triple is org, owner and cost account.
		for (long[] sys : new long[][] {{21, 11, 111}, {21, 11, 112}, {21, 11, 113}, {22, 12, 121}, {22, 11, 111}}) {
			save("cal_accountingsys", "calorg", sys[0], "owner", sys[1], "costaccount", sys[2]);
		}
		// Each entry is an account, its start month and an optional current month; with no third
		// value the current period is null.
		for (String control : "111 01 03,112 01 02,121 02".split(",")) {
			String[] values = control.split(" ");
			// The account number is n followed by the account id, which is the number the results
			// show.
			save("cal_sysctrlentity", "entry.costaccount.id", Long.valueOf(values[0]), "entry.costaccount.number", "n" + values[0],
					"entry.startperiod.begindate", Date.valueOf("2026-" + values[1] + "-01"),
					"entry.currentperiod.begindate", values.length < 3 ? null : Date.valueOf("2026-" + values[2] + "-01"));
		}
		save("cal_closeaccounttable", "owner", 12L, "closedate", Date.valueOf("2026-02-28"), "isleaf", true);
		// Owner 11 has a later non-leaf row and an earlier leaf row; the test expects the leaf
		// row's date.
		save("cal_closeaccounttable", "owner", 11L, "closedate", Date.valueOf("2026-04-30"), "isleaf", false);
		save("cal_closeaccounttable", "owner", 11L, "closedate", Date.valueOf("2026-01-31"), "isleaf", true);
	}

	private static String text(Map<Long, ?> map) {
		Map<Long, Object> text = new TreeMap<>();
		// Arrays are turned into lists because the default toString of an array does not show its
		// contents.
		map.forEach((key, value) -> text.put(key, value instanceof Object[] ? Arrays.asList((Object[]) value) : value));
		return text.toString();
	}

	@Test
	void ownerCloseDate() {
		Map<String, Map<Long, Object[]>> result = service.getOwnerCloseDate(new HashSet<>(Arrays.asList(11L, 12L)));
		assertEquals("{11=[2026-01-31], 12=[2026-02-28]}", text(result.get("closeDate")));
		// Owner 11 expects account 111's current-period start and number, not 112's; owner 12
		// expects 121's.
		assertEquals("{11=[2026-03-01, n111, null], 12=[2026-02-01, n121, null]}", text(result.get("startDate")));
		// Only owner 11 appears under hasInit, with a null value.
		assertEquals("{11=null}", text(result.get("hasInit")));
	}

	@Test
	void acctOrgCloseDate() {
		// Org 21 holds only owner 11; org 22 holds owners 11 and 12 and expects owner 12's date.
		assertEquals("{21=2026-01-31, 22=2026-02-28}", text(service.getAcctOrgCloseDate(new HashSet<>(Arrays.asList(21L, 22L)))));
	}

	@Test
	void acctPeriodStartDate() {
		// Owner 12 has no current period, so its date is null; owner 13 has no rows and is left
		// out.
		assertEquals("{11=[2026-03-01, n111, null], 12=[null, n121, null]}", text(service.getAcctPeriodStartDate(new HashSet<>(Arrays.asList(11L, 12L, 13L)))));
		// An empty owner set returns null, not an empty map.
		assertNull(service.getAcctPeriodStartDate(Collections.emptySet()));
	}
}
