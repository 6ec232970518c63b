/*
 * Wraps the activity_main layout so callers reach its four container views as typed fields instead
 * of repeated id lookups. Either inflate overload builds the view tree and hands it to bind. bind
 * finds each required child in a fixed order and calls the private constructor only once all are
 * found, so a returned binding never holds a null view. The LinearLayout root stays private and is
 * reached through getRoot.
 */
package com.selretor.loco2.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.selretor.loco2.R;

public final class ActivityMainBinding implements ViewBinding {

    private final LinearLayout rootView;
    public final FrameLayout overlayContainer;
    public final FrameLayout tabContainer;
    public final RelativeLayout tabLayout;
    public final FrameLayout toolbarContainer;

    private ActivityMainBinding(LinearLayout rootView, FrameLayout overlayContainer, FrameLayout tabContainer, RelativeLayout tabLayout, FrameLayout toolbarContainer) {
        this.rootView = rootView;
        this.overlayContainer = overlayContainer;
        this.tabContainer = tabContainer;
        this.tabLayout = tabLayout;
        this.toolbarContainer = toolbarContainer;
    }

    @Override
    public LinearLayout getRoot() {
        return this.rootView;
    }

    public static ActivityMainBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static ActivityMainBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // Giving the inflater the parent with attachToRoot false lets the root take layout params
        // from that parent without being added to it; adding happens only in the next step, and
        // only when the caller asks for it.
        View root = inflater.inflate(R.layout.activity_main, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static ActivityMainBinding bind(View rootView) {
        // id always holds the view currently being sought, so when a lookup returns null the
        // exception below names that view; for example, if tab_container is missing, the chain
        // stops with id still equal to R.id.tab_container and toolbar_container is never looked
        // up.
        int id = R.id.overlay_container;
        FrameLayout overlayContainer = ViewBindings.findChildViewById(rootView, R.id.overlay_container);
        if (overlayContainer != null) {
            id = R.id.tab_container;
            FrameLayout tabContainer = ViewBindings.findChildViewById(rootView, R.id.tab_container);
            if (tabContainer != null) {
                id = R.id.tab_layout;
                RelativeLayout tabLayout = ViewBindings.findChildViewById(rootView, R.id.tab_layout);
                if (tabLayout != null) {
                    id = R.id.toolbar_container;
                    FrameLayout toolbarContainer = ViewBindings.findChildViewById(rootView, R.id.toolbar_container);
                    if (toolbarContainer != null) {
                        return new ActivityMainBinding((LinearLayout) rootView, overlayContainer, tabContainer, tabLayout, toolbarContainer);
                    }
                }
            }
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
