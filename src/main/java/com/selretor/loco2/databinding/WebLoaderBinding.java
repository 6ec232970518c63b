/*
 * Binds the web_loader layout: a RelativeLayout with a logo image, a progress bar and a text view.
 * Besides its own inflate and bind entry points, its bind is called by WebViewBinding on the
 * nested loader view, so these three ids must also exist inside that nested tree.
 */
package com.selretor.loco2.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.selretor.loco2.R;

public final class WebLoaderBinding implements ViewBinding {

    private final RelativeLayout rootView;
    public final ImageView loaderLogo;
    public final ProgressBar progressBar;
    public final TextView textView;

    private WebLoaderBinding(RelativeLayout rootView, ImageView loaderLogo, ProgressBar progressBar, TextView textView) {
        this.rootView = rootView;
        this.loaderLogo = loaderLogo;
        this.progressBar = progressBar;
        this.textView = textView;
    }

    @Override
    public RelativeLayout getRoot() {
        return this.rootView;
    }

    public static WebLoaderBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static WebLoaderBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.web_loader, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static WebLoaderBinding bind(View rootView) {
        // The lookups run logo, progress bar, then text view. id is updated before each one, so
        // the thrown message names the first view that is absent; for example, R.id.progressBar
        // when only the logo is found.
        int id = R.id.loaderLogo;
        ImageView loaderLogo = ViewBindings.findChildViewById(rootView, R.id.loaderLogo);
        if (loaderLogo != null) {
            id = R.id.progressBar;
            ProgressBar progressBar = ViewBindings.findChildViewById(rootView, R.id.progressBar);
            if (progressBar != null) {
                id = R.id.textView;
                TextView textView = ViewBindings.findChildViewById(rootView, R.id.textView);
                if (textView != null) {
                    return new WebLoaderBinding((RelativeLayout) rootView, loaderLogo, progressBar, textView);
                }
            }
        }
        // The int id is turned into package:type/name text so the message names the missing view;
        // when WebViewBinding triggers this bind, the error comes from here with the loader's own
        // id.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
