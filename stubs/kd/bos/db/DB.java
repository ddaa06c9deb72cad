// Stand-in for the kd.bos platform: keeps no tables; each statement row holds an exclusive lock until its transaction ends.
package kd.bos.db;

import java.util.Arrays;
import java.util.List;

import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.dlock.DLock;

public class DB {
	public static void executeBatch(String routeKey, String sql, List<Object[]> params) {
		TXHandle tx = TX.current();
		for (Object[] row : params) {
			DLock rowLock = DLock.create(routeKey + ":" + sql + Arrays.toString(row), sql);
			rowLock.lock();
			if (tx == null) {
				rowLock.unlock();
			} else {
				tx.hold(rowLock);
			}
		}
	}
}
