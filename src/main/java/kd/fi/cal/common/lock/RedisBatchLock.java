/*
 * Takes one expiring lock per key in lockKeys, named with keyPrefix, keeps the ones it took by
 * key, and records a formatted message for each key it could not take. Calling lock again skips
 * keys already held, so it retries only the failed ones; unlock and close release everything held.
 */
package kd.fi.cal.common.lock;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.dlock.DLock;

/** 每个键一把带过期时间的锁，记录被其他任务占用的键 */
public class RedisBatchLock implements AutoCloseable {
	private final String keyPrefix;
	private final int expireSeconds;
	private final String description;
	private Set<String> lockKeys = new HashSet<>(16);
	private final Map<String, DLock> heldLocks = new HashMap<>(16);
	/**
	 * Replaced on every lock call, so it reports only the latest attempt.
	 */
	private Map<Object, String> lockFailIdMsgMap = new HashMap<>(4);

	public RedisBatchLock(String keyPrefix, int expireSeconds, String description) {
		this.keyPrefix = keyPrefix;
		this.expireSeconds = expireSeconds;
		this.description = description;
	}

	public void setLockKeys(Set<String> lockKeys) {
		// Replaces the key set; keys locked under an earlier set stay held until unlock.
		this.lockKeys = lockKeys;
	}

	public void lock() {
		lockFailIdMsgMap = new HashMap<>(4);
		for (String key : lockKeys) {
			if (heldLocks.containsKey(key)) {
				continue;
			}
			DLock dLock = DLock.create(keyPrefix + "_" + key, description);
			// Multiplying by 1000L in long avoids int overflow: 3,000,000 seconds is 3,000,000,000
			// ms, which is past the int range.
			if (dLock.tryLock(expireSeconds * 1000L)) {
				heldLocks.put(key, dLock);
			} else {
				// The key fills the %s of the localized message.
				lockFailIdMsgMap.put(key, String.format(ResManager.loadKDString("%s正在被其他任务处理。",
						"RedisBatchLock_0", "fi-cal-common"), key));
			}
		}
	}

	public Map<Object, String> getLockFailIdMsgMap() {
		return lockFailIdMsgMap;
	}

	public void unlock() {
		heldLocks.values().forEach(DLock::unlock);
		heldLocks.clear();
	}

	@Override
	public void close() {
		unlock();
	}
}
