/*
 * Robolectric tests of the ad and consent paths. They cover the consent dialog at launch, and
 * which screens show banner or native ad areas under each combination of store flags and
 * connectivity. They also cover the feedback email, the online check, how each consent status maps
 * to the saved flags, the install-source flag, and the md5 helper. FastSave values carry across
 * the steps of one test, so each test sets the flags it depends on. Native ad loads fail in this
 * host, so the failures are counted through the log tag the home card writes.
 */
package com.rp.audioearbudtest.equalizer.kk;

import static com.rp.audioearbudtest.equalizer.kk.HomeTest.idle;
import static com.rp.audioearbudtest.equalizer.kk.HomeTest.saved;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RatingBar;

import com.appizona.yehiahd.fastsave.FastSave;
import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;
import com.google.android.gms.ads.AdView;
import com.rp.audioearbudtest.equalizer.kk.activity.EqualizerActivity;
import com.rp.audioearbudtest.equalizer.kk.activity.HeadPhoneActivity;
import com.rp.audioearbudtest.equalizer.kk.activity.MainActivity;
import com.rp.audioearbudtest.equalizer.kk.activity.StartActivity;
import com.rp.audioearbudtest.equalizer.kk.ads.EUGeneralClass;
import com.rp.audioearbudtest.equalizer.kk.ads.InfoActivity;
import com.rp.audioearbudtest.equalizer.kk.ratingdialog.DialogManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkCapabilities;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AdsConsentTest {
    /**
     * Application that Robolectric builds from the manifest for each test.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Connectivity manager whose shadow lets tests drop the active network or change its
     * transports.
     */
    private final ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);

    @Before
    public void reset() {
        // Gives the screens' shared static player a new instance before every test.
        MainActivity.mp = new MediaPlayer();
    }

    private static void save(String key, boolean value) { FastSave.getInstance().saveBoolean(key, value); }

    /** The home card logs each failed native ad load before hiding itself. */
    private static int nativeAdFailures() { return ShadowLog.getLogsForTag("Unified Native:").size(); }

    /**
     * Collects every view, at any depth, that has either ad container id. The assertions treat
     * ad_layout as a banner holder and card_ads as the home screen's native card.
     */
    private static void adAreas(View v, List<View> out) {
        if (v.getId() == R.id.ad_layout || v.getId() == R.id.card_ads) out.add(v);
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) adAreas(((ViewGroup) v).getChildAt(i), out);
    }

    /**
     * Launch with an in-EEA answer. The consent dialog must ignore Back and close only through its
     * continue row, which stores a personalized choice. A later home screen must not raise a
     * second dialog. With the Play Store flag set, that screen's native card tries one load and
     * hides after it fails.
     */
    @Test
    public void eeaUserWithoutConsentMustChooseThenScreensLoadAds() throws Exception {
        AppLauncher.launch();
        // In this host the lookup answers in-EEA-or-unknown, so the splash stores true.
        assertTrue(saved("EEA_USER"));
        Dialog d = ShadowDialog.getLatestDialog();
        d.onBackPressed();
        assertTrue(d.isShowing());
        d.findViewById(R.id.eu_dialog_rel_continue).performClick();
        assertFalse(d.isShowing());
        assertTrue(saved("ADS_CONSENT_SET"));
        assertFalse(saved("SHOW_NON_PERSONALIZE_ADS"));

        // Set only after launch, so only the second home screen may request a native ad.
        save("GOOGLE_PLAY_STORE_USER_ONLY", true);
        View card = Robolectric.buildActivity(StartActivity.class).setup().get().findViewById(R.id.card_ads);
        // The same dialog object means the second home screen didn't ask for consent again.
        assertSame(d, ShadowDialog.getLatestDialog());
        assertEquals(1, nativeAdFailures());
        assertEquals(View.GONE, card.getVisibility());
    }

    /**
     * Four cases, one per value of off: 0 allows ads, 1 removes ads, 2 drops the network, and 3 is
     * not from the Play Store. Only case 0 shows banners, each holding one AdView, on every screen
     * except StartActivity, whose native card must hide after a failed load. Back must then finish
     * every screen other than StartActivity.
     */
    @Test
    public void adAreasHideWhenAdsRemovedOfflineOrNotFromPlayStoreAndBackLeaves() {
        Class<?>[] screens = {StartActivity.class, MainActivity.class, HeadPhoneActivity.class, EqualizerActivity.class};
        for (int off = 0; off < 4; off++) {
            // Only case 3 clears the store flag. The network dropped in case 2 stays dropped for
            // case 3.
            save("GOOGLE_PLAY_STORE_USER_ONLY", off != 3);
            save("REMOVE_ADS", off == 1);
            if (off == 2) shadowOf(cm).setActiveNetworkInfo(null);
            for (Class<?> screen : screens) {
                ActivityController<? extends Activity> c = Robolectric.buildActivity(screen.asSubclass(Activity.class)).setup();
                Activity a = c.get();
                // MainActivity is checked on all six pager pages; the other screens are checked
                // once.
                for (int page = 0; page < (a instanceof MainActivity ? 6 : 1); page++) {
                    if (a instanceof MainActivity) MainActivity.viewPager.setCurrentItem(page, false);
                    if (!(a instanceof StartActivity)) c.pause().resume();
                    List<View> areas = new ArrayList<>();
                    adAreas(a.getWindow().getDecorView(), areas);
                    assertFalse(areas.isEmpty());
                    for (View area : areas) {
                        boolean banner = off == 0 && !(a instanceof StartActivity);
                        assertEquals(screen + " " + off, banner ? View.VISIBLE : View.GONE, area.getVisibility());
                        if (banner) assertTrue(((ViewGroup) area).getChildCount() == 1 && ((ViewGroup) area).getChildAt(0) instanceof AdView);
                    }
                }
                if (a instanceof StartActivity) {
                    // Expects exactly one failed native load when ads are allowed and none
                    // otherwise. Clearing the log lets the next case count from zero.
                    assertEquals(off == 0 ? 1 : 0, nativeAdFailures());
                    ShadowLog.clear();
                } else {
                    a.onBackPressed();
                    assertTrue(screen + " " + off, a.isFinishing());
                }
            }
        }
    }

    /**
     * A 3.5 rating must reach the dialog's bar, and Send must start a SENDTO intent to the given
     * address with the typed text, then dismiss the dialog.
     */
    @Test
    public void feedbackDialogShowsRatingAndSendsEmail() throws Exception {
        Activity home = AppLauncher.launch();
        DialogManager.showMaterialFeedback(home, 3.5f, "dev@example.com");
        // Runs the pending fragment transaction, so the dialog exists before it is looked up.
        idle();
        Dialog d = ShadowDialog.getLatestDialog();
        assertEquals(3.5f, ((RatingBar) d.findViewById(R.id.feedback_rating_bar)).getRating(), 0);
        ((EditText) d.findViewById(R.id.feedback_et_message)).setText("Loud and clear");
        d.findViewById(R.id.feedback_btn_send).performClick();
        idle();
        Intent mail = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:dev@example.com", mail.getDataString());
        assertEquals("Loud and clear", mail.getStringExtra(Intent.EXTRA_TEXT));
        assertFalse(d.isShowing());
    }

    /**
     * isOnline needs an active network whose capabilities list a known transport. VPN alone fails,
     * adding Wi-Fi passes, and no active network fails.
     */
    @Test
    public void onlineOnlyWithActiveNetworkOfKnownTransport() {
        assertTrue(EUGeneralClass.isOnline(app));
        Network net = cm.getActiveNetwork();
        NetworkCapabilities caps = ShadowNetworkCapabilities.newInstance();
        shadowOf(caps).addTransportType(NetworkCapabilities.TRANSPORT_VPN);
        shadowOf(cm).setNetworkCapabilities(net, caps);
        assertFalse(EUGeneralClass.isOnline(app));
        shadowOf(caps).addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
        shadowOf(cm).setNetworkCapabilities(net, caps);
        assertTrue(EUGeneralClass.isOnline(app));
        shadowOf(cm).setActiveNetworkInfo(null);
        assertFalse(EUGeneralClass.isOnline(app));
    }

    /**
     * Runs every ConsentStatus value. Only UNKNOWN opens a new dialog. Every other status marks
     * consent as set, and only NON_PERSONALIZED turns on non-personalized ads.
     */
    @Test
    public void consentProcessMirrorsStoredStatusAndAsksOnlyWhenUnknown() {
        Activity a = Robolectric.buildActivity(InfoActivity.class).setup().get();
        for (ConsentStatus status : ConsentStatus.values()) {
            // Cleared each round, so an earlier status can't leave ADS_CONSENT_SET behind.
            save("ADS_CONSENT_SET", false);
            Dialog before = ShadowDialog.getLatestDialog();
            ConsentInformation.getInstance(a).setConsentStatus(status);
            EUGeneralClass.DoConsentProcess(a, a);
            idle();
            assertEquals(status.name(), status == ConsentStatus.UNKNOWN, ShadowDialog.getLatestDialog() != before);
            assertEquals(status != ConsentStatus.UNKNOWN, saved("ADS_CONSENT_SET"));
            assertEquals(status == ConsentStatus.NON_PERSONALIZED, saved("SHOW_NON_PERSONALIZE_ADS"));
        }
    }

    /**
     * The flag starts false. After the installer is set to the Play Store package, rerunning the
     * Application's onCreate stores true. Any other installer makes the check false again.
     */
    @Test
    public void playStoreUserOnlyWhenInstalledByVending() {
        assertFalse(saved("GOOGLE_PLAY_STORE_USER_ONLY"));
        assertFalse(MyApplication.isInstalledViaGooglePlay(app));
        shadowOf(app.getPackageManager()).setInstallSourceInfo(app.getPackageName(), "com.android.vending", "com.android.vending");
        app.onCreate();
        assertTrue(saved("GOOGLE_PLAY_STORE_USER_ONLY"));
        shadowOf(app.getPackageManager()).setInstallSourceInfo(app.getPackageName(), "com.example.store", "com.example.store");
        assertFalse(MyApplication.isInstalledViaGooglePlay(app));
    }

    /**
     * Pins two fixed inputs to their expected lowercase hexadecimal digests.
     */
    @Test
    public void md5GivesLowercaseHexWithLeadingZeros() {
        assertEquals("900150983cd24fb0d6963f7d28e17f72", EUGeneralClass.md5("abc"));
        assertEquals("d41d8cd98f00b204e9800998ecf8427e", EUGeneralClass.md5(""));
    }
}
