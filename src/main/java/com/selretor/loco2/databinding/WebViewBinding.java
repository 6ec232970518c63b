/*
 * Binds the web_view layout: a RelativeLayout with an animated horizontal progress bar, a nested
 * loader layout bound as a WebLoaderBinding, and a WebView. bind resolves them in that order and
 * builds the binding only when all three are found, so callers can reach the loader's logo,
 * progress bar and text through the webLoader field.
 */
package com.selretor.loco2.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.daasuu.ahp.AnimateHorizontalProgressBar;
import com.selretor.loco2.R;

public final class WebViewBinding implements ViewBinding {

    private final RelativeLayout rootView;
    public final AnimateHorizontalProgressBar progressBar;
    public final WebLoaderBinding webLoader;
    public final WebView webView;

    private WebViewBinding(RelativeLayout rootView, AnimateHorizontalProgressBar progressBar, WebLoaderBinding webLoader, WebView webView) {
        this.rootView = rootView;
        this.progressBar = progressBar;
        this.webLoader = webLoader;
        this.webView = webView;
    }

    @Override
    public RelativeLayout getRoot() {
        return this.rootView;
    }

    public static WebViewBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static WebViewBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.web_view, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static WebViewBinding bind(View rootView) {
        int id = R.id.progress_bar;
        AnimateHorizontalProgressBar progressBar = ViewBindings.findChildViewById(rootView, R.id.progress_bar);
        if (progressBar != null) {
            id = R.id.web_loader;
            // The loader is fetched as a plain View because it is a nested layout rather than a
            // single widget. WebLoaderBinding.bind then checks its own three children. A failure
            // there throws with one of the loader's ids, not web_loader.
            View webLoaderView = ViewBindings.findChildViewById(rootView, R.id.web_loader);
            if (webLoaderView != null) {
                WebLoaderBinding webLoader = WebLoaderBinding.bind(webLoaderView);
                // id moves to web_view only after the nested bind returns, so the message below
                // names web_loader only when the loader view itself is absent.
                id = R.id.web_view;
                WebView webView = ViewBindings.findChildViewById(rootView, R.id.web_view);
                if (webView != null) {
                    return new WebViewBinding((RelativeLayout) rootView, progressBar, webLoader, webView);
                }
            }
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
