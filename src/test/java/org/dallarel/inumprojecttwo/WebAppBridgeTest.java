/*
 * Exercises the InumNative bridge methods against a freshly launched online app; JUnit builds a
 * new instance per test, so the field initializers start a new process every time. Ad tests clear
 * the shared AdMob fields and show that a call with no ad loaded only starts a load, whose result
 * is posted to the main looper, while the next call shows the ad, sends giveAdItem to the page and
 * loads a replacement. Other tests cover the banner colour, the share chooser, the camera preview
 * on a simulated front camera, the camera refusal path, music volume and toasts. idle drains the
 * main looper between a call and its checks.
 */
package org.dallarel.inumprojecttwo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.media.AudioManager;
import android.os.Looper;
import android.util.Size;
import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.Toast;

import java.time.Duration;
import java.util.concurrent.CompletableFuture;

import androidx.camera.core.CameraSelector;
import androidx.camera.core.CameraState;
import androidx.camera.lifecycle.ProcessCameraProvider;
import androidx.camera.view.PreviewView;

import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.android.gms.ads.rewarded.RewardedAd;

import org.dallarel.inumprojecttwo.common.AdMob;
import org.dallarel.inumprojecttwo.common.WebAppBridge;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.StreamConfigurationMapBuilder;

@RunWith(RobolectricTestRunner.class)
public class WebAppBridgeTest {
    private final MainActivity activity = AppStart.launch(true).get();
    private final WebView webView = activity.findViewById(R.id.webview);
    private final WebAppBridge bridge = (WebAppBridge) shadowOf(webView).getJavascriptInterface("InumNative");

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void fullScreenAdLoadsWhenMissingThenShowsAndGivesTheItem() {
        // Clearing the cached ad forces the load path.
        AdMob.globalInterstitialAd = null;
        bridge.showFullScreenAd();
        // Still null right after the call, because the loaded ad arrives only through a posted
        // main-looper task.
        assertNull(AdMob.globalInterstitialAd);
        idle();
        InterstitialAd shown = AdMob.globalInterstitialAd;
        assertNotNull(shown);

        // An ad now exists, so the call shows it; showing posts the showed and dismissed
        // callbacks, which idle runs.
        bridge.showFullScreenAd();
        idle();
        assertEquals("javascript:giveAdItem('전면')", shadowOf(webView).getLastEvaluatedJavascript());
        assertNotNull(AdMob.globalInterstitialAd);
        // A different instance proves a new ad was loaded after the dismissal.
        assertNotSame(shown, AdMob.globalInterstitialAd);
    }

    @Test
    public void rewardAdLoadsWhenMissingThenShowsAndGivesTheItem() {
        AdMob.rewardedAd = null;
        bridge.showRewardAd();
        // As with the full-screen ad, the load completes only after the main looper runs.
        assertNull(AdMob.rewardedAd);
        idle();
        RewardedAd shown = AdMob.rewardedAd;
        assertNotNull(shown);

        // Showing posts the showed callback, the reward and the dismissal in that order, so the
        // page gets its item and a new ad is loaded.
        bridge.showRewardAd();
        idle();
        assertEquals("javascript:giveAdItem('리워드')", shadowOf(webView).getLastEvaluatedJavascript());
        assertNotNull(AdMob.rewardedAd);
        assertNotSame(shown, AdMob.rewardedAd);
    }

    @Test
    public void bannerTakesThePageColour() throws Exception {
        // The page calls on the bridge's own thread, not the main one.
        CompletableFuture.runAsync(() -> bridge.setAdBackgroundColor("#FF8800")).get();
        // The bridge posts the change, so it appears only after idling.
        idle();
        // The six-digit colour is read as fully opaque, giving alpha FF in front of FF8800.
        assertEquals(0xFFFF8800, ((ColorDrawable) activity.bannerAdView.getBackground()).getColor());
        bridge.setAdBackgroundColor("#F80");  // a colour Android can't parse leaves the banner as it is
        idle();
        // The background keeps the earlier colour, and the call returned without throwing into the
        // test.
        assertEquals(0xFFFF8800, ((ColorDrawable) activity.bannerAdView.getBackground()).getColor());
    }

    @Test
    public void shareOpensAChooserOverPlainText() {
        bridge.appShare();
        // The share goes through a chooser that wraps a plain-text send intent.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("앱을 선택해 주세요", chooser.getStringExtra(Intent.EXTRA_TITLE));
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent.class);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/plain", send.getType());
        assertEquals("이놈아저씨", send.getStringExtra(Intent.EXTRA_TITLE));
        // The shared text carries the store link for this package.
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT)
                .contains("https://play.google.com/store/apps/details?id=org.dallarel.inumprojecttwo"));
    }

    @Test
    public void grantedCameraShowsThePreviewOverThePageRectangleAndBindsTheFrontCamera() throws Exception {
        // Builds a front-facing camera with a hardware level, capabilities, sensor orientation and
        // output sizes for CameraX to find.
        CameraCharacteristics front = ShadowCameraCharacteristics.newCameraCharacteristics();
        ShadowCameraCharacteristics characteristics = shadowOf(front);
        characteristics.set(CameraCharacteristics.LENS_FACING, CameraCharacteristics.LENS_FACING_FRONT);
        characteristics.set(CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL,
                CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL_FULL);
        characteristics.set(CameraCharacteristics.REQUEST_AVAILABLE_CAPABILITIES,
                new int[]{CameraCharacteristics.REQUEST_AVAILABLE_CAPABILITIES_BACKWARD_COMPATIBLE});
        characteristics.set(CameraCharacteristics.SENSOR_ORIENTATION, 270);
        characteristics.set(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP, StreamConfigurationMapBuilder.newBuilder()
                .addOutputSize(0x21, new Size(320, 240))
                .addOutputSize(0x22, new Size(320, 240))
                .addOutputSize(0x23, new Size(320, 240)).build());
        // Registered as camera id 1 with the shadowed CameraManager.
        shadowOf(activity.getSystemService(CameraManager.class)).addCamera("1", front);

        // Asking through the bridge records a CAMERA permission request.
        bridge.cameraPermission();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(Manifest.permission.CAMERA, request.requestedPermissions[0]);
        // The grant is set on the application as well as reported, so later permission checks also
        // pass.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});

        // The page answers the rectangle of its 'camera-preview' element.
        shadowOf(webView).getLastEvaluatedJavascriptCallback()
                .onReceiveValue("\"{\\\"left\\\":20,\\\"top\\\":300,\\\"width\\\":100,\\\"height\\\":100}\"");
        // The callback value is JSON text that itself holds a JSON object, as evaluateJavascript
        // results are; the expected size and margins differ from the page's numbers, so the
        // activity converts them rather than copying them.
        PreviewView preview = activity.findViewById(R.id.cameraPreview);
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) preview.getLayoutParams();
        assertEquals(View.VISIBLE, preview.getVisibility());
        assertEquals(290, params.width);
        assertEquals(280, params.height);
        assertEquals(30, params.leftMargin);
        assertEquals(150, params.topMargin);

        // CameraX starts and opens the camera on its own threads, answering on the main looper.
        ListenableFuture<ProcessCameraProvider> future = ProcessCameraProvider.getInstance(activity);
        try {
            // Opening happens on CameraX threads, so the state is polled rather than read once.
            assertEquals(CameraState.Type.OPEN, awaitFrontCamera(future, CameraState.Type.OPEN));
            // stopPreview must close the front camera and hide the preview.
            bridge.stopPreview();
            assertEquals(CameraState.Type.CLOSED, awaitFrontCamera(future, CameraState.Type.CLOSED));
        } finally {
            if (future.isDone()) {
                future.get().shutdownAsync();  // one provider per process: the next start begins afresh
            }
        }
        assertEquals(View.GONE, preview.getVisibility());
    }

    private static CameraState.Type awaitFrontCamera(ListenableFuture<ProcessCameraProvider> future,
                                                     CameraState.Type wanted) throws Exception {
        CameraState.Type state = null;
        // Polls at most 200 times with a 50 ms real sleep and 50 ms of main-looper time each,
        // about 10 seconds, stopping early once the wanted state is seen.
        for (int i = 0; i < 200 && state != wanted; i++) {
            // The real sleep lets CameraX's background threads advance; idling the looper then
            // delivers what they posted.
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (future.isDone()) {
                state = future.get().getCameraInfo(CameraSelector.DEFAULT_FRONT_CAMERA).getCameraState().getValue().getType();
            }
        }
        // May return null if the provider never became ready, so the caller's assertion shows how
        // far it got.
        return state;
    }

    @Test
    public void refusedCameraLeadsToTheAppSettings() {
        bridge.cameraPermission();
        // The code from the recorded request is sent back with a denial, as if the user refused.
        activity.onRequestPermissionsResult(shadowOf(activity).getLastRequestedPermission().requestCode,
                new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_DENIED});
        idle();
        MainActivityTest.assertSettingsDialog(activity, "카메라 권한 필요");
    }

    @Test
    public void volumeIsTheMusicStream() {
        AudioManager audioManager = activity.getSystemService(AudioManager.class);
        // setVolume writes the music stream.
        bridge.setVolume(7);
        assertEquals(7, audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 3, 0);
        // After the volume is changed outside the bridge, the bridge must report the new value
        // from the system.
        assertEquals(3, bridge.getVolumeInfo());
    }

    @Test
    public void toastShowsTheText() {
        bridge.showToast("안녕하세요");
        assertEquals("안녕하세요", ShadowToast.getTextOfLatestToast());
        // The toast uses the short duration.
        assertEquals(Toast.LENGTH_SHORT, ShadowToast.getLatestToast().getDuration());
    }
}
