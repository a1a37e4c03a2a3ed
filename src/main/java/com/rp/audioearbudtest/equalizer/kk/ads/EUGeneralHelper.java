package com.rp.audioearbudtest.equalizer.kk.ads;

/**
 * Ad unit ids filled by MyApplication from the native library, and the app-open ad switch that
 * screens clear while they show their own full-screen ad.
 */
public class EUGeneralHelper {
    public static String ad_mob_pub_id = "";
    public static String ad_mob_app_id = "";
    public static String ad_mob_banner_ad_id = "";
    public static String ad_mob_banner_rectangle_ad_id = "";
    public static String ad_mob_interstitial_ad_id = "";
    public static String ad_mob_native_ad_id = "";
    public static String ad_mob_open_ads_ad_id = "";
    /**
     * True by default. A screen sets it false while its own full-screen ad shows, so
     * AppOpenManager skips its ad meanwhile.
     */
    public static boolean is_show_open_ad = true;
}
