/*
 * Supplies actualcost, renamed amount, as the amount column of the shared reconciliation query.
 */
package kd.fi.cal.business.account;

import java.util.Map;

public class CostRecordAccount4Frm extends AbstractAccount4Frm {
	public CostRecordAccount4Frm(Map<String, Object> paramMap) {
		super(paramMap);
	}

	@Override
	protected String getAmountField() {
		return "actualcost as amount";
	}
}
