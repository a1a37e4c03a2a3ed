/*
 * Static helpers for ad consent, rating, sharing, connectivity checks, toasts and custom dialogs.
 * The consent path starts in DoConsentProcess or DoConsentProcessSetting. Each asks the consent
 * SDK for the user's status and, when the request is located in the EEA or its location is
 * unknown, either records that status or opens ShowAdMobConsentDialog so the user can choose.
 * Every choice is stored in two places: in ConsentInformation and as three FastSave booleans
 * (REMOVE_ADS, SHOW_NON_PERSONALIZE_ADS, ADS_CONSENT_SET). A static Context and a static loading
 * Dialog are shared by the methods that assign them. All the dialogs use custom layouts with a
 * transparent style and no title bar.
 */
package com.rp.audioearbudtest.equalizer.kk.ads;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Process;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.appizona.yehiahd.fastsave.FastSave;
import com.google.ads.consent.ConsentInfoUpdateListener;
import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;
import com.rp.audioearbudtest.equalizer.kk.R;
import com.valdesekamdem.library.mdtoast.MDToast;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class EUGeneralClass {

    private static final String TAG = "EUGeneralClass: ";
    public static boolean is_online;
    /**
     * Shared by every static method that assigns it. The constructor, RateApp and ShareApp each
     * overwrite it, so it holds whichever Context was passed last.
     */
    private static Context mContext;
    /**
     * Holds only the most recent dialog created by LoadingDialog; DismissLoadingDialog can reach
     * no earlier one.
     */
    private static Dialog loading_dialog;

    public EUGeneralClass(Context context) {
        mContext = context;
    }

    /**
     * Builds the store listing link from this app's package name, then opens the rate dialog. Any
     * exception, such as a missing string resource, is printed and the dialog is not shown.
     */
    public static void RateApp(Context mContext) {
        try {
            EUGeneralClass.mContext = mContext;
            String app_store_link = "https://play.google.com/store/apps/details?id=" + EUGeneralClass.mContext.getPackageName();

            String alert_title = EUGeneralClass.mContext.getResources().getString(R.string.rate_app);
            String alert_desc = EUGeneralClass.mContext.getResources().getString(R.string.rate_app_desc);

            ConformRateDialog(EUGeneralClass.mContext, app_store_link, alert_title, alert_desc);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shares the app name and store link through the system chooser. For an app named X the
     * subject is "X :" and the text is "X :" followed by a newline and the link.
     */
    public static void ShareApp(Context mContext) {
        try {
            EUGeneralClass.mContext = mContext;
            String shareBody = EUGeneralClass.mContext.getResources().getString(R.string.app_name) + " :";
            String shareSub = "https://play.google.com/store/apps/details?id=" + EUGeneralClass.mContext.getPackageName();

            Intent sharingIntent = new Intent(Intent.ACTION_SEND);
            sharingIntent.setType("text/plain");
            sharingIntent.putExtra(Intent.EXTRA_SUBJECT, shareBody);
            sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody + "\n" + shareSub);
            // Wrapping the intent in a chooser makes the user pick a target app each time. If no
            // target exists, the exception is caught below and only printed.
            EUGeneralClass.mContext.startActivity(Intent.createChooser(sharingIntent, "Share via"));

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * On API 23 (M) and above, it checks the transports of the active network's capabilities.
     * Below that, it uses the older NetworkInfo connected flag. It returns false when there is no
     * active network or no capabilities, and true only for Wi-Fi, cellular, Ethernet or Bluetooth
     * transports.
     */
    public static Boolean isOnline(Context mContext) {
        ConnectivityManager connMgr =
                (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Network network = connMgr.getActiveNetwork();
            // getActiveNetwork returns null when the device has no default network, so the method
            // reports offline without querying capabilities.
            if (network == null) return false;
            NetworkCapabilities actNw = connMgr.getNetworkCapabilities(network);
            if (actNw == null) return false;

            return actNw.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) ||
                    actNw.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) ||
                    actNw.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET) ||
                    actNw.hasTransport(NetworkCapabilities.TRANSPORT_BLUETOOTH);
        } else {
            NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
            return networkInfo != null && networkInfo.isConnected();
        }
    }

    public static void ShowSuccessToast(Context context, String msg) {
        MDToast.makeText(context, msg, MDToast.LENGTH_SHORT, MDToast.TYPE_SUCCESS).show();
    }

    public static void ShowInfoToast(Context context, String msg) {
        MDToast.makeText(context, msg, MDToast.LENGTH_SHORT, MDToast.TYPE_INFO).show();
    }

    public static void ShowWarningToast(Context context, String msg) {
        MDToast.makeText(context, msg, MDToast.LENGTH_SHORT, MDToast.TYPE_WARNING).show();
    }

    public static void ShowErrorToast(Context context, String msg) {
        MDToast.makeText(context, msg, MDToast.LENGTH_SHORT, MDToast.TYPE_ERROR).show();
    }

    /**
     * Shows a two-button dialog that opens url with ACTION_VIEW. The dialog_consent_rate layout is
     * reused here and by ExitDialog; only the texts differ.
     */
    public static void ConformRateDialog(Context mContext, String url, String title, String desc) {
        final Dialog dialog_exit = new Dialog(mContext, R.style.TransparentBackground);
        dialog_exit.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog_exit.setContentView(R.layout.dialog_consent_rate);

        TextView dialog_conform_txt_header, dialog_conform_txt_message;
        Button dialog_conform_btn_yes, dialog_conform_btn_no;

        dialog_conform_btn_yes = dialog_exit.findViewById(R.id.dialog_conform_btn_yes);
        dialog_conform_btn_no = dialog_exit.findViewById(R.id.dialog_conform_btn_no);

        dialog_conform_txt_header = dialog_exit.findViewById(R.id.dialog_conform_txt_header);
        dialog_conform_txt_message = dialog_exit.findViewById(R.id.dialog_conform_txt_message);

        dialog_conform_txt_header.setText(title);
        dialog_conform_txt_message.setText(desc);

        dialog_conform_btn_yes.setText(mContext.getResources().getString(R.string.rate_us));
        dialog_conform_btn_no.setText(mContext.getResources().getString(R.string.cancel));

        dialog_conform_btn_yes.setOnClickListener(v -> {
            try {
                Uri uri = Uri.parse(url);
                // When no installed app can handle the link, the ActivityNotFoundException is
                // caught and the open-ad flag stays unchanged. The dialog is still dismissed after
                // the try block.
                mContext.startActivity(new Intent(Intent.ACTION_VIEW, uri));
                //Prevent Open App Ads on Redirection Page
                EUGeneralHelper.is_show_open_ad = false;
            } catch (ActivityNotFoundException e) {
                e.printStackTrace();
            }
            dialog_exit.dismiss();
        });

        dialog_conform_btn_no.setOnClickListener(v -> dialog_exit.dismiss());
        dialog_exit.show();
    }

    /**
     * Confirms leaving the app. The positive button dismisses the dialog first and then calls
     * FinishApp, so the dialog is closed before its activity finishes.
     */
    public static void ExitDialog(Context mContext, Activity mActivity) {
        final Dialog dialog_exit = new Dialog(mContext, R.style.TransparentBackground);
        dialog_exit.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog_exit.setContentView(R.layout.dialog_consent_rate);

        TextView dialog_conform_txt_header, dialog_conform_txt_message;
        Button dialog_conform_btn_yes, dialog_conform_btn_no;

        dialog_conform_btn_yes = dialog_exit.findViewById(R.id.dialog_conform_btn_yes);
        dialog_conform_btn_no = dialog_exit.findViewById(R.id.dialog_conform_btn_no);

        dialog_conform_txt_header = dialog_exit.findViewById(R.id.dialog_conform_txt_header);
        dialog_conform_txt_message = dialog_exit.findViewById(R.id.dialog_conform_txt_message);

        String title = mContext.getResources().getString(R.string.exit);
        String description = mContext.getResources().getString(R.string.exit_desc);

        dialog_conform_txt_header.setText(title);
        dialog_conform_txt_message.setText(description);

        dialog_conform_btn_yes.setText(mContext.getResources().getString(R.string.exit));
        dialog_conform_btn_no.setText(mContext.getResources().getString(R.string.cancel));

        dialog_conform_btn_yes.setOnClickListener(v -> {
            dialog_exit.dismiss();
            FinishApp(mActivity);
        });

        dialog_conform_btn_no.setOnClickListener(v -> dialog_exit.dismiss());
        dialog_exit.show();
    }

    /**
     * First-run consent check. For EEA or unknown-location requests, a stored PERSONALIZED or
     * NON_PERSONALIZED status is written to ConsentInformation and to the FastSave flags without
     * showing UI. UNKNOWN opens the consent dialog as non-cancelable, so the user must pick an
     * option. Outside the EEA nothing is stored, and failures are only logged.
     */
    public static void DoConsentProcess(Context mContext, Activity mActivity) {
        ConsentInformation consentInformation = ConsentInformation.getInstance(mContext);
        // The consent SDK expects an array of publisher IDs; here it holds the single ID taken
        // from EUGeneralHelper.
        String[] publisherIds = {EUGeneralHelper.ad_mob_pub_id};
        consentInformation.requestConsentInfoUpdate(publisherIds, new ConsentInfoUpdateListener() {
            @Override
            public void onConsentInfoUpdated(ConsentStatus consentStatus) {
                // User's consent status successfully updated.
                boolean inEEA = ConsentInformation.getInstance(mContext).isRequestLocationInEeaOrUnknown();
                if (inEEA) {
                    Log.e(TAG, "User is from EEA!");
                    if (consentStatus == ConsentStatus.PERSONALIZED) {
                        Log.e(TAG, "User approve PERSONALIZED Ads!");
                        ConsentInformation.getInstance(mContext).setConsentStatus(ConsentStatus.PERSONALIZED);
                        // All three keys are written on every branch that records a choice. For
                        // example, PERSONALIZED gives REMOVE_ADS=false,
                        // SHOW_NON_PERSONALIZE_ADS=false and ADS_CONSENT_SET=true.
                        FastSave.getInstance().saveBoolean("REMOVE_ADS", false);
                        FastSave.getInstance().saveBoolean("SHOW_NON_PERSONALIZE_ADS", false);
                        FastSave.getInstance().saveBoolean("ADS_CONSENT_SET", true);
                    } else if (consentStatus == ConsentStatus.NON_PERSONALIZED) {
                        Log.e(TAG, "User approve NON_PERSONALIZED Ads!");
                        ConsentInformation.getInstance(mContext).setConsentStatus(ConsentStatus.NON_PERSONALIZED);
                        FastSave.getInstance().saveBoolean("REMOVE_ADS", false);
                        FastSave.getInstance().saveBoolean("SHOW_NON_PERSONALIZE_ADS", true);
                        FastSave.getInstance().saveBoolean("ADS_CONSENT_SET", true);

                    } else if (consentStatus == ConsentStatus.UNKNOWN) {
                        Log.e(TAG, "User has neither granted nor declined consent!");
                        // is_cancelable is false, so back presses and outside touches cannot close
                        // the dialog. Only its buttons end it.
                        ShowAdMobConsentDialog(mContext, mActivity, false);

                    }
                } else {
                    Log.e(TAG, "User is not from EEA!");
                }
            }

            @Override
            public void onFailedToUpdateConsentInfo(String errorDescription) {
                // User's consent status failed to update.
                Log.e(TAG, "Consent Status Failed :" + errorDescription);
            }
        });
    }

    /**
     * Variant used from settings. It stores the status like DoConsentProcess but then always opens
     * a cancelable consent dialog for EEA or unknown-location requests, so a user who has already
     * chosen can change the choice or back out. Outside the EEA no dialog appears.
     */
    public static void DoConsentProcessSetting(Context mContext, Activity mActivity) {
        String android_id = md5(Settings.Secure.getString(mContext.getContentResolver(), Settings.Secure.ANDROID_ID)).toUpperCase();
        ConsentInformation consentInformation = ConsentInformation.getInstance(mContext);
        String[] publisherIds = {EUGeneralHelper.ad_mob_pub_id};

        consentInformation.requestConsentInfoUpdate(publisherIds, new ConsentInfoUpdateListener() {
            @Override
            public void onConsentInfoUpdated(ConsentStatus consentStatus) {
                // User's consent status successfully updated.
                boolean inEEA = ConsentInformation.getInstance(mContext).isRequestLocationInEeaOrUnknown();
                if (inEEA) {
                    Log.e(TAG, "User is from EEA!");
                    if (consentStatus == ConsentStatus.PERSONALIZED) {
                        Log.e(TAG, "User approve PERSONALIZED Ads!");
                        ConsentInformation.getInstance(mContext).setConsentStatus(ConsentStatus.PERSONALIZED);
                        FastSave.getInstance().saveBoolean("REMOVE_ADS", false);
                        FastSave.getInstance().saveBoolean("SHOW_NON_PERSONALIZE_ADS", false);
                        FastSave.getInstance().saveBoolean("ADS_CONSENT_SET", true);
                        ShowAdMobConsentDialog(mContext, mActivity, true);
                    } else if (consentStatus == ConsentStatus.NON_PERSONALIZED) {
                        Log.e(TAG, "User approve NON_PERSONALIZED Ads!");
                        ConsentInformation.getInstance(mContext).setConsentStatus(ConsentStatus.NON_PERSONALIZED);
                        FastSave.getInstance().saveBoolean("REMOVE_ADS", false);
                        FastSave.getInstance().saveBoolean("SHOW_NON_PERSONALIZE_ADS", true);
                        FastSave.getInstance().saveBoolean("ADS_CONSENT_SET", true);
                        // NON_PERSONALIZED sets SHOW_NON_PERSONALIZE_ADS=true before the dialog
                        // opens. If the user then cancels, that stored value stays in effect.
                        ShowAdMobConsentDialog(mContext, mActivity, true);
                    } else if (consentStatus == ConsentStatus.UNKNOWN) {
                        Log.e(TAG, "User has neither granted nor declined consent!");
                        ShowAdMobConsentDialog(mContext, mActivity, true);
                    }
                } else {
                    Log.e(TAG, "User is not from EEA!");
                }
            }

            @Override
            public void onFailedToUpdateConsentInfo(String errorDescription) {
                // User's consent status failed to update.
                Log.e(TAG, "Consent Status Failed :" + errorDescription);
            }
        });
    }

    /**
     * Custom consent dialog with three active choices. Continue records personalized ads, the
     * irrelevant option records non-personalized ads, and exit ends the whole process.
     */
    public static void ShowAdMobConsentDialog(Context mContext, Activity mActivity, boolean is_cancelable) {
        final Dialog dialog_eu = new Dialog(mContext, R.style.TransparentBackground);
        dialog_eu.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog_eu.setContentView(R.layout.dialog_eu_consent_custom);
        // Controls only back and outside-touch cancellation. The button handlers cancel the dialog
        // themselves in either mode.
        dialog_eu.setCancelable(is_cancelable);

        TextView eu_dialog_txt_app_name, eu_dialog_txt_desc, eu_dialog_txt_care, eu_dialog_txt_ask_continue, eu_dialog_lbl_learn_more;
        RelativeLayout eu_dialog_rel_continue, eu_dialog_rel_irrelevant, eu_dialog_rel_remove_ads, eu_dialog_rel_exit;

        eu_dialog_txt_app_name = dialog_eu.findViewById(R.id.eu_dialog_txt_app_name);
        eu_dialog_txt_care = dialog_eu.findViewById(R.id.eu_dialog_txt_care);
        eu_dialog_txt_ask_continue = dialog_eu.findViewById(R.id.eu_dialog_txt_ask_continue);
        eu_dialog_txt_desc = dialog_eu.findViewById(R.id.eu_dialog_txt_desc);

        eu_dialog_lbl_learn_more = dialog_eu.findViewById(R.id.eu_dialog_lbl_learn_more);

        eu_dialog_rel_continue = dialog_eu.findViewById(R.id.eu_dialog_rel_continue);
        eu_dialog_rel_irrelevant = dialog_eu.findViewById(R.id.eu_dialog_rel_irrelevant);
        eu_dialog_rel_remove_ads = dialog_eu.findViewById(R.id.eu_dialog_rel_remove_ads);
        eu_dialog_rel_exit = dialog_eu.findViewById(R.id.eu_dialog_rel_exit);

        // The remove-ads option in the layout is hidden, so only continue, irrelevant and exit can
        // be chosen.
        eu_dialog_rel_remove_ads.setVisibility(View.GONE);

        String app_name = mContext.getResources().getString(R.string.app_name);
        // The description is split across two resources with the app name between them, so
        // translations can place text on both sides of the name.
        String description = mContext.getResources().getString(R.string.decent_1) + app_name + mContext.getResources().getString(R.string.decent_2);
        String care = mContext.getResources().getString(R.string.decent_3);
        String ask_continue = mContext.getResources().getString(R.string.decent_4);
        String learn_more = mContext.getResources().getString(R.string.decent_5);


        eu_dialog_txt_app_name.setText(app_name);
        eu_dialog_txt_care.setText(care);
        eu_dialog_txt_ask_continue.setText(ask_continue);
        eu_dialog_txt_desc.setText(description);
        eu_dialog_lbl_learn_more.setText(learn_more);

        eu_dialog_rel_continue.setOnClickListener(v -> {
            // The dialog is closed before the flags are written. A toast confirms the choice, and
            // the FastSave values plus the ConsentInformation status are then set to PERSONALIZED.
            dialog_eu.cancel();
            ShowSuccessToast(mContext, mContext.getResources().getString(R.string.thanks_personalize));
            FastSave.getInstance().saveBoolean("REMOVE_ADS", false);
            FastSave.getInstance().saveBoolean("SHOW_NON_PERSONALIZE_ADS", false);
            FastSave.getInstance().saveBoolean("ADS_CONSENT_SET", true);
            ConsentInformation.getInstance(mContext).setConsentStatus(ConsentStatus.PERSONALIZED);
        });

        eu_dialog_rel_irrelevant.setOnClickListener(v -> {
            dialog_eu.cancel();
            ShowSuccessToast(mContext, mContext.getResources().getString(R.string.thanks_nonpersonalize));
            FastSave.getInstance().saveBoolean("REMOVE_ADS", false);
            // Same three keys as continue, but SHOW_NON_PERSONALIZE_ADS=true, matching the
            // NON_PERSONALIZED status set below.
            FastSave.getInstance().saveBoolean("SHOW_NON_PERSONALIZE_ADS", true);
            FastSave.getInstance().saveBoolean("ADS_CONSENT_SET", true);
            ConsentInformation.getInstance(mContext).setConsentStatus(ConsentStatus.NON_PERSONALIZED);
        });

        eu_dialog_rel_exit.setOnClickListener(v -> {
            dialog_eu.cancel();
            // Declining both options terminates the app through ExitApp instead of just closing
            // the dialog.
            ExitApp(mActivity);
        });

        eu_dialog_lbl_learn_more.setOnClickListener(v -> {
            String url = "http://policy.example/privacy_policy.html";
            Uri uri = Uri.parse(url);
            // Unlike the rate button, this startActivity has no try/catch, and the consent dialog
            // stays open behind the browser.
            mContext.startActivity(new Intent(Intent.ACTION_VIEW, uri));
        });

        dialog_eu.show();
    }

    /**
     * Returns the MD5 digest of the string's default-charset bytes as lowercase hex: 16 bytes give
     * 32 characters. It returns an empty string if the MD5 algorithm is unavailable.
     */
    public static String md5(String s) {
        try {
            // Create MD5 Hash
            MessageDigest digest = MessageDigest.getInstance("MD5");
            digest.update(s.getBytes());
            byte[] messageDigest = digest.digest();

            // Create Hex String
            StringBuilder hexString = new StringBuilder();
            for (int i = 0; i < messageDigest.length; i++) {
                // Masking with 0xFF turns the signed byte into 0..255 before conversion. For
                // example, byte -1 becomes 255, giving "ff", and byte 10 becomes "a".
                StringBuilder h = new StringBuilder(Integer.toHexString(0xFF & messageDigest[i]));
                // Pads single-digit values to two characters, so byte 10 gives "0a" and each byte
                // adds exactly two hex digits.
                while (h.length() < 2)
                    h.insert(0, "0");
                hexString.append(h);
            }
            return hexString.toString();

        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Creates and shows a new loading dialog with the given message and stores it in the static
     * field. A second call replaces the reference without closing the first dialog.
     */
    public static void LoadingDialog(Context context, String msg) {
        loading_dialog = new Dialog(context, R.style.TransparentBackground);
        loading_dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        loading_dialog.setContentView(R.layout.dialog_loading);
        TextView dialog_loading_txt_message = loading_dialog.findViewById(R.id.dialog_loading_txt_message);
        dialog_loading_txt_message.setText(msg);
        loading_dialog.show();
    }

    //Loading Dialog
    private static void ShowLoadingDialog(Context context) {
        LoadingDialog(context, "Fetching AdMob Consent");
    }

    private static void DismissLoadingDialog() {
        // The null check covers the case where LoadingDialog has never run; dismissing an already
        // dismissed dialog has no effect.
        if (loading_dialog != null) {
            loading_dialog.dismiss();
        }
    }
    //End Loading Dialog

    public static void ExitApp(Activity activity) {
        // Removes the task from recents and finishes the activity, then kills the app's own
        // process. System.exit(0) follows as a further way to end the VM.
        activity.finishAndRemoveTask();
        Process.killProcess(Process.myPid());
        System.exit(0);
    }

    public static void FinishApp(Activity activity) {
        // Finishes this activity and the activities below it in the task that share its affinity.
        // Unlike ExitApp, it leaves the process running.
        activity.finishAffinity();
    }

}
