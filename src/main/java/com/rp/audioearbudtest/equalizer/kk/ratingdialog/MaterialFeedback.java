/*
 * DialogFragment that shows a rating and a message box. On Send it hands an email draft to an app
 * that handles mailto links, then dismisses. The address is put into the arguments Bundle by the
 * constructor and the rating is added later with setRating. onCreateView reads both back from the
 * arguments, so they survive the fragment being recreated.
 */
package com.rp.audioearbudtest.equalizer.kk.ratingdialog;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RatingBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.rp.audioearbudtest.equalizer.kk.R;

/**
 * Feedback dialog: shows the rating and a text box; Send opens an email to the given address with
 * the app name and rating in the subject. Email and rating live in the arguments, so the dialog
 * survives being recreated.
 */
public class MaterialFeedback extends DialogFragment {

    /**
     * The framework recreates fragments through this no-argument constructor. An instance made
     * here directly has no arguments, so requireArguments in onCreateView would throw.
     */
    public MaterialFeedback() {
    }

    public MaterialFeedback(String email) {
        Bundle args = new Bundle();
        args.putString("email", email);
        setArguments(args);
    }

    /**
     * Call this after the email constructor and before the view is built. requireArguments throws
     * when no arguments are set, and a rating stored after onCreateView has run is not shown.
     */
    public void setRating(float rating) {
        requireArguments().putFloat("rating", rating);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_material_feedback, container, false);
        // getFloat gives 0 when setRating was never called.
        float rating = requireArguments().getFloat("rating");
        String email = requireArguments().getString("email");

        RatingBar feedback_rating_bar = view.findViewById(R.id.feedback_rating_bar);
        EditText feedback_et_message = view.findViewById(R.id.feedback_et_message);
        feedback_rating_bar.setRating(rating);

        view.findViewById(R.id.feedback_btn_cancel).setOnClickListener(v -> dismiss());
        view.findViewById(R.id.feedback_btn_send).setOnClickListener(v -> {
            // ACTION_SENDTO with a mailto URI limits the handlers to email apps.
            Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + email));
            // Example: a rating of 3.5 gives the subject "<app name> feedback - rating 3.5".
            intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name) + " feedback - rating " + rating);
            intent.putExtra(Intent.EXTRA_TEXT, feedback_et_message.getText().toString());
            // With no email app installed, the error is only printed and the dialog still closes.
            try {
                startActivity(intent);
            } catch (ActivityNotFoundException e) {
                e.printStackTrace();
            }
            dismiss();
        });
        return view;
    }
}
