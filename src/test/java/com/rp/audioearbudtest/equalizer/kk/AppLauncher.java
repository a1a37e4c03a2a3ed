package com.rp.audioearbudtest.equalizer.kk;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.FileOutputStream;

/**
 * The app's host here: starts it as Android would (the Application from the manifest, then the
 * launcher activity, following its intent to the home screen), prints what the home screen shows
 * and writes a screenshot. Run by the README's start command only.
 */
@RunWith(RobolectricTestRunner.class)
public class AppLauncher {

    /** Starts the launcher activity and follows its intent; returns the activity that stays. */
    public static Activity launch() throws Exception {
        android.app.Application app = RuntimeEnvironment.getApplication();
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        // The launcher is read from the manifest rather than named here, so changing the launcher
        // activity needs no change in this file.
        String launcher = app.getPackageManager().resolveActivity(main, 0).activityInfo.name;
        Activity splash = Robolectric.buildActivity(Class.forName(launcher).asSubclass(Activity.class), main).setup().get();
        // Idling runs posted work, such as the consent callback, before the started activity is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        // If the splash started nothing, this is null and the launch fails on the next line.
        Intent next = shadowOf(splash).getNextStartedActivity();
        // Home is built with the very intent the splash sent, extras included.
        Activity home = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return home;
    }

    @Test
    public void start() throws Exception {
        Activity home = launch();
        View root = home.getWindow().getDecorView();
        System.out.println("Screen: " + home.getClass().getName());
        print(root, "  ");
        // setup() has laid the view out with a non-zero size. A zero width or height would make
        // createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The launcher.screenshot system property overrides the output path.
        String file = System.getProperty("launcher.screenshot", "target/screen.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + file);
    }

    private static void print(View view, String indent) {
        // A hidden view is skipped together with all its children.
        if (view.getVisibility() != View.VISIBLE) return;
        String id = "";
        try {
            if (view.getId() != View.NO_ID) id = view.getResources().getResourceEntryName(view.getId());
        } catch (RuntimeException ignored) {
            // a view without an id, or with one made at run time
        }
        String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
        // Only views with an id or text are printed, but the children of any visible group are
        // still walked one level deeper.
        if (!id.isEmpty() || !text.isEmpty()) {
            System.out.println(indent + id + " " + view.getClass().getSimpleName() + text);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent + "  ");
            }
        }
    }
}
