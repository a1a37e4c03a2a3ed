package zz_stubsb;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import com.google.android.gms.ads.*;
import com.google.android.gms.ads.interstitial.*;
import com.google.android.gms.ads.appopen.AppOpenAd;

@RunWith(RobolectricTestRunner.class)
public class StubsbTmp3Test {
    @Test
    public void ads() {
        String[] got = new String[4];
        MobileAds.initialize(RuntimeEnvironment.getApplication(), s -> got[0] = "init");
        InterstitialAd.load(RuntimeEnvironment.getApplication(), "x", new AdRequest.Builder().build(), new InterstitialAdLoadCallback() {
            @Override public void onAdFailedToLoad(LoadAdError e) { got[1] = e.getMessage(); }
        });
        AppOpenAd.load(RuntimeEnvironment.getApplication(), "x", new AdRequest.Builder().build(), new AppOpenAd.AppOpenAdLoadCallback() {
            @Override public void onAdFailedToLoad(LoadAdError e) { got[2] = e.getMessage(); }
        });
        new AdLoader.Builder(RuntimeEnvironment.getApplication(), "x").withAdListener(new AdListener() {
            @Override public void onAdFailedToLoad(LoadAdError e) { got[3] = e.getMessage(); }
        }).build().loadAd(new AdRequest.Builder().build());
        assertNull(got[0]);
        shadowOf(Looper.getMainLooper()).idle();
        assertArrayEquals(new String[]{"init", "no ad server here", "no ad server here", "no ad server here"}, got);
    }
}
