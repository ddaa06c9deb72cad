// Stand-in for the kd.bos platform: a job handed to the scheduler.
package kd.bos.schedule.api;

import java.util.Map;

import kd.bos.lang.Lang;

public class JobInfo {
	private String name;
	private JobType jobType;
	private Map<String, Object> params;
	private String appId;
	private String taskClassname;
	private Lang runByLang;

	public String getName() { return name; }
	public void setName(String name) { this.name = name; }
	public JobType getJobType() { return jobType; }
	public void setJobType(JobType jobType) { this.jobType = jobType; }
	public Map<String, Object> getParams() { return params; }
	public void setParams(Map<String, Object> params) { this.params = params; }
	public String getAppId() { return appId; }
	public void setAppId(String appId) { this.appId = appId; }
	public String getTaskClassname() { return taskClassname; }
	public void setTaskClassname(String taskClassname) { this.taskClassname = taskClassname; }
	public Lang getRunByLang() { return runByLang; }
	public void setRunByLang(Lang runByLang) { this.runByLang = runByLang; }
}
