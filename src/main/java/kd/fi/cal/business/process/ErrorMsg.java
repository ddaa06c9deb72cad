/*
 * Pairs a bill id with a message; toString joins them as id:message, the form the fee-share test
 * expects inside the exception text.
 */
package kd.fi.cal.business.process;

public class ErrorMsg {
	private final Object billId;
	private final String msg;

	public ErrorMsg(Object billId, String msg) {
		this.billId = billId;
		this.msg = msg;
	}

	@Override
	public String toString() {
		return billId + ":" + msg;
	}
}
