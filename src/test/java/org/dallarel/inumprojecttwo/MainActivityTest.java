/*
 * Checks MainActivity on a Robolectric host, each test starting from a fresh process through
 * AppStart.launch. The online test verifies the WebView settings, the loaded asset page and the
 * InumNative bridge, then that every bridge call in the packaged page matches an exposed method
 * and that the three daily works are queued once and survive a relaunch. Other tests cover the
 * offline retry screen, the notification permission refusal, back and home forwarding to the page,
 * and the double-press exit window. monthImage and assertSettingsDialog are shared with the
 * notification and bridge tests.
 */
package org.dallarel.inumprojecttwo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Looper;
import android.provider.Settings;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Calendar;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.dallarel.inumprojecttwo.common.WebAppBridge;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void onlineOpensThePageWithTheBridgeAndSchedulesThreeWorks() throws Exception {
        MainActivity activity = AppStart.launch(true).get();
        WebView webView = activity.findViewById(R.id.webview);
        assertTrue(webView.getSettings().getJavaScriptEnabled());
        assertTrue(webView.getSettings().getAllowFileAccess());
        assertTrue(webView.getSettings().getDomStorageEnabled());
        assertEquals("file:///android_asset/html/intro.html", shadowOf(webView).getLastLoadedUrl());
        Object bridge = shadowOf(webView).getJavascriptInterface("InumNative");
        assertTrue(bridge instanceof WebAppBridge);
        assertEquals(1, activity.bannerAdView.getChildCount());

        // Every bridge call that the packaged page makes names a method the page can reach.
        String page;
        try (InputStream in = activity.getAssets().open("html/intro.html")) {
            page = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        // Captures the name after each "InumNative." that is followed by an opening parenthesis,
        // so every call written in the page text is checked.
        Matcher call = Pattern.compile("InumNative\\.(\\w+)\\(").matcher(page);
        int calls = 0;
        while (call.find()) {
            boolean found = false;
            // getMethods lists public methods, inherited ones included; a match also needs
            // @JavascriptInterface because the WebView exposes only annotated methods to the page.
            for (var method : WebAppBridge.class.getMethods()) {
                found |= method.getName().equals(call.group(1)) && method.isAnnotationPresent(JavascriptInterface.class);
            }
            // The method name is the failure message, so a missing one is named in the report.
            assertTrue(call.group(1), found);
            calls++;
        }
        // A lower bound keeps the loop from passing vacuously if the asset were empty or the
        // pattern stopped matching.
        assertTrue(calls >= 13);

        WorkManager workManager = WorkManager.getInstance(activity);
        String[] ids = new String[3];
        for (int i = 0; i < 3; i++) {
            List<WorkInfo> infos = workManager.getWorkInfosForUniqueWork(AppStart.WORK_NAMES[i]).get();
            assertEquals(1, infos.size());
            assertEquals(WorkInfo.State.ENQUEUED, infos.get(0).getState());
            // Each work is due within the next day.
            assertTrue(infos.get(0).getInitialDelayMillis() <= Duration.ofDays(1).toMillis());
            // The ids are kept to compare after the relaunch below.
            ids[i] = infos.get(0).getId().toString();
        }
        // A relaunch keeps the pending works.
        AppStart.open(true);
        // AppStart.open relaunches without resetting the process, so the same WorkManager answers
        // and equal ids mean the works already queued were left in place rather than replaced.
        for (int i = 0; i < 3; i++) {
            List<WorkInfo> infos = workManager.getWorkInfosForUniqueWork(AppStart.WORK_NAMES[i]).get();
            assertEquals(1, infos.size());
            assertEquals(ids[i], infos.get(0).getId().toString());
        }
    }

    @Test
    public void offlineShowsTheRetryScreenAndRetryOpensThePageOnceOnline() {
        ActivityController<MainActivity> controller = AppStart.launch(false);
        MainActivity activity = controller.get();
        // Offline, the activity uses the layout without a WebView.
        assertNull(activity.findViewById(R.id.webview));

        ImageView imageView = activity.findViewById(R.id.no_network_image);
        // The background must be the drawable chosen for the current month.
        assertEquals(monthImage(), shadowOf(imageView.getBackground()).getCreatedFromResId());
        TextView title = activity.findViewById(R.id.no_network_title_message);
        TextView detail = activity.findViewById(R.id.no_network_detail_message);
        // A new TextView carries the default typeface, so inequality shows both messages were
        // given their own font.
        Typeface plain = new TextView(activity).getTypeface();
        assertNotEquals(plain, detail.getTypeface());
        assertNotEquals(plain, title.getTypeface());
        // The title is also drawn with the fake-bold paint flag.
        assertTrue((title.getPaintFlags() & Paint.FAKE_BOLD_TEXT_FLAG) != 0);

        // Retrying while still offline must keep the offline screen.
        activity.findViewById(R.id.retry_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(controller.get().findViewById(R.id.webview));

        // Once the network is back, the same button must switch the activity to the page layout.
        AppStart.setNetwork(true);
        controller.get().findViewById(R.id.retry_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(controller.get().findViewById(R.id.webview));
    }

    @Test
    public void refusedNotificationPermissionLeadsToTheAppSettings() {
        MainActivity activity = AppStart.launch(true).get();
        // Launch asks for the notification permission without any user action; the last recorded
        // request carries the code the activity expects back.
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(Manifest.permission.POST_NOTIFICATIONS, request.requestedPermissions[0]);

        // The result is delivered by hand, as if the user refused.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED});
        shadowOf(Looper.getMainLooper()).idle();
        assertSettingsDialog(activity, "알림 권한 필요");
    }

    /** This month's image: noti_img_c in December, noti_img_s in Jan, Feb, Sep and Oct, else noti_img. */
    static int monthImage() {
        // Calendar.MONTH counts from 0, so adding 1 gives 1 for January through 12 for December;
        // October, for example, gives 10 and so noti_img_s.
        int month = Calendar.getInstance().get(Calendar.MONTH) + 1;
        return month == 12 ? R.drawable.noti_img_c
                : month == 1 || month == 2 || month == 9 || month == 10 ? R.drawable.noti_img_s : R.drawable.noti_img;
    }

    /** Checks the dialog with this title, presses its button and sees the app settings open. */
    static void assertSettingsDialog(MainActivity activity, String title) {
        // Relies on the refusal having just shown an AlertDialog as the latest dialog.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(title, ((TextView) dialog.findViewById(androidx.appcompat.R.id.alertTitle)).getText());
        // The positive button must start the app details settings for this package and finish the
        // activity.
        dialog.getButton(Dialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:org.dallarel.inumprojecttwo", settings.getDataString());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void backAndHomeGoToThePageAndAppExitNeedsTwoPressesWithinTwoSeconds() {
        ActivityController<MainActivity> controller = AppStart.launch(true);
        MainActivity activity = controller.get();
        WebView webView = activity.findViewById(R.id.webview);
        // Online, back is not handled by the activity but forwarded to the page as a JavaScript
        // call.
        activity.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("javascript:handleNativeBack()", shadowOf(webView).getLastEvaluatedJavascript());
        // userLeaving delivers the user-leave hint as pressing Home does, which is forwarded as
        // handleNativeHome.
        controller.userLeaving();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("javascript:handleNativeHome()", shadowOf(webView).getLastEvaluatedJavascript());
        assertFalse(activity.isFinishing());

        WebAppBridge bridge = (WebAppBridge) shadowOf(webView).getJavascriptInterface("InumNative");
        // The first press only shows the toast.
        bridge.appExit();
        assertEquals("한 번 더 누르면 종료됩니다.", ShadowToast.getTextOfLatestToast());
        // 2100 ms is past the two-second window, so the next press counts as a new first press and
        // does not finish.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
        bridge.appExit();
        assertFalse(activity.isFinishing());
        // This press comes 1500 ms after the previous one, inside the window, so the activity
        // finishes.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        bridge.appExit();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void offlineBackAndLeavingCloseTheApp() {
        assertTrue(leaveOffline(true));
        assertTrue(leaveOffline(false));
    }

    private static boolean leaveOffline(boolean back) {
        // Each call launches its own fresh process, so the back case cannot affect the leaving
        // case.
        ActivityController<MainActivity> controller = AppStart.launch(false);
        if (back) {
            controller.get().onBackPressed();
        } else {
            controller.userLeaving();
        }
        // Offline, both back and the user-leave hint finish the activity.
        return controller.get().isFinishing();
    }
}
