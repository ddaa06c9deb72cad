// Stand-in for the kd.bos platform: a transaction; closing it releases the row locks it holds.
package kd.bos.db.tx;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dlock.DLock;

public class TXHandle implements AutoCloseable {
	private final List<DLock> rowLocks = new ArrayList<>();

	public void hold(DLock rowLock) {
		rowLocks.add(rowLock);
	}

	@Override
	public void close() {
		rowLocks.forEach(DLock::unlock);
		TX.CURRENT.remove();
	}
}
