// Stand-in for the kd.bos platform: opens trace spans, which have no effect here.
package kd.bos.trace;

public class Tracer {
	public static TraceSpan create(String type, String name) {
		return () -> { };
	}
}
