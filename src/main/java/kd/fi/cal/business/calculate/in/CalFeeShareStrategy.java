/*
 * For each record, adds the amounts of rows flagged ismianbill into the fee and adds the other
 * rows' amounts into the total weight. Each weight row then gets its share in shareamount, and all
 * records are saved in one call. Main rows get no share.
 */
package kd.fi.cal.business.calculate.in;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.BusinessDataServiceHelper;

/** 主单行的费用按其余各行金额的比例分摊，尾差计入最后一行 */
public class CalFeeShareStrategy {
	private final List<DynamicObject> feeShareRecords;

	public CalFeeShareStrategy(List<DynamicObject> feeShareRecords) {
		this.feeShareRecords = feeShareRecords;
	}

	public void execute() {
		for (DynamicObject record : feeShareRecords) {
			BigDecimal fee = BigDecimal.ZERO;
			BigDecimal totalAmount = BigDecimal.ZERO;
			List<DynamicObject> shareRows = new ArrayList<>(16);
			for (DynamicObject entryRow : record.getDynamicObjectCollection("entry")) {
				if (entryRow.getBoolean("ismianbill")) {
					fee = fee.add(entryRow.getBigDecimal("amount"));
				} else {
					totalAmount = totalAmount.add(entryRow.getBigDecimal("amount"));
					shareRows.add(entryRow);
				}
			}
			// rest tracks the fee not yet shared; the last row takes all of it, so the shares
			// always add up to the fee. Example: 100.00 over weights 1, 1, 1 gives 33.33, 33.33
			// and 100.00 - 66.66 = 33.34.
			BigDecimal rest = fee;
			for (int i = 0; i < shareRows.size(); i++) {
				DynamicObject shareRow = shareRows.get(i);
				BigDecimal shareAmount = i == shareRows.size() - 1 ? rest
						: fee.multiply(shareRow.getBigDecimal("amount")).divide(totalAmount, 2, RoundingMode.HALF_UP);
				shareRow.set("shareamount", shareAmount);
				rest = rest.subtract(shareAmount);
			}
		}
		BusinessDataServiceHelper.save(feeShareRecords.toArray(new DynamicObject[0]));
	}
}
