// Stand-in for the kd.bos platform: acknowledges or denies a queue message.
package kd.bos.mq;

public interface MessageAcker {
	void ack(String messageId);

	void deny(String messageId);
}
