/*
 * Binds the navigation_bar layout, a RelativeLayout holding back and close image buttons, a help
 * button, and a title shown both as an image view and as a text view. inflate inflates without
 * attaching, adds the root to parent if asked, then calls bind. bind looks up the five children in
 * order and throws on the first one absent, so every field of a returned binding is set.
 */
package com.selretor.loco2.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.selretor.loco2.R;

public final class NavigationBarBinding implements ViewBinding {

    private final RelativeLayout rootView;
    public final ImageButton backButton;
    public final ImageButton closeButton;
    public final Button helpButton;
    public final ImageView titleImageView;
    public final TextView titleTextView;

    private NavigationBarBinding(RelativeLayout rootView, ImageButton backButton, ImageButton closeButton, Button helpButton, ImageView titleImageView, TextView titleTextView) {
        this.rootView = rootView;
        this.backButton = backButton;
        this.closeButton = closeButton;
        this.helpButton = helpButton;
        this.titleImageView = titleImageView;
        this.titleTextView = titleTextView;
    }

    @Override
    public RelativeLayout getRoot() {
        return this.rootView;
    }

    public static NavigationBarBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static NavigationBarBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // The parent only supplies layout params here; attachment is left to the addView call
        // below, which needs a non-null parent.
        View root = inflater.inflate(R.layout.navigation_bar, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static NavigationBarBinding bind(View rootView) {
        // Example trace: if back_button and close_button are found but help_button is not, id was
        // last set to R.id.help_button. The message then names help_button, and the two title
        // views are never looked up.
        int id = R.id.back_button;
        ImageButton backButton = ViewBindings.findChildViewById(rootView, R.id.back_button);
        if (backButton != null) {
            id = R.id.close_button;
            ImageButton closeButton = ViewBindings.findChildViewById(rootView, R.id.close_button);
            if (closeButton != null) {
                id = R.id.help_button;
                Button helpButton = ViewBindings.findChildViewById(rootView, R.id.help_button);
                if (helpButton != null) {
                    id = R.id.title_image_view;
                    ImageView titleImageView = ViewBindings.findChildViewById(rootView, R.id.title_image_view);
                    if (titleImageView != null) {
                        id = R.id.title_text_view;
                        TextView titleTextView = ViewBindings.findChildViewById(rootView, R.id.title_text_view);
                        if (titleTextView != null) {
                            // The cast assumes the layout root is a RelativeLayout. A tree whose
                            // root is another type throws ClassCastException here instead of the
                            // missing-view error.
                            return new NavigationBarBinding((RelativeLayout) rootView, backButton, closeButton, helpButton, titleImageView, titleTextView);
                        }
                    }
                }
            }
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
