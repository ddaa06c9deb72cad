/*
 * Reuses the copy-once logic of its parent, with historical write-off records as the source and
 * write-off records as the target.
 */
package kd.fi.cal.business.extsysupgrade.easwriteoffrecord;

import kd.fi.cal.business.extsysupgrade.PrePeriodImBillSyncMainTask;

/** 把暂存的历史核销记录复制为核销记录 */
public class EASWriteoffRecordCreateMainTask extends PrePeriodImBillSyncMainTask {
	public EASWriteoffRecordCreateMainTask() {
		super("cal_hiswriteoffrecord", "cal_writeoffrecord");
	}
}
