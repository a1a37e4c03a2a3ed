/*
 * Shows a MaterialFeedback dialog preloaded with a rating and email, through the calling
 * activity's support fragment manager.
 */
package com.rp.audioearbudtest.equalizer.kk.ratingdialog;

import android.content.Context;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;

public class DialogManager {


    public static void showMaterialFeedback(Context context, float rating, String email) {

        FragmentManager fragmentManager = getFragManager(context);

        MaterialFeedback mFragment = new MaterialFeedback(email);
        mFragment.setRating(rating);

        mFragment.show(fragmentManager, "fragment_rate");

    }



    private static FragmentManager getFragManager(Context context) {
        // The context must be an AppCompatActivity, since any other Context makes this cast throw
        // ClassCastException.
        return ((AppCompatActivity) context).getSupportFragmentManager();
    }


}
