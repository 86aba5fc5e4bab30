/*
 * Posts a notification that reopens MainActivity when tapped, with a small icon picked by calendar
 * month. It posts only when the stored notification setting is "Y"; the Android 8+ channel is
 * still created on every call.
 */
package org.dallarel.inumprojecttwo.task;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import java.util.Calendar;

import org.dallarel.inumprojecttwo.MainActivity;
import org.dallarel.inumprojecttwo.R;
import org.dallarel.inumprojecttwo.common.StorageManager;

public class NotificationHelper {

    public static void showNotification(Context context, String title, String content) {

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        String CHANNEL_ID = "inum_uncle_notifications";

        Intent intent = new Intent(context, MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        // Request code 0 with FLAG_UPDATE_CURRENT makes all these notifications share one
        // PendingIntent, so the latest one's settings replace earlier ones.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        // Channels exist only from API 26. Creating a channel whose ID already exists does not
        // duplicate it, so repeating this each call is harmless.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID, "inum uncle Notifications", NotificationManager.IMPORTANCE_HIGH);
            notificationManager.createNotificationChannel(channel);
        }

        int noti_img = R.drawable.noti_img;
        int month = Calendar.getInstance().get(Calendar.MONTH) + 1; // get() 함수는 0부터 시작하기에 + 1로 보정
        // For example, March gives MONTH 2, plus 1 is 3, so the default icon stays; December gives
        // 12 and picks noti_img_c.
        if (month == 1 || month == 2 || month == 9 || month == 10) {
            noti_img = R.drawable.noti_img_s;
        } else if (month == 12) {
            noti_img = R.drawable.noti_img_c;
        }

        if ("Y".equals(StorageManager.getInstance(context).getNotiYn())) {
            NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
                    .setSmallIcon(noti_img)
                    .setContentTitle(title)
                    .setContentText(content)
                    .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                    .setContentIntent(pendingIntent)
                    .setOngoing(false)
                    .setAutoCancel(true);

            // The current time cast to int is the notification ID, so separate posts get separate
            // IDs instead of replacing each other.
            notificationManager.notify((int) System.currentTimeMillis(), builder.build());
        }
    }
}
