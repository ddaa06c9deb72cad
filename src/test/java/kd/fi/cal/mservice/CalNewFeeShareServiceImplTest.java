/*
 * Checks fee sharing: main rows keep a null share, the last weight row takes the rounding
 * remainder, a record locked by another run makes the whole call fail with no share saved, and the
 * id-based path gives the same shares in both lock modes. shares reloads a record and lists each
 * row's shareamount in row order.
 */
package kd.fi.cal.mservice;

import static kd.fi.cal.mservice.MserviceExample.*;
import static org.junit.jupiter.api.Assertions.*;

import java.util.*;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.exception.KDBizException;
import kd.fi.cal.business.service.SyncLockHelper;
import kd.fi.cal.common.constant.CalDbParamConstant;
import kd.fi.cal.common.enums.ActionEnum;

class CalNewFeeShareServiceImplTest {
	private final CalNewFeeShareServiceImpl service = new CalNewFeeShareServiceImpl();

	private static String shares(DynamicObject record) {
		return load(record).getDynamicObjectCollection("entry").stream().map(row -> row.getString("shareamount")).collect(Collectors.joining(" "));
	}

	@Test
	void execute() {
		DynamicObject first = feeShareRecord("1", "1", "1");
		DynamicObject second = feeShareRecord("1", "3");
		service.execute(Arrays.asList(first, second));
		// 100.00 over weights 1, 1, 1 gives 33.33, 33.33 and 33.34; over weights 1 and 3 it gives
		// 25.00 and 75.00.
		assertEquals("null 33.33 33.33 33.34|null 25.00 75.00", shares(first) + "|" + shares(second));
	}

	@Test
	void executeStopsWhileAnotherRunHoldsARecord() {
		DynamicObject free = feeShareRecord("1");
		DynamicObject held = feeShareRecord("1");
		// otherRun locks held under the same action name the service uses, so the service finds it
		// already taken.
		try (SyncLockHelper otherRun = new SyncLockHelper(ActionEnum.FEESHARE_NEW.getValue(), new DynamicObject[] {held})) {
			otherRun.lock();
			assertEquals("[" + held.get("id") + ":单据正在被其他操作处理，请稍候。]",
					assertThrows(KDBizException.class, () -> service.execute(Arrays.asList(free, held))).getMessage());
		}
		// Even the free record is not shared by the failed call.
		assertEquals("null null", shares(free));
		service.execute(Arrays.asList(free, held));
		// Once the try block has released the lock, the call succeeds; free has a single weight
		// row, so it takes the whole 100.00.
		assertEquals("null 100.00", shares(free));
	}

	private void execute4Ids(String useDBLock) {
		DynamicObject first = feeShareRecord("1", "1", "1");
		DynamicObject second = feeShareRecord("3", "1");
		// Runs with batch size 1 and the chosen lock mode set as cal_dbparam rows.
		DbParams.with(() -> service.execute4Ids(new HashSet<>(Arrays.asList(first.getLong("id"), second.getLong("id")))),
				CalDbParamConstant.NEW_FEESHARE_USE_DBLOCK, useDBLock, CalDbParamConstant.NEW_FEESHARE_BATCHSIZE, "1");
		// Weights 3 and 1 on the second record give 75.00 and 25.00.
		assertEquals("null 33.33 33.33 33.34|null 75.00 25.00", shares(first) + "|" + shares(second));
	}

	@Test
	void execute4IdsWithRedisLock() {
		execute4Ids("false");
		// An empty id set must finish without an exception.
		service.execute4Ids(new HashSet<>());
	}

	@Test
	void execute4IdsWithDBLock() {
		execute4Ids("true");
	}
}
