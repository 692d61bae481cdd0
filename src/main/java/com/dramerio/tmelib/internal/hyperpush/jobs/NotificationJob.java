/*
 * Runs a scheduled background job that, once charging, device-idle and network requirements all
 * hold, has the shared push manager show its next notification on the main thread.
 */
package com.dramerio.tmelib.internal.hyperpush.jobs;

import android.os.Handler;
import android.os.Looper;

import com.evernote.android.job.Job;
import com.dramerio.tmelib.internal.hyperpush.HyperPushManager;

public class NotificationJob extends Job {
    @Override
    protected Job.Result onRunJob(Job.Params params) {
        final Job.Result result;

        // If any one of the three requirements fails, RESCHEDULE asks the job library to run this
        // job again later.
        if (!(isRequirementChargingMet() && isRequirementDeviceIdleMet() && isRequirementNetworkTypeMet())) {
            result = Job.Result.RESCHEDULE;
        } else {
            // The notification itself is handled on the main thread
            new Handler(Looper.getMainLooper()).post(new PostNotificationTask());
            // SUCCESS is returned once the task is posted, before it has actually run.
            result = Job.Result.SUCCESS;
        }

        return result;
    }

    private static class PostNotificationTask implements Runnable {
        @Override
        public void run() {
            HyperPushManager.getInstance().showNextNotification();
        }
    }
}
