// Stand-in for the kd.bos platform: a logger writing to stderr.
package kd.bos.logging;

import java.util.Arrays;

public class Log {
	private final String name;

	Log(String name) {
		this.name = name;
	}

	public void info(String message, Object... args) {
		write("INFO", message, args);
	}

	public void error(String message, Object... args) {
		write("ERROR", message, args);
	}

	/**
	 * Writes only the exception's text, with no stack trace.
	 */
	public void error(Throwable e) {
		error(String.valueOf(e));
	}

	private void write(String level, String message, Object[] args) {
		System.err.println(level + " " + name + " - " + message + (args.length == 0 ? "" : " " + Arrays.toString(args)));
	}
}
