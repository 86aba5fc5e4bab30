/*
 * Keeps one interstitial and one rewarded ad in static fields and loads them with the ad unit IDs
 * from AdmobID. It shows them on the activity stored by setActivity and tells the web page when an
 * ad finishes by calling its giveAdItem function in the stored WebView. setActivity must run
 * before any show or giveAdToUser call, because those methods read the stored activity and
 * WebView. A null field means no ad is ready: load callbacks fill the fields and show callbacks
 * clear them. After an interstitial is dismissed or a rewarded ad closes, a new one is loaded so
 * that the next request can show at once.
 */
package org.dallarel.inumprojecttwo.common;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.webkit.WebView;

import androidx.annotation.NonNull;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;

public class AdMob {
    private static Activity globalActivity;
    private static WebView globalWebView;
    public static InterstitialAd globalInterstitialAd;
    public static RewardedAd rewardedAd;

    /**
     * True once an interstitial has loaded, until it is dismissed or fails to show.
     */
    public static boolean isLoadFullAdExist(){ return globalInterstitialAd != null;}

    public static void setActivity(Activity activity, WebView webView){
        globalActivity = activity;
        globalWebView = webView;
    }

    /**
     * Precondition: an interstitial is loaded. With none loaded, globalInterstitialAd is null and
     * this throws, so callers check isLoadFullAdExist first.
     */
    public static void showFullAd() {
        globalInterstitialAd.show(globalActivity);
    }

    public static void fullAdLoading(Context context){
        AdRequest adRequest = new AdRequest.Builder().build();
        AdmobID admobID = new AdmobID();

        // The callback runs later. Until it does, isLoadFullAdExist stays false, so a show request
        // made in the meantime starts another load.
        InterstitialAd.load(context,admobID.frontAdUnitId, adRequest, new InterstitialAdLoadCallback() {
            @Override
            public void onAdLoaded(@NonNull InterstitialAd interstitialAd) {
                globalInterstitialAd = interstitialAd;
                Log.d("fullAdLoading loaded", "onAdLoaded");

                globalInterstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                    @Override
                    public void onAdDismissedFullScreenContent() {
                        // Clearing the field before reloading keeps a dismissed ad from being
                        // shown again. The page is then told that the interstitial ended.
                        globalInterstitialAd = null;
                        Log.d("TAG", "The ad was dismissed.");
                        fullAdLoading(context);
                        giveAdToUser( context, "전면");
                    }
                    @Override
                    public void onAdFailedToShowFullScreenContent(AdError adError) {
                        // Nothing is reloaded here, so the page's next show request is what starts
                        // a new load.
                        globalInterstitialAd = null;
                        Log.d("TAG", "The ad failed to show.");
                    }
                    @Override
                    public void onAdShowedFullScreenContent() {
                        Log.d("TAG", "The ad was shown.");
                    }
                });

            }
            @Override
            public void onAdFailedToLoad(@NonNull LoadAdError loadAdError){
                Log.d("fullAdLoading failed", loadAdError.toString());
                globalInterstitialAd = null;
            }
        });
    }

    public static void rewardLoading(Context context){
        AdRequest adRequest = new AdRequest.Builder().build();
        AdmobID admobID = new AdmobID();
        RewardedAd.load(context,admobID.rewardedAdUnitId, adRequest, new RewardedAdLoadCallback(){
            @Override
            public void onAdLoaded(@NonNull RewardedAd ad){
                rewardedAd = ad;
                Log.d("fullAdLoad","success");
            }
            @Override
            public void onAdFailedToLoad(@NonNull LoadAdError loadAdError){
                rewardedAd = null;
                Log.d("fullAdLoad", "fail");
            }
        });
    }

    public static void showRewardedAd(Context context){
        // A rewarded ad is shown only if one is loaded; otherwise the call just logs.
        if(rewardedAd != null){
            // The lambda runs when the user earns the reward, and that is what triggers the page's
            // reward handler.
            rewardedAd.show(globalActivity, rewardItem -> {
                giveAdToUser( context, "리워드");
            });
            rewardedAd.setFullScreenContentCallback(new FullScreenContentCallback(){
                @Override
                public void onAdDismissedFullScreenContent(){
                    rewardedAd = null;
                    rewardLoading(context);
                }
                @Override
                public void onAdFailedToShowFullScreenContent(AdError adError){
                    rewardedAd = null;
                    Log.d("fullAdLoaded", "ad active fail");
                }
                @Override
                public void onAdShowedFullScreenContent(){
                    // The field is cleared as soon as the ad is on screen. A request made while
                    // the ad is still open therefore finds no ad and starts a load instead of
                    // showing this one twice.
                    rewardedAd = null;
                }
            });
        }else{
            Log.d("fullAdLoaded", "ad loading fail");
        }
    }

    public static void giveAdToUser(Context context, String type){
        // evaluateJavascript must run on the WebView's UI thread, so the call is posted there. For
        // example, type "리워드" makes the page run giveAdItem('리워드').
        globalWebView.post(() -> {
            globalWebView.evaluateJavascript("javascript:giveAdItem('" + type + "')", null);
        });
    }
}
