/*
 * Checks the daily notification works, the notification on/off setting and the message pool. The
 * work test installs WorkManager's test version with a synchronous executor before opening the
 * app, so forcing a work's delay runs its worker at once on the test thread; the other tests use
 * the normal AppStart.launch. MESSAGES reads NotificationMessageList's private array by reflection
 * so results can be compared with the full list.
 */
package org.dallarel.inumprojecttwo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.webkit.WebView;

import androidx.work.Configuration;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.testing.SynchronousExecutor;
import androidx.work.testing.WorkManagerTestInitHelper;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import org.dallarel.inumprojecttwo.common.NotificationMessageList;
import org.dallarel.inumprojecttwo.common.WebAppBridge;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class NotificationTest {
    private static final String[] MESSAGES = ReflectionHelpers.getStaticField(NotificationMessageList.class, "message");

    private static WebAppBridge bridge(MainActivity activity) {
        WebView webView = activity.findViewById(R.id.webview);
        return (WebAppBridge) shadowOf(webView).getJavascriptInterface("InumNative");
    }

    @Test
    public void dailyWorkPostsTheNotificationUnlessTurnedOff() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppStart.newProcess();
        // newProcess has just cleared the WorkManager singleton, so this test instance becomes the
        // one the app obtains.
        WorkManagerTestInitHelper.initializeTestWorkManager(app,
                new Configuration.Builder().setExecutor(new SynchronousExecutor()).build());
        // open is used instead of launch so the App Startup provider does not run again and the
        // test WorkManager stays installed.
        MainActivity activity = AppStart.open(true).get();
        WorkManager workManager = WorkManager.getInstance(app);
        NotificationManager notificationManager = app.getSystemService(NotificationManager.class);

        UUID morning = workManager.getWorkInfosForUniqueWork("morning_notification").get().get(0).getId();
        // Marking the delay as met runs the morning worker synchronously, so its state and
        // notification can be checked straight away.
        WorkManagerTestInitHelper.getTestDriver(app).setInitialDelayMet(morning);
        assertEquals(WorkInfo.State.SUCCEEDED, workManager.getWorkInfoById(morning).get().getState());
        // Nothing else has posted yet, so the first notification is the morning one.
        Notification notification = shadowOf(notificationManager).getAllNotifications().get(0);
        assertEquals("inum_uncle_notifications", notification.getChannelId());
        assertEquals("이놈아저씨가 전하는 말", notification.extras.getString(Notification.EXTRA_TITLE));
        assertTrue(Arrays.asList(MESSAGES).contains(notification.extras.getString(Notification.EXTRA_TEXT)));
        assertTrue((notification.flags & Notification.FLAG_AUTO_CANCEL) != 0);
        // The small icon follows the same month rule as the offline image.
        assertEquals(MainActivityTest.monthImage(), notification.getSmallIcon().getResId());
        assertEquals(MainActivity.class.getName(),
                shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());

        // With notifications turned off through the bridge, later works must still succeed while
        // posting nothing.
        bridge(activity).notiYnSave("N");
        UUID evening = workManager.getWorkInfosForUniqueWork("evening_notification").get().get(0).getId();
        WorkManagerTestInitHelper.getTestDriver(app).setInitialDelayMet(evening);
        assertEquals(WorkInfo.State.SUCCEEDED, workManager.getWorkInfoById(evening).get().getState());
        // Still one notification: the evening work ran but posted nothing.
        assertEquals(1, shadowOf(notificationManager).size());
    }

    @Test
    public void notificationSettingPersists() {
        WebAppBridge bridge = bridge(AppStart.launch(true).get());
        // A fresh install reads as "Y".
        assertEquals("Y", bridge.getNotiYn());
        bridge.notiYnSave("N");
        assertEquals("N", bridge.getNotiYn());
        // The setting is stored under noti_yn in the AttendancePrefs shared preferences.
        assertEquals("N", RuntimeEnvironment.getApplication()
                .getSharedPreferences("AttendancePrefs", Context.MODE_PRIVATE).getString("noti_yn", null));
    }

    @Test
    public void everyMessageCanBeDrawn() {
        Set<String> drawn = new HashSet<>();
        // Draws are random, so many are taken; set equality fails both when an entry is never
        // drawn and when a draw is not in the array.
        for (int i = 0; i < 3000; i++) {
            drawn.add(NotificationMessageList.getMessage());
        }
        assertEquals(new HashSet<>(Arrays.asList(MESSAGES)), drawn);
    }
}
