/*
 * Tries one distributed lock per bill, named by the action and the bill id. Locks that are taken
 * are kept and released by close; each bill whose lock cannot be taken becomes an ErrorMsg. Use it
 * in try-with-resources so the taken locks are released even when the caller fails.
 */
package kd.fi.cal.business.service;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dlock.DLock;
import kd.fi.cal.business.process.ErrorMsg;

/** 按操作和单据ID加锁 */
public class SyncLockHelper implements AutoCloseable {
	private final String action;
	private final DynamicObject[] bills;
	/**
	 * Holds only the locks this instance actually took, so close never releases locks held by
	 * others.
	 */
	private final List<DLock> heldLocks = new ArrayList<>(16);

	public SyncLockHelper(String action, DynamicObject[] bills) {
		this.action = action;
		this.bills = bills;
	}

	public List<ErrorMsg> lock() {
		List<ErrorMsg> errors = new ArrayList<>(4);
		for (DynamicObject bill : bills) {
			DLock dLock = DLock.create(action + "_" + bill.get("id"), action);
			// A failed tryLock does not stop the loop; the remaining bills are still tried.
			if (dLock.tryLock()) {
				heldLocks.add(dLock);
			} else {
				errors.add(new ErrorMsg(bill.get("id"), ResManager.loadKDString("单据正在被其他操作处理，请稍候。",
						"SyncLockHelper_0", "fi-cal-business")));
			}
		}
		// An empty list means every bill was locked.
		return errors;
	}

	@Override
	public void close() {
		heldLocks.forEach(DLock::unlock);
		// Clearing the list means a second close unlocks nothing again.
		heldLocks.clear();
	}
}
