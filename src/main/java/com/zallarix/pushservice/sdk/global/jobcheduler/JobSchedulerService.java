/*
 * Runs as a scheduled job whose only work is to bind to ZallarixPushService in the same package
 * with auto-create, so starting the job brings that service up and holds a binding to it until the
 * job stops. onStartJob creates the connection and binds, and onStopJob unbinds and clears it.
 * Both lock on the instance because they share the connection field.
 */
package com.zallarix.pushservice.sdk.global.jobcheduler;

import android.app.job.JobParameters;
import android.app.job.JobService;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.zallarix.pushservice.sdk.log.Logger;
import com.zallarix.pushservice.sdk.global.ZallarixPushService;

public class JobSchedulerService extends JobService {
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Logger.info("JobSchedulerService onStartCommand");
		// START_STICKY only applies when this service is started with startService; the scheduler
		// path goes through onStartJob instead.
		return START_STICKY;
	}

	/**
	 * Set in onStartJob and cleared in onStopJob after the unbind.
	 */
	ServiceConnection connection = null;

	@Override
	public boolean onStartJob(final JobParameters jobParameters) {
		Logger.info("JobSchedulerService onStartJob");
		synchronized (this) {
			// The callbacks are empty because the binder is never used; holding the binding is the
			// whole point.
			connection = new ServiceConnection() {
				public void onServiceConnected(ComponentName className, IBinder service) {
				}

				public void onServiceDisconnected(ComponentName className) {
				}
			};

			Intent myIntent = new Intent();
			myIntent.setComponent(new ComponentName(getPackageName(), ZallarixPushService.class.getName()));
			myIntent.setFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
			Logger.info("JobSchedulerService bindService");
			try {
				// BIND_AUTO_CREATE makes the platform create the target service if it is not
				// running. Any failure is only logged, and the job still reports itself as
				// running.
				bindService(myIntent, connection, Context.BIND_AUTO_CREATE);
			} catch (Throwable e) {
				Logger.info("JobSchedulerService bindService error " + e.toString());
			}

			// Returning true tells the scheduler the job is still in progress, so the binding
			// stays until onStopJob.
			return true;
		}
	}

	@Override
	public boolean onStopJob(JobParameters params) {
		Logger.info("JobSchedulerService onStopJob");
		synchronized (this) {
			// Covers a stop that arrives without a prior bind or after an earlier stop; unbinding
			// a connection that was never bound would throw.
			if (connection != null) {
				Logger.info("JobSchedulerService unbindService");
				try {
					unbindService(connection);
				} catch (Throwable e) {
					Logger.info("JobSchedulerService unbindService error " + e.toString());
				}
				connection = null;
			}
			// false asks the scheduler not to reschedule this run.
			return false;
		}
	}
}
