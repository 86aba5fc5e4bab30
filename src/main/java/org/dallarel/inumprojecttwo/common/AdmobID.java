/*
 * Holds the interstitial and rewarded ad unit IDs that AdMob uses for its loads.
 */
package org.dallarel.inumprojecttwo.common;

public class AdmobID {
    public final String getFrontAd;
    public final String getRewardedAd;

    public AdmobID() {
        getFrontAd = "YOUR_ADMOB_INTERSTITIAL_AD_UNIT_ID";
        getRewardedAd = "YOUR_ADMOB_REWARDED_AD_UNIT_ID";
    }
}
