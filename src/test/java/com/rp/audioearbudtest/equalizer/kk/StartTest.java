/*
 * Launches the app under Robolectric through AppLauncher and checks that the first screen is
 * StartActivity, that the ad ids carry the expected prefixes, that the title shows the app name,
 * and that the three entry views are visible and clickable.
 */
package com.rp.audioearbudtest.equalizer.kk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.TextView;

import com.rp.audioearbudtest.equalizer.kk.activity.StartActivity;
import com.rp.audioearbudtest.equalizer.kk.ads.EUGeneralHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void launcherOpensHomeWithItsThreeEntries() throws Exception {
        Activity home = AppLauncher.launch();
        assertTrue(home instanceof StartActivity);
        // MyApplication filled the ad ids from the native library's seven fields.
        assertTrue(EUGeneralHelper.ad_mob_pub_id.startsWith("pub-"));
        assertTrue(EUGeneralHelper.ad_mob_open_ads_ad_id.startsWith("ca-app-pub-"));
        assertEquals(home.getString(R.string.app_name), ((TextView) home.findViewById(R.id.textView)).getText().toString());
        int[] entries = {R.id.startTest, R.id.headphoneTest, R.id.equiliserRl};
        for (int id : entries) {
            // isShown is true only when the view and all of its ancestors are visible, so an entry
            // under a hidden parent fails here even if the entry itself is visible.
            assertTrue(home.findViewById(id).isShown() && home.findViewById(id).hasOnClickListeners());
        }
    }
}
