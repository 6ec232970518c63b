/*
 * Binds the debug_settings layout, a ConstraintLayout screen whose eleven child views become
 * public final fields: a clear-storage button and label, three radio buttons and a radio group, a
 * root URL text field with two labels, and two version-code labels. inflate builds the tree and
 * defers to bind, and bind can also be called on a view the caller already inflated. The lookups
 * run one after another in a fixed order, and the constructor is reached only when all eleven
 * succeed, so every field of a returned binding is non-null.
 */
package com.selretor.loco2.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.selretor.loco2.R;

public final class DebugSettingsBinding implements ViewBinding {

    /**
     * The root is held privately and handed out only through getRoot, typed as ConstraintLayout so
     * callers need no cast.
     */
    private final ConstraintLayout rootView;
    public final Button clearNativeStorageButton;
    public final TextView clearNativeStorageLabel;
    public final RadioButton customRadioButton;
    public final RadioButton productionRadioButton;
    public final RadioGroup radioGroup;
    public final EditText rootUrlEditText;
    public final TextView rootUrlLabel;
    public final TextView rootUrlLabel2;
    public final RadioButton stagingRadioButton;
    public final TextView versionCodeLabel;
    public final TextView versionCodeValueLabel;

    private DebugSettingsBinding(ConstraintLayout rootView, Button clearNativeStorageButton, TextView clearNativeStorageLabel, RadioButton customRadioButton, RadioButton productionRadioButton, RadioGroup radioGroup, EditText rootUrlEditText, TextView rootUrlLabel, TextView rootUrlLabel2, RadioButton stagingRadioButton, TextView versionCodeLabel, TextView versionCodeValueLabel) {
        this.rootView = rootView;
        this.clearNativeStorageButton = clearNativeStorageButton;
        this.clearNativeStorageLabel = clearNativeStorageLabel;
        this.customRadioButton = customRadioButton;
        this.productionRadioButton = productionRadioButton;
        this.radioGroup = radioGroup;
        this.rootUrlEditText = rootUrlEditText;
        this.rootUrlLabel = rootUrlLabel;
        this.rootUrlLabel2 = rootUrlLabel2;
        this.stagingRadioButton = stagingRadioButton;
        this.versionCodeLabel = versionCodeLabel;
        this.versionCodeValueLabel = versionCodeValueLabel;
    }

    @Override
    public ConstraintLayout getRoot() {
        return this.rootView;
    }

    /**
     * With no parent, the root gets no layout params from a parent and is not attached anywhere;
     * the caller must add it to a view tree or set it as content.
     */
    public static DebugSettingsBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * The inflater is always told not to attach. When parent is given, it only supplies layout
     * params for the root. Attaching is done separately by addView when attachToParent is true, so
     * parent must be non-null in that case.
     */
    public static DebugSettingsBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.debug_settings, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * Also accepts a tree inflated elsewhere, as long as it contains every id looked up below and
     * its root is a ConstraintLayout; otherwise the cast at construction throws
     * ClassCastException.
     */
    public static DebugSettingsBinding bind(View rootView) {
        // id is reassigned just before each lookup, so after a null result it still names the view
        // that was not found. The nesting means later views are not searched once one is missing.
        int id = R.id.clearNativeStorageButton;
        Button clearNativeStorageButton = ViewBindings.findChildViewById(rootView, R.id.clearNativeStorageButton);
        if (clearNativeStorageButton != null) {
            id = R.id.clearNativeStorageLabel;
            TextView clearNativeStorageLabel = ViewBindings.findChildViewById(rootView, R.id.clearNativeStorageLabel);
            if (clearNativeStorageLabel != null) {
                id = R.id.customRadioButton;
                RadioButton customRadioButton = ViewBindings.findChildViewById(rootView, R.id.customRadioButton);
                if (customRadioButton != null) {
                    id = R.id.productionRadioButton;
                    RadioButton productionRadioButton = ViewBindings.findChildViewById(rootView, R.id.productionRadioButton);
                    if (productionRadioButton != null) {
                        id = R.id.radioGroup;
                        RadioGroup radioGroup = ViewBindings.findChildViewById(rootView, R.id.radioGroup);
                        if (radioGroup != null) {
                            id = R.id.rootUrlEditText;
                            EditText rootUrlEditText = ViewBindings.findChildViewById(rootView, R.id.rootUrlEditText);
                            if (rootUrlEditText != null) {
                                id = R.id.rootUrlLabel;
                                TextView rootUrlLabel = ViewBindings.findChildViewById(rootView, R.id.rootUrlLabel);
                                if (rootUrlLabel != null) {
                                    id = R.id.rootUrlLabel2;
                                    TextView rootUrlLabel2 = ViewBindings.findChildViewById(rootView, R.id.rootUrlLabel2);
                                    if (rootUrlLabel2 != null) {
                                        id = R.id.stagingRadioButton;
                                        RadioButton stagingRadioButton = ViewBindings.findChildViewById(rootView, R.id.stagingRadioButton);
                                        if (stagingRadioButton != null) {
                                            id = R.id.versionCodeLabel;
                                            TextView versionCodeLabel = ViewBindings.findChildViewById(rootView, R.id.versionCodeLabel);
                                            if (versionCodeLabel != null) {
                                                id = R.id.versionCodeValueLabel;
                                                TextView versionCodeValueLabel = ViewBindings.findChildViewById(rootView, R.id.versionCodeValueLabel);
                                                if (versionCodeValueLabel != null) {
                                                    // Reached only after all eleven lookups returned
                                                    // non-null views, in the same order as the
                                                    // constructor's parameters.
                                                    return new DebugSettingsBinding((ConstraintLayout) rootView, clearNativeStorageButton, clearNativeStorageLabel, customRadioButton, productionRadioButton, radioGroup, rootUrlEditText, rootUrlLabel, rootUrlLabel2, stagingRadioButton, versionCodeLabel, versionCodeValueLabel);
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // getResourceName turns the failed int id into its full package:type/name text, so the
        // NullPointerException message says which view the layout lacks. Only the first missing
        // view is reported, even if several are absent.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
