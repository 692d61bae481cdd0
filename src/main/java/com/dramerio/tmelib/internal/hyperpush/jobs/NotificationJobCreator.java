/*
 * Turns a job tag into the job that runs it; only the next-notification tag yields a
 * NotificationJob.
 */
package com.dramerio.tmelib.internal.hyperpush.jobs;

import com.evernote.android.job.Job;
import com.evernote.android.job.JobCreator;

public class NotificationJobCreator implements JobCreator {

    @Override
    public Job create(String tag) {
        switch (tag) {
            case "tme-hyperpush-next-notification":
                return new NotificationJob();
            default:
                // Any other tag gets null.
                return null;
        }
    }
}
