/*
 * Holds public static settings for the rest of the app to read. None of them is final, so any
 * class can change them at run time, and every reader then sees the new value.
 */
package com.dianping.movieheaven;

public class Constant {

    public static String APPID = "YOUR_APP_ID";

    public static String BannerPosID = "YOUR_BANNER_POS_ID";
    public static String SplashPosID = "YOUR_SPLASH_POS_ID";
    public static String NativePosID = "YOUR_NATIVE_POS_ID";

    public static boolean showInterstitialAD = true;
    public static String InterstitialLittlePosID = "YOUR_INTERSTITIAL_POS_ID";

    public static String PREF_ALLOW_GPRS = "PREF_ALLOW_GPRS";

    public static boolean STORE_MODE = false;
}
