/*
 * Hosts a portrait-only screen that, if a Wi-Fi or cellular network is active at creation, loads a
 * bundled HTML intro page into a WebView, exposes a WebAppBridge to its scripts as "InumNative",
 * loads banner, full-screen and reward ads, asks for notification permission and queues three
 * daily notification jobs. Without such a network it shows a retry screen whose picture depends on
 * the month and whose button recreates the activity to check again. The webView field decides how
 * back and home events are handled: the page's handleNativeBack and handleNativeHome functions get
 * them when it is set, and default handling applies when it is null. Camera permission results go
 * back into the bridge to start the preview.
 */
package org.dallarel.inumprojecttwo;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.camera.view.PreviewView;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.work.Data;
import androidx.work.ExistingWorkPolicy;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;

import java.util.Calendar;
import java.util.concurrent.TimeUnit;

import org.dallarel.inumprojecttwo.common.AdMob;
import org.dallarel.inumprojecttwo.common.NotificationMessageList;
import org.dallarel.inumprojecttwo.common.WebAppBridge;
import org.dallarel.inumprojecttwo.task.NotificationWorker;

public class MainActivity extends AppCompatActivity {

    /**
     * Set only on the network branch of onCreate; it stays null on the retry screen.
     */
    public AdView bannerAdView;

    /**
     * Camera preview surface handed to WebAppBridge so the bridge can render the camera into it.
     */
    private PreviewView cameraPreView;
    /**
     * Ties the request made in cameraPermissionCheck to its result in onRequestPermissionsResult.
     */
    private static final int REQUEST_CODE_CAMERA_PERMISSION = 100;
    /**
     * Remains null when onCreate takes the no-network branch; onBackPressed and onUserLeaveHint
     * test it to choose between page handling and default behaviour.
     */
    private WebView webView;
    private WebAppBridge webAppBridge = null;
    /**
     * Written by alarmRequestPermissions and the launcher callback; while a request is still
     * pending, alarmRequestPermissions returns whatever value it held before.
     */
    private boolean isAlarmPermission = false;

    /**
     * Registered in a field initializer so it exists before the activity starts, which the
     * activity result API requires; a denial opens the explanation dialog that leads to app
     * settings.
     */
    private ActivityResultLauncher<String> requestPermissionLauncher =
            registerForActivityResult(new ActivityResultContracts.RequestPermission(), isGranted -> {
                if (isGranted) {
                    isAlarmPermission = true;
                    Log.d("ALARM PERMISSION", "PERMISSION OK");
                } else {
                    isAlarmPermission = false;
                    Log.d("ALARM PERMISSION", "PERMISSION NO");
                    showAlarmPermissionDialog();
                }
            });

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        // Network is checked once here; only the retry button, by recreating the activity, checks
        // it again.
        if (isNetworkAvailable(this)) {               // network 연결 시
            setContentView(R.layout.activity_main);   // **웹 뷰**가 메인 액티비티.
            MobileAds.initialize(this, initializationStatus -> {
                Log.d("AdMob", "AdMob SDK initialized.");
            });

            // Alarm permission
            alarmRequestPermissions();

            webView = findViewById(R.id.webview);
            cameraPreView = findViewById(R.id.cameraPreview);
            WebSettings webSettings = webView.getSettings();
            webSettings.setJavaScriptEnabled(true);
            webSettings.setAllowFileAccess(true);
            webSettings.setDomStorageEnabled(true);
            webSettings.setMediaPlaybackRequiresUserGesture(false);

            // Setting a WebViewClient keeps link navigation inside this WebView instead of handing
            // URLs to another app.
            webView.setWebViewClient(new WebViewClient());
            webView.setWebChromeClient(new WebChromeClient());

            // The bridge is built and registered before loadUrl, so the interface is present when
            // the intro page's scripts run.
            this.webAppBridge = new WebAppBridge(this, this, webView,cameraPreView);
            webView.addJavascriptInterface(webAppBridge, "InumNative");

            // The android_asset URL scheme reads the page from the app's bundled assets.
            webView.loadUrl("file:///android_asset/html/intro.html");

            // admob 관련 작업.
            bannerAdView = findViewById(R.id.adView);
            AdRequest adRequest = new AdRequest.Builder().build();
            bannerAdView.loadAd(adRequest);

            // AdMob receives the activity and WebView first; its full-screen and reward ads are
            // then preloaded with the application context.
            AdMob.setActivity(this, webView);
            AdMob.fullAdLoading(getApplicationContext());
            AdMob.rewardLoading(getApplicationContext());

            // 백그라운드 worke 예약(알람 발송 위해 예약해야 함.) 9:30 + 12:30 + 19:30
            scheduleWorkAtTime(9, 30, "morning_notification");
            // Each call uses a distinct unique work name, so the three slots never replace one
            // another.
            scheduleWorkAtTime(12, 30, "afternoon_notification");
            scheduleWorkAtTime(19, 30, "evening_notification");

        } else {    // Network 연결되지 않은 경우
            setContentView(R.layout.activity_no_network);      // **재시도 안내 창**이 메인 액티비티 → intro.html 로딩이 아닌 화면.
            int notiImgResourceId = R.drawable.noti_img;    // 기본 이미지로 두고 월별로 이미지 배정!
            Calendar calendar = Calendar.getInstance();
            // Calendar.MONTH is zero-based, so adding 1 gives 1 to 12; for example, in October
            // MONTH is 9, month becomes 10, and the _s image is chosen. December picks the _c
            // image, and months not listed keep the default.
            int month = calendar.get(Calendar.MONTH) + 1;
            if (month == 12) {
                notiImgResourceId = R.drawable.noti_img_c;
            } else if (month == 1 || month == 2 || month == 9 || month == 10) {
                notiImgResourceId = R.drawable.noti_img_s;
            }
            ImageView notiImg = findViewById(R.id.no_network_image);
            notiImg.setBackgroundResource(notiImgResourceId);
            TextView titleMessage = findViewById(R.id.no_network_title_message);
            TextView detailMessage = findViewById(R.id.no_network_detail_message);
            // The font is read from assets each time this branch runs; the title gets bold style
            // plus the fake-bold paint flag.
            Typeface typeface = Typeface.createFromAsset(getAssets(), "NanumGothic.ttf");
            titleMessage.setTypeface(typeface, Typeface.BOLD);
            titleMessage.setPaintFlags(titleMessage.getPaintFlags() | Paint.FAKE_BOLD_TEXT_FLAG);// 가짜 굵게 처리
            detailMessage.setTypeface(typeface);
            Button retryButton = findViewById(R.id.retry_button);
            retryButton.setOnClickListener((v) -> {
                recreate();     // Activity를 재로딩한다 → 네트워크 재연결 시 연결 완료 됨.
            });
        }
    }

    // 하드웨어 뒤로가기 이벤트 -> JS에서 처리
    @Override
    public void onBackPressed() {
        // When the page is shown, back is passed entirely to the page, and super is skipped, so
        // the system's default back action does not run here.
        if( webView != null ) {
            // post runs the script on the WebView's thread; the null callback means any return
            // value is ignored.
            webView.post(()->{
                webView.evaluateJavascript("javascript:handleNativeBack()", null);
            });
        }else{
            super.onBackPressed();
        }
    }

    // 홈버튼 이벤트 -> JS에서 처리
    @Override
    protected void onUserLeaveHint() {
        // super runs first, then leaving the app is reported to the page the same way as back.
        super.onUserLeaveHint();
        if (webView != null) {
            webView.post(()-> {
                webView.evaluateJavascript("javascript:handleNativeHome()",
                        null);
            });
        } else {
            finish();  // webView 가 null 값인 경우이므로 finish 시킴.
        }
    }

    // 카메라 권한 관련 소스
    //CameraPermissionCheck
    public boolean cameraPermissionCheck() {
        // Returns true only when access is already granted; otherwise it starts the system request
        // and returns false, and the outcome arrives later in onRequestPermissionsResult.
        if (ContextCompat.checkSelfPermission(this,Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
            return true;
        } else {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, REQUEST_CODE_CAMERA_PERMISSION);
            return false;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the camera request code is handled here.
        if (requestCode == REQUEST_CODE_CAMERA_PERMISSION) {
            // If request is cancelled, the result arrays are empty.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                // Uses the bridge created in onCreate to start the preview once access is granted.
                webAppBridge.startCameraPreview();

            } else {
                // On denial or cancellation, the dialog's button opens this app's details settings
                // page and finishes the activity.
                new AlertDialog.Builder(this)
                        .setTitle("카메라 권한 필요")
                        .setMessage("영상통화를 사용하려면 카메라 권한이 필요합니다. 카메라 권한을 허용해주세요.")
                        .setPositiveButton("확인", (dialog, which) -> {
                            dialog.dismiss();
                            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                            Uri uri = Uri.parse("package:" + getPackageName());
                            intent.setData(uri);
                            startActivity(intent);
                            finish();
                        })
                        .create()
                        .show();
            }
        }
    }


    // 알람 권한
    private Boolean alarmRequestPermissions() {
        // Runtime notification permission exists only from Android 13 (TIRAMISU), so older
        // versions count as granted. If already granted, the flag is set; if a rationale is due,
        // the dialog is shown; otherwise a request is launched and its answer arrives in the
        // launcher callback.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS) == PackageManager.PERMISSION_GRANTED) {
                isAlarmPermission = true;
            } else if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.POST_NOTIFICATIONS)) {
                showAlarmPermissionDialog();
            } else {
                requestPermissionLauncher.launch(Manifest.permission.POST_NOTIFICATIONS);
            }
        } else {
            isAlarmPermission = true;
        }
        return isAlarmPermission;
    }

    /**
     * Shared by the rationale branch and the denial callback; confirming opens the settings screen
     * and finishes this activity.
     */
    private void showAlarmPermissionDialog() {
        new AlertDialog.Builder(this)
                .setTitle("알림 권한 필요")
                .setMessage("이 앱은 중요한 알림을 전송하기 위해 알림 권한이 필요합니다. 알림 권한을 허용해 주세요.")
                .setPositiveButton("확인", (dialog, which) -> {
                    dialog.dismiss();
                    Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    Uri uri = Uri.parse("package:" + getPackageName());
                    intent.setData(uri);
                    startActivity(intent);
                    finish();
                })
                .create()
                .show();
    }


    // 알람 작업 예약
    public void scheduleWorkAtTime(int hour, int minute, String workName) {
        WorkManager workManager = WorkManager.getInstance(this);
        // The message is picked now and fixed in the request's input data, so the notification
        // shows text chosen at scheduling time, not at delivery.
        String alarmMessage = NotificationMessageList.getMessage();
        long delay = calculateDelay(hour, minute);
        Data inputData = new Data.Builder()
                .putString("title", "이놈아저씨가 전하는 말")  // **이놈아저씨가 전하는 말**로 통일
                .putString("content", alarmMessage)
                .build();
        OneTimeWorkRequest oneTimeWorkRequest = new OneTimeWorkRequest.Builder(NotificationWorker.class)
                .setInitialDelay(delay, TimeUnit.MILLISECONDS)
                .setInputData(inputData)
                .build();
        // With KEEP, if work with this name is still pending, the new request, with its new
        // message and delay, is dropped.
        workManager.enqueueUniqueWork(workName, ExistingWorkPolicy.KEEP, oneTimeWorkRequest);

    }
    /**
     * Returns the milliseconds until the next local hour:minute. For example, at 10:00 a 9:30
     * target is already past, so it moves to tomorrow and the delay is 23.5 hours (84,600,000 ms);
     * at 9:00 it is 30 minutes (1,800,000 ms).
     */
    private long calculateDelay(int hour, int minute) {
        Calendar now = Calendar.getInstance();
        Calendar execution = Calendar.getInstance();
        execution.set(Calendar.HOUR_OF_DAY, hour);
        execution.set(Calendar.MINUTE, minute);
        execution.set(Calendar.SECOND, 0);

        if (execution.before(now)) {
            execution.add(Calendar.DATE, 1);
        }

        return execution.getTimeInMillis() - now.getTimeInMillis();
    }


    // 네트워크 연결 확인 (Wi-Fi 또는 셀룰러)
    private boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivityManager =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Without a connectivity service the device is treated as offline.
        if (connectivityManager == null) {
            return false;
        }
        // From Android 10 (Q) the active network's capabilities are read, and a network counts
        // only if it has a Wi-Fi or cellular transport.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            Network network = connectivityManager.getActiveNetwork();
            if (network != null) {
                NetworkCapabilities capabilities = connectivityManager.getNetworkCapabilities(network);
                return capabilities != null &&
                        (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) ||
                                capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR));
            } else {
                return false;
            }
        } else {
            // Earlier versions accept any active network that reports itself connected, whatever
            // its type.
            NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
            return activeNetwork != null && activeNetwork.isConnected();
        }
    }
}
