// Stand-in for the kd.bos platform: how a scheduled job runs.
package kd.bos.schedule.api;

public enum JobType {
	REALTIME
}
