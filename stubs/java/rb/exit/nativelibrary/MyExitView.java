package rb.exit.nativelibrary;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;

/**
 * Stand-in for the MyExitView exit-screen library (not served by any registry here): a plain
 * dialog asking whether to leave. Its ad slot stays empty, as there is no ad server.
 */
public class MyExitView {

    @SuppressLint("StaticFieldLeak")
    private static Activity activity;

    public static void init(Activity activity) {
        MyExitView.activity = activity;
    }

    public static void OpenExitScreen(boolean removeAds, boolean isEEA, boolean isConsentSet,
                                      boolean nonPersonalized, String nativeAdId) {
        final Activity exitActivity = activity;
        new AlertDialog.Builder(exitActivity)
                .setTitle("Exit")
                .setMessage("Do you want to exit the app?")
                .setPositiveButton("Exit", (dialog, which) -> exitActivity.finishAffinity())
                .setNegativeButton("Cancel", (dialog, which) -> dialog.dismiss())
                .show();
    }
}
