/*
 * For each sync service, saves one historical row, dispatches twice, and checks the last
 * dispatched job's name, app id, type, taskKey parameter and language. It then checks that the row
 * was copied exactly once and still carries the first dispatch's key, so the second run skipped
 * it.
 */
package kd.fi.cal.mservice;

import static kd.fi.cal.mservice.MserviceExample.*;
import static org.junit.jupiter.api.Assertions.*;

import java.util.*;
import java.util.function.Supplier;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.lang.Lang;
import kd.bos.orm.query.QFilter;
import kd.bos.schedule.api.JobInfo;
import kd.bos.schedule.api.JobType;
import kd.bos.schedule.executor.JobClient;
import kd.bos.servicehelper.BusinessDataServiceHelper;

class CalPrePeriodSyncServiceImplTest {

	private static void dispatchTwice(Supplier<String> dispatch, String srcEntity, String targetEntity) {
		// The filter targets copies of this new source row only, since other tests may add rows to
		// the same entities.
		QFilter copies = new QFilter("srcbillid", "=", save(srcEntity, "billno", "H-1").get("id"));
		String firstTaskKey = dispatch.get();
		String taskKey = dispatch.get();
		List<JobInfo> jobs = JobClient.getDispatchedJobs();
		// The last dispatched job belongs to the second call, so it is compared with that call's
		// key.
		JobInfo job = jobs.get(jobs.size() - 1);
		assertEquals(Arrays.asList(true, "cal", JobType.REALTIME, taskKey, Lang.get().toString()), Arrays.asList(job.getName().endsWith(taskKey),
				job.getAppId(), job.getJobType(), job.getParams().get("taskKey"), job.getRunByLang().toString()));
		DynamicObject[] copied = BusinessDataServiceHelper.load(targetEntity, "", new QFilter[] {copies});
		assertEquals("1 H-1 " + firstTaskKey, copied.length + " " + copied[0].get("billno") + " " + copied[0].get("taskkey"));
	}

	@Test
	void imBillSync() {
		dispatchTwice(new CalPrePeriodImBillSyncServiceImpl()::dispatch, "cal_hisimbill", "cal_costrecord");
	}

	@Test
	void writeoffRecordSync() {
		dispatchTwice(new CalPrePeriodWriteoffRecordSyncServiceImpl()::dispatch, "cal_hiswriteoffrecord", "cal_writeoffrecord");
	}
}
