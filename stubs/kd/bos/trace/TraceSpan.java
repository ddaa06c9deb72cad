// Stand-in for the kd.bos platform: a trace span.
package kd.bos.trace;

public interface TraceSpan extends AutoCloseable {
	@Override
	void close();
}
