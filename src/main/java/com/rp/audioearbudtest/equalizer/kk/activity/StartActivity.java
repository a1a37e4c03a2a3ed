/*
 * Home screen that opens the test pager, the headphone test, the equalizer, the info screen and a
 * dialog to buy ad removal. In onCreate the billing client connects and past purchases are
 * queried. Any owned, or bought and acknowledged, remove-ads item saves REMOVE_ADS in FastSave,
 * and the ad logic here and in MainActivity reads that flag. On each resume, stored consent and
 * store flags decide whether a native ad is loaded into the ad card or the card is hidden. Back
 * opens either MyExitView's exit screen with those flags or EUGeneralClass's exit dialog.
 */
package com.rp.audioearbudtest.equalizer.kk.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.databinding.DataBindingUtil;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.appizona.yehiahd.fastsave.FastSave;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.VideoOptions;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdOptions;
import com.google.android.gms.ads.nativead.NativeAdView;
import com.rp.audioearbudtest.equalizer.kk.R;
import com.rp.audioearbudtest.equalizer.kk.ads.EUGeneralClass;
import com.rp.audioearbudtest.equalizer.kk.ads.EUGeneralHelper;
import com.rp.audioearbudtest.equalizer.kk.ads.InfoActivity;
import com.rp.audioearbudtest.equalizer.kk.databinding.ActivityStartBinding;

import java.util.ArrayList;
import java.util.List;

import rb.exit.nativelibrary.MyExitView;

/**
 * New purchase results reach onPurchasesUpdated through setListener(this), and results of
 * queryPurchasesAsync reach onQueryPurchasesResponse.
 */
public class StartActivity extends AppCompatActivity implements PurchasesUpdatedListener, PurchasesResponseListener {

    ActivityStartBinding binding;
    private BillingClient mBillingClient;
    NativeAd ad_mob_native_ad;
    AdRequest native_ad_request;
    /**
     * Set to this in onCreate and passed to ExitDialog on back press.
     */
    public Activity start_activity;


    /**
     * MyExitView is set up with this activity here, and onBackPressed later calls its
     * OpenExitScreen.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        start_activity = this;
        MyExitView.init(this);
        binding = DataBindingUtil.setContentView(this, R.layout.activity_start);

        // setListener(this) routes every result of launchBillingFlow to onPurchasesUpdated.
        mBillingClient = BillingClient.newBuilder(this)
                .enablePendingPurchases()
                .setListener(this)
                .build();

        // Both connection callbacks are empty, so the setup result is not checked before the
        // client is used.
        mBillingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(@NonNull BillingResult billingResult) {

            }

            @Override
            public void onBillingServiceDisconnected() {

            }
        });

        // Runs right after startConnection returns, not from inside onBillingSetupFinished.
        queryPurchases();

        InitView();
    }

    /**
     * Each tile starts its screen on top of this one. The ads icon opens the purchase dialog
     * instead of a screen.
     */
    private void InitView() {
        binding.startTest.setOnClickListener(v -> startActivity(new Intent(StartActivity.this, MainActivity.class)));
        binding.headphoneTest.setOnClickListener(v -> startActivity(new Intent(StartActivity.this, HeadPhoneActivity.class)));
        binding.equiliserRl.setOnClickListener(v -> {
            Intent intent = new Intent(StartActivity.this, EqualizerActivity.class);
            startActivity(intent);
        });
        binding.ivAds.setOnClickListener(view -> ConformPurchaseDialog());
        binding.ivInfo.setOnClickListener(view -> startActivity(new Intent(this, InfoActivity.class)));

    }

    private void queryPurchases() {
        // "inapp" is the in-app product type, and the result arrives in onQueryPurchasesResponse.
        mBillingClient.queryPurchasesAsync("inapp", this);
    }

    @Override
    public void onPurchasesUpdated(BillingResult billingResult, @Nullable List<Purchase> purchases) {
        // On OK each returned purchase is passed to handlePurchase. ITEM_ALREADY_OWNED sets the
        // flag and hides the ad card without an acknowledgment. Any other code, such as a
        // cancelled flow, changes nothing.
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && purchases != null) {
            for (Purchase purchase : purchases) {
                handlePurchase(purchase);
            }
        } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED) {
            FastSave.getInstance().saveBoolean("REMOVE_ADS", true);
            HideViews();
        }
    }

    @Override
    public void onQueryPurchasesResponse(@NonNull BillingResult billingResult, @NonNull List<Purchase> list) {
        if (billingResult != null) {
            if (list != null && !list.isEmpty()) {
                for (Purchase purchase : list) {
                    if (purchase.getSkus().get(0).equals("ad.free_remove.ads")) {
                        FastSave.getInstance().saveBoolean("REMOVE_ADS", true);
                    }
                }
            }
        }
    }

    /**
     * Buy asks billing for details of the single remove-ads product and closes the dialog at once,
     * without waiting for the answer. Cancel only closes it.
     */
    private void ConformPurchaseDialog() {
        final Dialog dialog = new Dialog(this, R.style.TransparentBackground);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_consent_rate);

        Button btn_yes = dialog.findViewById(R.id.dialog_conform_btn_yes);
        Button btn_no = dialog.findViewById(R.id.dialog_conform_btn_no);
        TextView txt_header = dialog.findViewById(R.id.dialog_conform_txt_header);
        TextView txt_message = dialog.findViewById(R.id.dialog_conform_txt_message);
        txt_header.setText(getResources().getString(R.string.confirm_inapp));
        txt_message.setText(getResources().getString(R.string.confirm_inapp_desc));
        btn_yes.setText(getResources().getString(R.string.buy));
        btn_no.setText(getResources().getString(R.string.cancel));

        btn_yes.setOnClickListener(view -> {
            try {
                List<String> productIds = new ArrayList<>();
                productIds.add("ad.free_remove.ads");

                SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
                params.setSkusList(productIds).setType(BillingClient.SkuType.INAPP);

                // The flow starts for each returned detail whose SKU matches. A null list, or one
                // with no match, starts nothing and shows no message. The purchase result arrives
                // in onPurchasesUpdated.
                mBillingClient.querySkuDetailsAsync(params.build(),
                        (billingResult, skuDetailsList) -> {
                            if (skuDetailsList != null) {
                                for (SkuDetails skuDetails : skuDetailsList) {
                                    if ("ad.free_remove.ads".equals(skuDetails.getSku())) {
                                        BillingFlowParams flowParams = BillingFlowParams.newBuilder()
                                                .setSkuDetails(skuDetails)
                                                .build();

                                        mBillingClient.launchBillingFlow(this, flowParams);
                                    }
                                }
                            }
                        });
            } catch (Exception e) {
                // An exception while building or sending the query is printed, and the dialog
                // still closes.
                e.printStackTrace();
            }

            dialog.dismiss();
        });
        btn_no.setOnClickListener(view -> {
            dialog.dismiss();
        });
        dialog.show();
    }


    @Override
    public void onResume() {
        super.onResume();
        // Checked on every resume, so a purchase saved since the last visit hides the ad card.
        AdMobConsent();
    }

    /**
     * REMOVE_ADS or no network hides the card. EEA users with no stored consent go to the consent
     * process, which leaves the card as it is. Everyone else goes to AdsProcess.
     */
    private void AdMobConsent() {
        boolean remove_ads = FastSave.getInstance().getBoolean("REMOVE_ADS", false);
        if (!remove_ads) {
            if (EUGeneralClass.isOnline(this)) {
                boolean isEEA = FastSave.getInstance().getBoolean("EEA_USER", false);
                if (isEEA) {
                    boolean isConsetSet = FastSave.getInstance().getBoolean("ADS_CONSENT_SET", false);
                    if (isConsetSet) {
                        AdsProcess();
                    } else {
                        EUGeneralClass.DoConsentProcess(this, this);
                    }
                } else {
                    AdsProcess();
                }
            } else {
                HideViews();
            }
        } else {
            HideViews();
        }
    }

    //check ads conditions before load ads
    private void AdsProcess() {
        // Defaults to false here, so the native ad loads only when the store flag was saved as
        // true; otherwise the card is hidden.
        boolean is_google_play_store_user = FastSave.getInstance().getBoolean("GOOGLE_PLAY_STORE_USER_ONLY", false);
        if (is_google_play_store_user) {
            LoadAdMobNativeAd();
        } else {
            HideViews();
        }
    }

    /**
     * Hides both the card and the ad container. Every no-ad path and each successful purchase use
     * this.
     */
    private void HideViews() {
        binding.cardAds.setVisibility(View.GONE);
        binding.relNativeAd.setVisibility(View.GONE);
    }

    /**
     * Load AdMob Native Ad
     */
    @SuppressLint("InflateParams")
    private void LoadAdMobNativeAd() {
        // The card is made visible before the request, so it shows while loading. A failed load
        // hides it again.
        binding.cardAds.setVisibility(View.VISIBLE);
        binding.relNativeAd.setVisibility(View.VISIBLE);

        AdLoader.Builder builder = new AdLoader.Builder(this, EUGeneralHelper.ad_mob_native_ad_id);
        // Each loaded ad replaces whatever is in the container, so repeated resumes do not stack
        // ad views.
        builder.forNativeAd(
                unifiedNativeAd -> {
                    NativeAdView ad_view = (NativeAdView) getLayoutInflater().inflate(R.layout.layout_native_ad, null);
                    PopulateAdMobNativeAdView(unifiedNativeAd, ad_view);
                    binding.relNativeAd.removeAllViews();
                    binding.relNativeAd.addView(ad_view);
                });

        // Video assets in the native ad start muted.
        VideoOptions videoOptions = new VideoOptions.Builder().setStartMuted(true).build();
        NativeAdOptions adOptions = new NativeAdOptions.Builder().setVideoOptions(videoOptions).build();
        builder.withNativeAdOptions(adOptions);

        AdLoader adLoader = builder.withAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                super.onAdFailedToLoad(loadAdError);
                binding.cardAds.setVisibility(View.GONE);
                binding.relNativeAd.setVisibility(View.GONE);
                Log.e("Unified Native:", "Failed to load native ad! " + loadAdError.getMessage());
            }
        }).build();

        Bundle extras = new Bundle();
        extras.putString("npa", "1");//pass 1 for Non-Personalized Ads
        // Same consent rule as the interstitial in MainActivity. The extras are attached only when
        // non-personalized ads were stored.
        boolean isNonPersonalizedAds = FastSave.getInstance().getBoolean("SHOW_NON_PERSONALIZE_ADS", false);

        if (isNonPersonalizedAds) {
            native_ad_request = new AdRequest.Builder()
                    .addNetworkExtrasBundle(AdMobAdapter.class, extras)
                    .build();
        } else {
            native_ad_request = new AdRequest.Builder()
                    .build();
        }

        adLoader.loadAd(native_ad_request);
    }

    /**
     * Keeps the ad in a field so that onPause and onDestroy can destroy it. Each asset view is
     * registered with the NativeAdView, then filled, and optional assets that are null are hidden.
     * The casts below need the layout to supply a TextView, Button, ImageView and RatingBar for
     * these ids.
     */
    private void PopulateAdMobNativeAdView(NativeAd nativeAd, NativeAdView adView) {
        ad_mob_native_ad = nativeAd;

        View ad_icon = adView.findViewById(R.id.ad_app_icon);
        View ad_headline = adView.findViewById(R.id.ad_headline);
        View ad_body = adView.findViewById(R.id.ad_body);
        View ad_stars = adView.findViewById(R.id.ad_stars);
        View ad_price = adView.findViewById(R.id.ad_price);
        View ad_store = adView.findViewById(R.id.ad_store);
        View ad_advertiser = adView.findViewById(R.id.ad_advertiser);
        View ad_call_to_action = adView.findViewById(R.id.ad_call_to_action);

        adView.setIconView(ad_icon);
        adView.setHeadlineView(ad_headline);
        adView.setBodyView(ad_body);
        adView.setStarRatingView(ad_stars);
        adView.setPriceView(ad_price);
        adView.setStoreView(ad_store);
        adView.setAdvertiserView(ad_advertiser);
        adView.setCallToActionView(ad_call_to_action);
        // The media view is registered here but never filled by hand; setNativeAd fills it at the
        // end.
        adView.setMediaView(adView.findViewById(R.id.ad_media));


        ((TextView) ad_headline).setText(nativeAd.getHeadline());
        ((TextView) ad_body).setText(nativeAd.getBody());
        ((Button) ad_call_to_action).setText(nativeAd.getCallToAction());

        if (nativeAd.getIcon() == null) {
            ad_icon.setVisibility(View.GONE);
        } else {
            ((ImageView) ad_icon).setImageDrawable(
                    nativeAd.getIcon().getDrawable());
            ad_icon.setVisibility(View.VISIBLE);
        }

        if (nativeAd.getPrice() == null) {
            ad_price.setVisibility(View.INVISIBLE);
        } else {
            ad_price.setVisibility(View.VISIBLE);
            ((TextView) ad_price).setText(nativeAd.getPrice());
        }

        if (nativeAd.getStore() == null) {
            ad_store.setVisibility(View.INVISIBLE);
        } else {
            ad_store.setVisibility(View.VISIBLE);
            ((TextView) ad_store).setText(nativeAd.getStore());
        }

        if (nativeAd.getStarRating() == null) {
            ad_stars.setVisibility(View.INVISIBLE);
        } else {
            ((RatingBar) ad_stars).setRating(nativeAd.getStarRating().floatValue());
            ad_stars.setVisibility(View.VISIBLE);
        }

        if (nativeAd.getAdvertiser() == null) {
            ad_advertiser.setVisibility(View.INVISIBLE);
        } else {
            ((TextView) ad_advertiser).setText(nativeAd.getAdvertiser());
            ad_advertiser.setVisibility(View.VISIBLE);
        }
        // These final settings override the null checks above. For example, an ad with a price
        // first has its price view made visible, then hidden here. An ad with no star rating gets
        // its stars view hidden, then shown again here.
        ad_body.setVisibility(View.GONE);
        ad_stars.setVisibility(View.VISIBLE);
        ad_advertiser.setVisibility(View.VISIBLE);
        ad_store.setVisibility(View.GONE);
        ad_price.setVisibility(View.GONE);
        // Called last, after every asset view is registered and filled.
        adView.setNativeAd(nativeAd);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the last ad that was shown, if any.
        if (ad_mob_native_ad != null) {
            ad_mob_native_ad.destroy();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Runs on every pause. The field keeps the destroyed ad until the next resume loads a new
        // one through AdMobConsent.
        if (ad_mob_native_ad != null) {
            ad_mob_native_ad.destroy();
        }
    }

    /**
     * Only purchases in the PURCHASED state are handled, so pending ones are skipped. An
     * unacknowledged purchase is acknowledged, and on OK the flag is set for it without checking
     * its SKU. An already acknowledged purchase sets the flag only when its first SKU is the
     * remove-ads product.
     */
    private void handlePurchase(Purchase purchase) {
        if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {

            AcknowledgePurchaseResponseListener acknowledgePurchaseResponseListener = billingResult -> {
                // Logs the response code and debug message of each acknowledgment.
                Log.e("result", billingResult.getResponseCode() + "::" + billingResult.getDebugMessage());
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    FastSave.getInstance().saveBoolean("REMOVE_ADS", true);
                    HideViews();
                }
            };

            if (!purchase.isAcknowledged()) {
                AcknowledgePurchaseParams acknowledgePurchaseParams =
                        AcknowledgePurchaseParams.newBuilder()
                                .setPurchaseToken(purchase.getPurchaseToken())
                                .build();
                mBillingClient.acknowledgePurchase(acknowledgePurchaseParams,
                        acknowledgePurchaseResponseListener);
            } else if (purchase.getSkus().get(0).equals("ad.free_remove.ads")) {
                FastSave.getInstance().saveBoolean("REMOVE_ADS", true);
                HideViews();
            }
        }
    }

    /**
     * Does not call super, so closing is left to the exit screen or dialog. The exit screen with a
     * native ad is used only when ads are not removed, the device is online and the store flag is
     * true. On that path remove_ads is always false.
     */
    @Override
    public void onBackPressed() {
        // Exit Dialog
        boolean remove_ads = FastSave.getInstance().getBoolean("REMOVE_ADS", false);
        if (!remove_ads) {
            if (EUGeneralClass.isOnline(this)) {
                boolean is_google_play_store_user = FastSave.getInstance().getBoolean("GOOGLE_PLAY_STORE_USER_ONLY", false);
                if (is_google_play_store_user) {
                    boolean isEEA = FastSave.getInstance().getBoolean("EEA_USER", false);
                    boolean isConsetSet = FastSave.getInstance().getBoolean("ADS_CONSENT_SET", false);
                    boolean isNonPersonalizedAds = FastSave.getInstance().getBoolean("SHOW_NON_PERSONALIZE_ADS", false);
                    MyExitView.OpenExitScreen(remove_ads, isEEA, isConsetSet, isNonPersonalizedAds, EUGeneralHelper.ad_mob_native_ad_id);
                } else {
                    // Users who are not store users, are offline or have removed ads all get the
                    // same exit dialog.
                    EUGeneralClass.ExitDialog(this, start_activity);
                }
            } else {
                EUGeneralClass.ExitDialog(this, start_activity);
            }
        } else {
            EUGeneralClass.ExitDialog(this, start_activity);
        }
    }

}
