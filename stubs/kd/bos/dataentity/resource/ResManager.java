// Stand-in for the kd.bos platform: gives each resource string's own text.
package kd.bos.dataentity.resource;

public class ResManager {
	public static String loadKDString(String text, String key, String project) {
		return text;
	}
}
