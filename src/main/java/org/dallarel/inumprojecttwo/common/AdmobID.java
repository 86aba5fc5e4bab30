/*
 * Holds the interstitial and rewarded ad unit IDs that AdMob's load methods read.
 */
package org.dallarel.inumprojecttwo.common;

public class AdmobID {
    public final String frontAdUnitId;
    public final String rewardedAdUnitId;

    public AdmobID() {
        frontAdUnitId = "YOUR_ADMOB_INTERSTITIAL_AD_UNIT_ID";
        rewardedAdUnitId = "YOUR_ADMOB_REWARDED_AD_UNIT_ID";
    }
}
