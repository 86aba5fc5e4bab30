/*
 * Exposes native features to the page loaded in the WebView. Page script calls each
 * @JavascriptInterface method on a WebView background thread, so work that touches views, ads or
 * the activity is handed to the UI thread with runOnUiThread. Ad requests go to AdMob, the
 * notification preference to StorageManager and media volume to AudioManager. The camera preview
 * is placed over the page's camera-preview element and bound through CameraX. Several methods cast
 * the activity to MainActivity and the context to LifecycleOwner, so both must be that activity.
 */
package org.dallarel.inumprojecttwo.common;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.AudioManager;
import android.os.Handler;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.Toast;

import androidx.camera.core.AspectRatio;
import androidx.camera.core.CameraSelector;
import androidx.camera.core.Preview;
import androidx.camera.lifecycle.ProcessCameraProvider;
import androidx.camera.view.PreviewView;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.LifecycleOwner;

import com.google.common.util.concurrent.ListenableFuture;

import org.dallarel.inumprojecttwo.MainActivity;
import org.json.JSONObject;

public class WebAppBridge {
    private final Activity activity;
    private final Context context;
    private final WebView webView;
    private final PreviewView cameraPreview;
    private final AudioManager audioManager;

    /**
     * Set by the first appExit call and reset 2 seconds later. It is read and written only on the
     * UI thread.
     */
    private boolean isBackPressedOnce = false;
    private Handler handler = new Handler();

    public WebAppBridge(Activity activity, Context context, WebView webView, PreviewView cameraPreview) {
        this.activity = activity;
        this.context = context;
        this.webView = webView;
        this.cameraPreview = cameraPreview;
        this.audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
    }

    @JavascriptInterface
    public void showToast(String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    @JavascriptInterface
    public void showFullScreenAd() {
        try{
            Log.d("bridge fullAdLoading",""+AdMob.isLoadFullAdExist());
            // With no ad ready, the call only starts a load, so the page has to ask again to show
            // the ad.
            if(AdMob.isLoadFullAdExist()){
                activity.runOnUiThread(() -> {
                    AdMob.showFullAd();
                });
            }else{
                activity.runOnUiThread(() -> {
                    AdMob.fullAdLoading(context);
                });
            }
        }catch (Exception e){
            Log.d("bridge fullAdLoading error",""+e.getMessage());
        }
    }

    @JavascriptInterface
    public void showRewardAd() {
        try{
            Log.d("bridge rewardAdLoading",""+AdMob.rewardedAd);
            // Follows the same pattern as showFullScreenAd: it shows the ad when one is loaded and
            // otherwise loads one for a later request.
            if( AdMob.rewardedAd != null){
                activity.runOnUiThread(()->{
                    AdMob.showRewardedAd(context);
                });
            }else{
                activity.runOnUiThread(() -> {
                    AdMob.rewardLoading(context);
                });
            }
        }catch (Exception e){
            Log.d("bridge rewardAdLoading error",""+e.getMessage());
        }
    }

    @JavascriptInterface
    public void appShare() {
        // Shares a fixed plain-text message containing the store links through the system chooser.
        Intent intent = new Intent(Intent.ACTION_SEND);

        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(Intent.EXTRA_TEXT,"이놈아저씨(안드로이드) = https://play.google.com/store/apps/details?id=org.dallarel.inumprojecttwo \n이놈아저씨(애플) = https://apps.apple.com/kr/app/%EC%9D%B4%EB%86%88%EC%95%84%EC%A0%80%EC%94%A8/id1488603086");
        intent.putExtra(Intent.EXTRA_TITLE,"이놈아저씨");
        intent.setType("text/plain");

        context.startActivity(Intent.createChooser(intent,"앱을 선택해 주세요"));
    }

    @JavascriptInterface
    public void cameraPermission() {
        ((MainActivity) activity).cameraPermissionCheck();
    }

    @JavascriptInterface
    public void startPreview() {
        startCameraPreview();
    }

    @JavascriptInterface
    public void stopPreview() {
        // Hiding the view and unbinding the camera run separately. The view change runs on the UI
        // thread, and the unbind runs on the main executor once the camera provider is available.
        activity.runOnUiThread(() -> {
            if (cameraPreview != null) {
                cameraPreview.setVisibility(PreviewView.GONE);  // 프리뷰 숨기기
            }
        });
        // 카메라 바인딩 해제: startPreview binds it again.
        ListenableFuture<ProcessCameraProvider> cameraProviderFuture = ProcessCameraProvider.getInstance(context);
        cameraProviderFuture.addListener(() -> {
            try {
                cameraProviderFuture.get().unbindAll();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }, ContextCompat.getMainExecutor(context));
    }

    /**
     * Reads the element's box from the page, then sizes and shows cameraPreview over it, then
     * starts the camera. Every step after the script call runs in the script's result callback on
     * the UI thread.
     */
    public void startCameraPreview() {
        activity.runOnUiThread(() -> {
            // 위치 및 크기 정보를 WebView에서 가져오기
            webView.evaluateJavascript("(function() { var rect = document.getElementById('camera-preview').getBoundingClientRect(); return JSON.stringify(rect); })();", result -> {
                try {
                    // 결과 파싱
                    String jsonResult = result.replaceAll("^\"|\"$", "").replace("\\\"", "\"");
                    JSONObject rect = new JSONObject(jsonResult);

                    int x = (int) rect.getDouble("left");
                    int y = (int) rect.getDouble("top");
                    int width = (int) rect.getDouble("width");
                    // The cast applies before the doubling, so a height of 150.7 becomes 300.
                    int height = (int) rect.getDouble("height") * 2;

                    // 카메라 프리뷰의 크기와 위치 조정
                    FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                            (int) (width * 2.9f), (int) (height * 1.4f)
                    );
                    // For example, a rect with left 20, top 100, width 100 and height 150 gives a
                    // 290 by 420 preview with a left margin of 30 and a top margin of 50.
                    params.leftMargin = x + 10;  // 왼쪽 마진 (픽셀 단위)
                    params.topMargin = y / 2;   // 상단 마진 (픽셀 단위)

                    cameraPreview.setLayoutParams(params);
                    cameraPreview.setScaleType(PreviewView.ScaleType.FIT_CENTER);
                    cameraPreview.setVisibility(PreviewView.VISIBLE);

                    // 네이티브 카메라 시작
                    startNativeCamera();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            });
        });
    }

    // 네이티브 카메라 시작
    private void startNativeCamera() {
        ListenableFuture<ProcessCameraProvider> cameraProviderFuture = ProcessCameraProvider.getInstance(context);

        cameraProviderFuture.addListener(() -> {
            try {
                ProcessCameraProvider cameraProvider = cameraProviderFuture.get();
                Preview preview = new Preview.Builder()
                        .setTargetAspectRatio(AspectRatio.RATIO_16_9)
                        .build();
                // The preview surface comes from cameraPreview, which startCameraPreview has
                // already sized and made visible.
                preview.setSurfaceProvider(cameraPreview.getSurfaceProvider());

                CameraSelector cameraSelector = new CameraSelector.Builder()
                        .requireLensFacing(CameraSelector.LENS_FACING_FRONT)
                        .build();

                // 기존 바인딩 해제 후 다시 바인딩
                cameraProvider.unbindAll();
                // The context is cast to LifecycleOwner, so binding needs it to be the activity.
                // Unbinding first keeps repeated startPreview calls from stacking use cases.
                cameraProvider.bindToLifecycle((LifecycleOwner) context, cameraSelector, preview);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }, ContextCompat.getMainExecutor(context));
    }

    @JavascriptInterface
    public void notiYnSave(String notiYn){
        // The value is stored under the key that getNotiYn reads, so the page can read back what
        // it saved.
        StorageManager.getInstance(context).setStorageData("noti",notiYn);
    }

    @JavascriptInterface
    public String getNotiYn(){
        return StorageManager.getInstance(context).getNotiYn();
    }

    @JavascriptInterface
    public int getVolumeInfo(){
        // Returns the current music-stream level as a volume index, not a percentage.
        return audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
    }

    @JavascriptInterface
    public void setVolume(int volume){
        // With flags set to 0, the level changes without showing the system volume panel.
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC,volume,0);
    }

    @JavascriptInterface
    public void setAdBackgroundColor(String color){
        // Color.parseColor accepts forms like "#RRGGBB" and throws on anything else. That error is
        // caught and logged, so the banner keeps its current color.
        activity.runOnUiThread(() -> {
            try {
                ((MainActivity)activity).bannerAdView.setBackgroundColor(Color.parseColor(color));
            } catch (Exception e) {
                Log.d("bridge setAdBackgroundColor error", "" + e.getMessage());
            }
        });
    }

    @JavascriptInterface
    public void appExit(){
        activity.runOnUiThread(()->{
            // Two calls within 2000 ms close the activity. A single call only shows a toast and
            // sets the flag.
            if (isBackPressedOnce) {
                activity.finish();
            } else {
                isBackPressedOnce = true;
                Toast.makeText(activity, "한 번 더 누르면 종료됩니다.", Toast.LENGTH_SHORT).show();
                // This Handler is created inside the UI-thread runnable, so it also posts the
                // reset to the main thread.
                new Handler().postDelayed(() -> isBackPressedOnce = false, 2000);
            }
        });
    }
}
