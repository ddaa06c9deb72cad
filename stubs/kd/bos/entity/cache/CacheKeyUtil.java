// Stand-in for the kd.bos platform: the current account's id, set by the host with -Dkd.acctid.
package kd.bos.entity.cache;

public class CacheKeyUtil {
	public static String getAcctId() {
		return System.getProperty("kd.acctid", "default");
	}
}
