/*
 * Reads the reconciliation amount from adjustamt, renamed amount to match the other bill types.
 */
package kd.fi.cal.business.account;

import java.util.Map;

public class AdjustStdDiffAccount4Frm extends AbstractAccount4Frm {
	public AdjustStdDiffAccount4Frm(Map<String, Object> paramMap) {
		super(paramMap);
	}

	@Override
	protected String getAmountField() {
		return "adjustamt as amount";
	}
}
