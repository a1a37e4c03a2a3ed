package zzscratch;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.appizona.yehiahd.fastsave.FastSave;
import com.rp.audioearbudtest.equalizer.kk.R;
import com.rp.audioearbudtest.equalizer.kk.activity.*;
import com.rp.audioearbudtest.equalizer.kk.ads.InfoActivity;
import com.rp.audioearbudtest.equalizer.kk.equalizer.ForegroundService;
import com.rp.audioearbudtest.equalizer.kk.equalizer.model.DbHandler;
import com.rp.audioearbudtest.equalizer.kk.equalizer.model.Presets;
import com.rp.audioearbudtest.equalizer.kk.ratingdialog.DialogManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ClassesScratchTest {
    void idle() { shadowOf(Looper.getMainLooper()).idle(); }

    @Test
    public void all() throws Exception {
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        idle();
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(StartActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());
        assertTrue(FastSave.getInstance().getBoolean("EEA_USER", false));
        System.out.println("splash ok");

        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        idle();
        start.findViewById(R.id.iv_info).performClick();
        assertEquals(InfoActivity.class.getName(), shadowOf(start).getNextStartedActivity().getComponent().getClassName());
        DialogManager.showMaterialFeedback(start, 4f, "a@b.c");
        idle();
        Fragment f = start.getSupportFragmentManager().findFragmentByTag("fragment_rate");
        assertNotNull(f);
        View fv = f.getView();
        assertEquals(4f, ((android.widget.RatingBar) fv.findViewById(R.id.feedback_rating_bar)).getRating(), 0.01);
        ((android.widget.EditText) fv.findViewById(R.id.feedback_et_message)).setText("hello");
        fv.findViewById(R.id.feedback_btn_send).performClick();
        idle();
        Intent mail = shadowOf(start).getNextStartedActivity();
        System.out.println("mail " + mail + " " + mail.getExtras());
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertNull(start.getSupportFragmentManager().findFragmentByTag("fragment_rate"));
        System.out.println("feedback ok");

        InfoActivity info = Robolectric.buildActivity(InfoActivity.class).setup().get();
        info.findViewById(R.id.info_rel_share).performClick();
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(info).getNextStartedActivity().getAction());
        info.findViewById(R.id.info_rel_rate).performClick();
        info.findViewById(R.id.info_rel_consent).performClick();
        idle();
        info.findViewById(R.id.iv_back).performClick();
        assertTrue(info.isFinishing());
        System.out.println("info ok");

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        assertEquals(6, MainActivity.viewPager.getAdapter().getCount());
        for (int i = 1; i <= 5; i++) { MainActivity.viewPager.setCurrentItem(i, false); idle(); }
        System.out.println("title " + ((android.widget.TextView) main.findViewById(R.id.tv_title)).getText());
        System.out.println("main ok");

        AudioTestActivity at = Robolectric.buildActivity(AudioTestActivity.class).setup().get();
        idle();
        at.onBackPressed();
        System.out.println("audiotest ok");

        DbHandler db = new DbHandler(RuntimeEnvironment.getApplication());
        db.AddPresets(new Presets(1, "P1", 0, 0, 0, 0, 0, 0f, 50, 50, 50, 50, 50, "x"));
        EqualizerActivity eq = Robolectric.buildActivity(EqualizerActivity.class).setup().get();
        idle();
        ListView lv = eq.findViewById(R.id.favouritelist);
        assertEquals(1, lv.getAdapter().getCount());
        EqualizerActivity.user_preset_dialog.setVisibility(View.VISIBLE);
        View row = lv.getAdapter().getView(0, null, lv);
        row.findViewById(R.id.iv_delete_preset).performClick();
        assertEquals(0, lv.getAdapter().getCount());
        assertEquals(View.GONE, EqualizerActivity.user_preset_dialog.getVisibility());
        System.out.println("preset ok");

        ForegroundService svc = Robolectric.buildService(ForegroundService.class,
                new Intent().setAction("com.eypcnn.foregroundservice.action.startforeground")).create().startCommand(0, 1).get();
        assertNotNull(shadowOf(svc).getLastForegroundNotification());
        System.out.println("fg id " + shadowOf(svc).getLastForegroundNotificationId());
        svc.onStartCommand(new Intent().setAction("com.eypcnn.foregroundservice.action.stopforeground"), 0, 2);
        assertTrue(shadowOf(svc).isStoppedBySelf());
        System.out.println("service ok");
    }
}
