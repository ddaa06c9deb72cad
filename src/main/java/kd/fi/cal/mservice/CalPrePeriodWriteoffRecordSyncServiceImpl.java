/*
 * Starts the background job that generates historical write-off records: a realtime job in app cal
 * that runs EASWriteoffRecordCreateMainTask in the caller's language. The current time in
 * milliseconds serves as the task key. It is passed as the job's taskKey parameter, appended to
 * the job name, and returned so the caller can follow the job.
 */
package kd.fi.cal.mservice;

import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.lang.Lang;
import kd.bos.schedule.api.JobInfo;
import kd.bos.schedule.api.JobType;
import kd.bos.schedule.executor.JobClient;
import kd.fi.cal.mservice.api.CalPrePeriodWriteoffRecordSyncService;

public class CalPrePeriodWriteoffRecordSyncServiceImpl  implements CalPrePeriodWriteoffRecordSyncService {
    @Override
    public String dispatch() {
        String taskKey = System.currentTimeMillis() + "";
        JobInfo job = new JobInfo();
        Map<String, Object> map = new HashMap<>(4);
        String content = ResManager.loadKDString("EAS-苍穹_存货核算_历史核销记录同步生成主任务","CalPrePeriodWriteoffRecordSyncServiceImpl_0", "fi-cal-mservice");
        map.put("taskKey", taskKey);
        job.setName(content + taskKey);
        job.setJobType(JobType.REALTIME);
        job.setParams(map);
        job.setAppId("cal");
        job.setTaskClassname("kd.fi.cal.business.extsysupgrade.easwriteoffrecord.EASWriteoffRecordCreateMainTask");
        job.setRunByLang(Lang.get());
        JobClient.dispatch(job);
        return taskKey;
    }
}
