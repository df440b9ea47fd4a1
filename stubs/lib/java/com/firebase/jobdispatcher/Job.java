/*
 * Plain stand-in for Firebase JobDispatcher (com.firebase.jobdispatcher), which no registry here
 * serves: scheduling starts the job's service at once (see FirebaseJobDispatcher).
 */
package com.firebase.jobdispatcher;

import android.os.Bundle;

public class Job {
	final String tag;
	final Class<? extends JobService> service;
	final Bundle extras;

	private Job(Builder builder) {
		tag = builder.tag;
		service = builder.service;
		extras = builder.extras;
	}

	public static class Builder {
		private String tag;
		private Class<? extends JobService> service;
		private Bundle extras;

		public Builder setTag(String tag) {
			this.tag = tag;
			return this;
		}

		public Builder setService(Class<? extends JobService> service) {
			this.service = service;
			return this;
		}

		public Builder setExtras(Bundle extras) {
			this.extras = extras;
			return this;
		}

		public Builder setRecurring(boolean recurring) {
			return this;
		}

		public Builder setLifetime(int lifetime) {
			return this;
		}

		public Builder setTrigger(Trigger trigger) {
			return this;
		}

		public Builder setReplaceCurrent(boolean replaceCurrent) {
			return this;
		}

		public Builder setRetryStrategy(RetryStrategy retryStrategy) {
			return this;
		}

		public Builder setConstraints(int... constraints) {
			return this;
		}

		public Job build() {
			return new Job(this);
		}
	}
}
