/*
 * Checks the reconciliation service: only bills in the given org, period and id set come back, the
 * amount column follows the bill type, an empty id set gives an empty data set, and bad parameter
 * maps raise KDBizException. The query helper fixes period 2, expects a single cache id, and
 * flattens the cached rows into billno=amount strings.
 */
package kd.fi.cal.mservice;

import static kd.fi.cal.mservice.MserviceExample.*;
import static org.junit.jupiter.api.Assertions.*;

import java.util.*;
import org.junit.jupiter.api.Test;

import kd.bos.algo.DataSet;
import kd.bos.exception.KDBizException;

class CalAccount4FrmServiceImplTest {
	private final CalAccount4FrmServiceImpl service = new CalAccount4FrmServiceImpl();

	private List<String> query(String billType, Object org, Object... billIds) {
		Map<String, Object> paramMap = new HashMap<>();
		paramMap.put("billType", billType);
		paramMap.put("org", org);
		paramMap.put("period", 2L);
		paramMap.put("billIds", new HashSet<>(Arrays.asList(billIds)));
		Set<String> cacheIds = service.getAccountDapDataSetCacheId(paramMap);
		assertEquals(1, cacheIds.size());
		List<String> rows = new ArrayList<>();
		DataSet.getCacheDataSet(cacheIds.iterator().next()).forEach(row -> rows.add(row.get("billno") + "=" + row.get("amount")));
		return rows;
	}

	private static Object bill(String billType, String billno, long org, long period, String amountField) {
		// Stores the length of the bill number as its amount, so A gives 1, BB gives 2 and OTHER
		// gives 5.
		return save(billType, "billno", billno, "calorg", org, "period", period, amountField, billno.length()).get("id");
	}

	@Test
	void costRecordsOfTheOrgAndPeriod() {
		// C (period 3) and D (org 4) are passed in the id set but left out, because their period
		// or org does not match.
		assertEquals(Arrays.asList("A=1", "BB=2"), query("cal_costrecord", 1L, bill("cal_costrecord", "A", 1L, 2L, "actualcost"),
				bill("cal_costrecord", "BB", 1L, 2L, "actualcost"), bill("cal_costrecord", "C", 1L, 3L, "actualcost"),
				bill("cal_costrecord", "D", 4L, 2L, "actualcost")));
	}

	@Test
	void amountByBillType() {
		// The adjustment and standard-difference bills take adjustamt and the other bill takes
		// amount; ADJ and STD each give 3.
		assertEquals(Arrays.asList("ADJ=3"), query("cal_costadjustbill", 1L, bill("cal_costadjustbill", "ADJ", 1L, 2L, "adjustamt")));
		assertEquals(Arrays.asList("STD=3"), query("cal_stdcostdiffbill", 1L, bill("cal_stdcostdiffbill", "STD", 1L, 2L, "adjustamt")));
		assertEquals(Arrays.asList("OTHER=5"), query("cal_otherbill", 1L, bill("cal_otherbill", "OTHER", 1L, 2L, "amount")));
	}

	@Test
	void emptyBillIdsAndBadParams() {
		// No ids gives an empty result rather than an error.
		assertEquals(new ArrayList<>(), query("cal_costrecord", 1L));
		// An empty map and a map with a null org each raise KDBizException, with messages that
		// embed the map's toString; the two message texts differ.
		assertEquals("核算对账接口传入数据为空，传入数据为：【{}】",
				assertThrows(KDBizException.class, () -> service.getAccountDapDataSetCacheId(new HashMap<>())).getMessage());
		assertEquals("核算对账接口传入数据有误，传入数据为：【{period=2, billIds=[], org=null, billType=cal_costrecord}】",
				assertThrows(KDBizException.class, () -> query("cal_costrecord", null)).getMessage());
	}
}
