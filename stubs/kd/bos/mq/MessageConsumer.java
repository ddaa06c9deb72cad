// Stand-in for the kd.bos platform: receives queue messages.
package kd.bos.mq;

public interface MessageConsumer {
	void onMessage(Object message, String messageId, boolean resend, MessageAcker acker);
}
