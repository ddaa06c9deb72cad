// Stand-in for the kd.bos platform: the scheduler; a REALTIME job runs its task class at once.
package kd.bos.schedule.executor;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import kd.bos.exception.KDBizException;
import kd.bos.schedule.api.JobInfo;

public class JobClient {
	private static final List<JobInfo> DISPATCHED = new CopyOnWriteArrayList<>();

	public static void dispatch(JobInfo job) {
		DISPATCHED.add(job);
		try {
			AbstractTask task = (AbstractTask) Class.forName(job.getTaskClassname()).getDeclaredConstructor().newInstance();
			task.execute(job.getParams());
		} catch (ReflectiveOperationException e) {
			throw new KDBizException(e.toString());
		}
	}

	public static List<JobInfo> getDispatchedJobs() {
		return DISPATCHED;
	}
}
