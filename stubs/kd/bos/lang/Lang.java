// Stand-in for the kd.bos platform: the caller's language, from the default locale.
package kd.bos.lang;

import java.util.Locale;

public class Lang {
	private final String locale;

	private Lang(String locale) {
		this.locale = locale;
	}

	public static Lang get() {
		return new Lang(Locale.getDefault().toString());
	}

	@Override
	public String toString() {
		return locale;
	}
}
