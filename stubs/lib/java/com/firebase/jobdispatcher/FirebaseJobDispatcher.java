/*
 * Plain stand-in for Firebase JobDispatcher (com.firebase.jobdispatcher), which no registry here
 * serves: scheduling starts the job's service at once (see FirebaseJobDispatcher).
 */
package com.firebase.jobdispatcher;

import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

/**
 * mustSchedule starts the job's JobService, which runs onStartJob with the job's tag; cancelAll
 * stops the services of the jobs it started. Triggers, constraints and retries are not modelled.
 */
public class FirebaseJobDispatcher {
	private final Context context;
	private final List<Intent> scheduled = new ArrayList<Intent>();

	public FirebaseJobDispatcher(GooglePlayDriver driver) {
		context = driver.context;
	}

	public Job.Builder newJobBuilder() {
		return new Job.Builder();
	}

	public void mustSchedule(Job job) {
		Intent intent = new Intent(context, job.service);
		intent.putExtra(JobService.EXTRA_TAG, job.tag);
		if (job.extras != null) {
			intent.putExtras(job.extras);
		}
		scheduled.add(intent);
		context.startService(intent);
	}

	public void cancelAll() {
		for (Intent intent : scheduled) {
			context.stopService(intent);
		}
		scheduled.clear();
	}
}
