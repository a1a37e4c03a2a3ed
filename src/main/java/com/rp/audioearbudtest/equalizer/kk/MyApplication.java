/*
 * Sets up process-wide services at app start. It loads the native library, initializes FastSave
 * and Mobile Ads, and splits a string from native code into seven ad unit ids stored in
 * EUGeneralHelper. It then saves, under GOOGLE_PLAY_STORE_USER_ONLY, whether the Play Store
 * installed the app; that check runs through isInstalledVia to getInstallerPackageName.
 */
package com.rp.audioearbudtest.equalizer.kk;

import android.annotation.SuppressLint;
import android.app.Application;
import android.content.Context;
import android.content.pm.InstallSourceInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;

import androidx.annotation.NonNull;

import com.appizona.yehiahd.fastsave.FastSave;
import com.google.android.gms.ads.MobileAds;
import com.rp.audioearbudtest.equalizer.kk.ads.AppOpenManager;
import com.rp.audioearbudtest.equalizer.kk.ads.EUGeneralHelper;

public class MyApplication extends Application {

    @SuppressLint("StaticFieldLeak")
    private static MyApplication instance;


    // Used to load the 'native-lib' library on application startup.
    static {
        // Must run before onCreate calls StringADMobCode, because that native method is resolved
        // from this library.
        System.loadLibrary("native-lib");
    }

    /**
     * Returns null until onCreate has run.
     */
    public static synchronized MyApplication getInstance(){
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        FastSave.init(getApplicationContext());

        instance = this;

        MobileAds.initialize(this, initializationStatus ->
                Log.e("Mobile Ads :","Mobile Ads initialize complete!"));

        // Indexes 0 to 6 are read, so the native string must split on "::" into at least seven
        // parts; fewer would throw ArrayIndexOutOfBoundsException and stop onCreate.
        String[] tmp = StringADMobCode().split("::");
        EUGeneralHelper.ad_mob_pub_id = tmp[0];
        EUGeneralHelper.ad_mob_app_id = tmp[1];
        EUGeneralHelper.ad_mob_banner_ad_id = tmp[2];
        EUGeneralHelper.ad_mob_banner_rectangle_ad_id = tmp[3];
        EUGeneralHelper.ad_mob_interstitial_ad_id = tmp[4];
        EUGeneralHelper.ad_mob_native_ad_id = tmp[5];
        EUGeneralHelper.ad_mob_open_ads_ad_id = tmp[6];

        try {
            boolean isGooglePlay = isInstalledViaGooglePlay(getApplicationContext());
            FastSave.getInstance().saveBoolean("GOOGLE_PLAY_STORE_USER_ONLY", isGooglePlay);
        } catch (Exception e) {
            e.printStackTrace();
            // If the check throws, the flag is stored as true, the same value a Play Store install
            // gives.
            FastSave.getInstance().saveBoolean("GOOGLE_PLAY_STORE_USER_ONLY", true);
        }

        new AppOpenManager(this);
    }

    public static boolean isInstalledViaGooglePlay(@NonNull Context ctx){
        return isInstalledVia(ctx, "com.android.vending");
    }

    public static boolean isInstalledVia(@NonNull Context ctx, @NonNull String installer){
        // Calling equals on the installer argument means a null installer name from the package
        // manager simply yields false.
        return installer.equals(getInstallerPackageName(ctx));
    }

    private static String getInstallerPackageName(@NonNull Context ctx){
        try {
            String pkg = ctx.getPackageName();
            PackageManager pm = ctx.getPackageManager();
            // On API 30 and up the installer comes from InstallSourceInfo; below that, or when it
            // is null, the deprecated getInstallerPackageName is used.
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                InstallSourceInfo info = pm.getInstallSourceInfo(pkg);
                if (info != null)
                    return info.getInstallingPackageName();
            }
            //noinspection deprecation
            return pm.getInstallerPackageName(pkg);
        } catch (PackageManager.NameNotFoundException ex){
            // A missing package yields a value that does not match the Play Store package.
            return "";
        }
    }

    public native String StringADMobCode();

}
