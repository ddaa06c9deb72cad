// Stand-in for the kd.bos platform: a named lock shared by the JVM, held by one handle, with an optional lease.
package kd.bos.dlock;

import java.util.HashMap;
import java.util.Map;

public class DLock implements AutoCloseable {
	private static final Map<String, DLock> OWNERS = new HashMap<>();
	private final String name;
	private long expireAt;

	private DLock(String name) {
		this.name = name;
	}

	public static DLock create(String name, String description) {
		return new DLock(name);
	}

	public boolean tryLock() {
		return tryLock(0);
	}

	public boolean tryLock(long leaseMillis) {
		synchronized (OWNERS) {
			DLock owner = OWNERS.get(name);
			long now = System.currentTimeMillis();
			if (owner != null && owner != this && owner.expireAt > now) {
				return false;
			}
			expireAt = leaseMillis > 0 ? now + leaseMillis : Long.MAX_VALUE;
			OWNERS.put(name, this);
			return true;
		}
	}

	public void lock() {
		synchronized (OWNERS) {
			while (!tryLock()) {
				try {
					OWNERS.wait(100);
				} catch (InterruptedException e) {
					Thread.currentThread().interrupt();
					throw new IllegalStateException(e);
				}
			}
		}
	}

	public void unlock() {
		synchronized (OWNERS) {
			if (OWNERS.get(name) == this) {
				OWNERS.remove(name);
				OWNERS.notifyAll();
			}
		}
	}

	@Override
	public void close() {
		unlock();
	}
}
