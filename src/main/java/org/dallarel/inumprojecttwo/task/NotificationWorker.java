/*
 * Runs as a WorkManager background job that reads a title and content from its input data and
 * shows them as a notification, always reporting success.
 */
package org.dallarel.inumprojecttwo.task;

import android.content.Context;
import android.util.Log;

import androidx.work.Worker;
import androidx.work.WorkerParameters;

public class NotificationWorker extends Worker {

    public NotificationWorker(Context context, WorkerParameters params) {
        super(context, params);
    }

    @Override
    public Result doWork() {
        Log.d("noti", "doWork start");
        // Data.getString returns null for a missing key, so absent "title" or "content" values
        // reach NotificationHelper as null.
        String title = getInputData().getString("title");
        String content = getInputData().getString("content");
        NotificationHelper.showNotification(getApplicationContext(), title, content);
        // Success means WorkManager will not retry this work.
        return Result.success();
    }
}
