/*
 * Action names; FEESHARE_NEW's value is the action the fee-share test locks with SyncLockHelper.
 */
package kd.fi.cal.common.enums;

public enum ActionEnum {
	FEESHARE_NEW("feeshare_new");

	private final String value;

	ActionEnum(String value) {
		this.value = value;
	}

	public String getValue() {
		return value;
	}
}
