// Stand-in for the kd.bos platform: opens a transaction on the current thread.
package kd.bos.db.tx;

public class TX {
	static final ThreadLocal<TXHandle> CURRENT = new ThreadLocal<>();

	public static TXHandle required() {
		TXHandle handle = new TXHandle();
		CURRENT.set(handle);
		return handle;
	}

	public static TXHandle current() {
		return CURRENT.get();
	}
}
