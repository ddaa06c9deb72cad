// Stand-in for the kd.bos platform: the base of a task class that a job runs.
package kd.bos.schedule.executor;

import java.util.Map;

public abstract class AbstractTask {
	public abstract void execute(Map<String, Object> params);
}
