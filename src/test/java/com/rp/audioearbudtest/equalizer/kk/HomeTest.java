/*
 * Covers the home screen's remove-ads purchase, the info screen's rate, share and consent actions,
 * and the exit flow on back. Results are read from FastSave booleans, from the latest dialog shown
 * and from the activities' started intents. A hand-written BillingClient is placed into the home
 * activity by reflection. It records the product query and never answers it, so the purchase
 * outcomes are fed in by calling onPurchasesUpdated directly with Purchase objects built from
 * JSON.
 */
package com.rp.audioearbudtest.equalizer.kk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import com.android.billingclient.api.*;
import com.appizona.yehiahd.fastsave.FastSave;
import com.rp.audioearbudtest.equalizer.kk.activity.StartActivity;
import com.rp.audioearbudtest.equalizer.kk.ads.InfoActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {
    /**
     * Store listing address the rate intent must open and the share text must end with.
     */
    static final String STORE = "https://play.google.com/store/apps/details?id=com.rp.audioearbudtest.equalizer.kk";

    /**
     * Reads a FastSave flag, taking false when the flag was never written.
     */
    static boolean saved(String key) { return FastSave.getInstance().getBoolean(key, false); }

    static String text(Dialog d, int id) { return ((TextView) d.findViewById(id)).getText().toString(); }

    static void idle() { shadowOf(Looper.getMainLooper()).idle(); }

    /** Records what the app asks the billing library; answers nothing, as no store is here. */
    static class Billing extends BillingClient {
        /**
         * The query parameters from the last querySkuDetailsAsync call, left null until the app
         * asks.
         */
        SkuDetailsParams asked;
        public void querySkuDetailsAsync(SkuDetailsParams p, SkuDetailsResponseListener l) { asked = p; }
        /**
         * Reports a state of 0 and not ready, and every other call does nothing or returns null,
         * so no listener is ever called back.
         */
        public int getConnectionState() { return 0; }
        public BillingResult isFeatureSupported(String s) { return null; }
        public BillingResult launchBillingFlow(Activity a, BillingFlowParams p) { return null; }
        public BillingResult showInAppMessages(Activity a, InAppMessageParams p, InAppMessageResponseListener l) { return null; }
        public void acknowledgePurchase(AcknowledgePurchaseParams p, AcknowledgePurchaseResponseListener l) { }
        public void consumeAsync(ConsumeParams p, ConsumeResponseListener l) { }
        public void endConnection() { }
        public void launchPriceChangeConfirmationFlow(Activity a, PriceChangeFlowParams p, PriceChangeConfirmationListener l) { }
        public void queryProductDetailsAsync(QueryProductDetailsParams p, ProductDetailsResponseListener l) { }
        public void queryPurchaseHistoryAsync(QueryPurchaseHistoryParams p, PurchaseHistoryResponseListener l) { }
        public void queryPurchaseHistoryAsync(String s, PurchaseHistoryResponseListener l) { }
        public void queryPurchasesAsync(QueryPurchasesParams p, PurchasesResponseListener l) { }
        public void queryPurchasesAsync(String s, PurchasesResponseListener l) { }
        public void startConnection(BillingClientStateListener l) { }
        public boolean isReady() { return false; }
    }

    /**
     * Builds a one-item purchase list for the remove-ads product from JSON, with the given
     * purchase state and acknowledged flag; the signature is not checked by these tests.
     */
    static List<Purchase> purchase(int state, boolean acknowledged) throws Exception {
        return Collections.singletonList(new Purchase("{\"productId\":\"ad.free_remove.ads\",\"productIds\":[\"ad.free_remove.ads\"],"
                + "\"purchaseState\":" + state + ",\"acknowledged\":" + acknowledged + ",\"purchaseToken\":\"tok\"}", "sig"));
    }

    static BillingResult result(int code) { return BillingResult.newBuilder().setResponseCode(code).build(); }

    @Test
    public void removeAdsAsksBillingStaysUnpaidAndOnlyAnAcknowledgedPurchaseRemovesAds() throws Exception {
        StartActivity home = (StartActivity) AppLauncher.launch();
        Billing billing = new Billing();
        // The stub replaces the activity's billing client before the click, so the Buy action's
        // query reaches it.
        ReflectionHelpers.setField(home, "mBillingClient", billing);
        home.findViewById(R.id.iv_ads).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        assertEquals("Remove ads", text(d, R.id.dialog_conform_txt_header));
        assertEquals(home.getString(R.string.confirm_inapp_desc), text(d, R.id.dialog_conform_txt_message));
        assertEquals("Cancel", text(d, R.id.dialog_conform_btn_no));
        assertEquals("Buy", text(d, R.id.dialog_conform_btn_yes));
        d.findViewById(R.id.dialog_conform_btn_yes).performClick();
        idle();
        // Buy asks for exactly the remove-ads product as an in-app item and closes the dialog;
        // with no answer from billing, the flag stays false.
        assertEquals(Collections.singletonList("ad.free_remove.ads"), billing.asked.getSkusList());
        assertEquals("inapp", billing.asked.getSkuType());
        assertFalse(d.isShowing());
        assertFalse(saved("REMOVE_ADS"));
        home.findViewById(R.id.iv_ads).performClick();
        // Cancel only closes the confirmation dialog.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_conform_btn_no).performClick();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        View card = home.findViewById(R.id.card_ads);
        // The ads card is forced visible so the test can see whether a purchase hides it.
        card.setVisibility(View.VISIBLE);
        // Three rejected updates: a cancelled response, a purchase with a non-zero state, and an
        // OK response whose purchase is not acknowledged. None of them sets the flag or hides the
        // card.
        home.onPurchasesUpdated(result(BillingClient.BillingResponseCode.USER_CANCELED), purchase(0, true));
        home.onPurchasesUpdated(result(BillingClient.BillingResponseCode.OK), purchase(4, true));
        home.onPurchasesUpdated(result(BillingClient.BillingResponseCode.OK), purchase(0, false));
        assertFalse(saved("REMOVE_ADS"));
        assertEquals(View.VISIBLE, card.getVisibility());
        // Only an OK response with state 0 and an acknowledged purchase sets REMOVE_ADS and hides
        // the card.
        home.onPurchasesUpdated(result(BillingClient.BillingResponseCode.OK), purchase(0, true));
        assertTrue(saved("REMOVE_ADS"));
        assertEquals(View.GONE, card.getVisibility());
    }

    @Test
    public void infoRatesSharesAndReopensConsent() throws Exception {
        Activity home = AppLauncher.launch();
        home.findViewById(R.id.iv_info).performClick();
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(InfoActivity.class.getName(), intent.getComponent().getClassName());
        Activity info = Robolectric.buildActivity(InfoActivity.class, intent).setup().get();

        info.findViewById(R.id.info_rel_rate).performClick();
        Dialog rate = ShadowDialog.getLatestDialog();
        assertEquals(info.getString(R.string.rate_app), text(rate, R.id.dialog_conform_txt_header));
        assertEquals("Rate us", text(rate, R.id.dialog_conform_btn_yes));
        // "Rate us" opens the store listing through a VIEW intent and closes the dialog.
        rate.findViewById(R.id.dialog_conform_btn_yes).performClick();
        Intent store = shadowOf(info).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals(STORE, store.getDataString());
        assertFalse(rate.isShowing());

        info.findViewById(R.id.info_rel_share).performClick();
        Intent chooser = shadowOf(info).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // Sharing goes through a chooser that wraps a SEND intent carrying the app name, " :", a
        // newline and the store address.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(info.getString(R.string.app_name) + " :\n" + STORE, send.getStringExtra(Intent.EXTRA_TEXT));

        Settings.Secure.putString(info.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
        info.findViewById(R.id.info_rel_consent).performClick();
        idle();
        Dialog consent = ShadowDialog.getLatestDialog();
        assertTrue(consent.isShowing());
        // Back on the consent dialog just closes it, without setting any flag.
        consent.onBackPressed();
        assertFalse(consent.isShowing());
        info.findViewById(R.id.info_rel_consent).performClick();
        idle();
        // Picking this option stores both that consent was given and that non-personalized ads
        // should be shown.
        ShadowDialog.getLatestDialog().findViewById(R.id.eu_dialog_rel_irrelevant).performClick();
        assertTrue(saved("ADS_CONSENT_SET"));
        assertTrue(saved("SHOW_NON_PERSONALIZE_ADS"));
    }

    @Test
    public void backOnHomeAsksBeforeExitAndShowsExitScreenToOnlinePlayStoreUser() throws Exception {
        Activity home = AppLauncher.launch();
        home.onBackPressed();
        Dialog d = ShadowDialog.getLatestDialog();
        assertEquals("Exit", text(d, R.id.dialog_conform_txt_header));
        assertEquals(home.getString(R.string.exit_desc), text(d, R.id.dialog_conform_txt_message));
        // The first back shows an Exit confirmation; "no" closes it and leaves the home screen
        // running.
        d.findViewById(R.id.dialog_conform_btn_no).performClick();
        assertFalse(d.isShowing());
        assertFalse(home.isFinishing());

        // With this flag set and a network present, back shows the exit screen as an AlertDialog
        // instead.
        FastSave.getInstance().saveBoolean("GOOGLE_PLAY_STORE_USER_ONLY", true);
        home.onBackPressed();
        AlertDialog exitScreen = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(exitScreen.isShowing());
        exitScreen.dismiss();

        // With no active network, back opens no new AlertDialog and falls back to the confirmation
        // dialog; "yes" there finishes the home screen.
        shadowOf((ConnectivityManager) home.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        home.onBackPressed();
        assertEquals(exitScreen, ShadowAlertDialog.getLatestAlertDialog());
        d = ShadowDialog.getLatestDialog();
        d.findViewById(R.id.dialog_conform_btn_yes).performClick();
        assertFalse(d.isShowing());
        assertTrue(home.isFinishing());
    }
}
