/*
 * Gives typed access to the form layout: a ConstraintLayout root with a check box, three text
 * inputs, two linear layouts, three text views, a submit button and a progress bar. inflate builds
 * the layout and delegates to bind. bind alone checks, in field order, that every view is present
 * by id before it calls the constructor. A missing id stops binding with a NullPointerException
 * carrying its resource name, so an instance that exists has all eleven child fields set.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.alvoria.dcyyapk.R;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class FormBinding implements ViewBinding {
    @NonNull
    public final ConstraintLayout root;

    @NonNull
    public final CheckBox checkBox;

    @NonNull
    public final EditText input;

    @NonNull
    public final LinearLayout container;

    @NonNull
    public final TextView labelText;

    @NonNull
    public final TextView statusText;

    @NonNull
    public final Button submitButton;

    @NonNull
    public final ProgressBar progressBar;

    @NonNull
    public final EditText firstInput;

    @NonNull
    public final EditText secondInput;

    @NonNull
    public final LinearLayout extraLayout;

    @NonNull
    public final TextView hintText;

    /**
     * Assigns each view as passed without validation; only bind ties the arguments to a real
     * inflated form.
     */
    public FormBinding(@NonNull ConstraintLayout root, @NonNull CheckBox checkBox,
            @NonNull EditText input, @NonNull LinearLayout container, @NonNull TextView labelText,
            @NonNull TextView statusText, @NonNull Button submitButton,
            @NonNull ProgressBar progressBar, @NonNull EditText firstInput,
            @NonNull EditText secondInput, @NonNull LinearLayout extraLayout,
            @NonNull TextView hintText) {
        this.root = root;
        this.checkBox = checkBox;
        this.input = input;
        this.container = container;
        this.labelText = labelText;
        this.statusText = statusText;
        this.submitButton = submitButton;
        this.progressBar = progressBar;
        this.firstInput = firstInput;
        this.secondInput = secondInput;
        this.extraLayout = extraLayout;
        this.hintText = hintText;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        // Returns the ConstraintLayout that bind was given, the view to hand to setContentView or
        // add to a container.
        return root;
    }

    @NonNull
    public static FormBinding inflate(@NonNull LayoutInflater inflater) {
        // Inflates with no parent, so no LayoutParams are built for the root and nothing is
        // attached.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static FormBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
            boolean attachToParent) {
        // Inflating against parent without attaching lets the layout_ attributes become
        // LayoutParams for parent, while still returning the form root that bind requires.
        View root = inflater.inflate(R.layout.form, parent, false);
        if (attachToParent) {
            // Adding happens only after inflation and needs a non-null parent whenever
            // attachToParent is true.
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static FormBinding bind(@NonNull View rootView) {
        // Leaves the block with the id of the first view that is missing.
        int id;
        // Every failed lookup breaks to the shared throw below; because id is assigned just before
        // each lookup, it always names the view that came back null.
        missingId: {
            id = R.id.form_check_box;
            CheckBox checkBox = (CheckBox) ViewBindings.findChildViewById(rootView, id);
            if (checkBox == null) {
                break missingId;
            }

            id = R.id.form_input;
            // A view with this id but another type throws ClassCastException at this cast, before
            // the null check runs.
            EditText input = (EditText) ViewBindings.findChildViewById(rootView, id);
            if (input == null) {
                break missingId;
            }

            id = R.id.form_container;
            LinearLayout container = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
            if (container == null) {
                break missingId;
            }

            id = R.id.form_label_text;
            TextView labelText = (TextView) ViewBindings.findChildViewById(rootView, id);
            if (labelText == null) {
                break missingId;
            }

            id = R.id.form_status_text;
            TextView statusText = (TextView) ViewBindings.findChildViewById(rootView, id);
            if (statusText == null) {
                break missingId;
            }

            id = R.id.form_submit_button;
            Button submitButton = (Button) ViewBindings.findChildViewById(rootView, id);
            if (submitButton == null) {
                break missingId;
            }

            id = R.id.form_progress_bar;
            ProgressBar progressBar = (ProgressBar) ViewBindings.findChildViewById(rootView, id);
            if (progressBar == null) {
                break missingId;
            }

            id = R.id.form_first_input;
            // firstInput and secondInput use their own ids, separate from form_input, so the
            // layout needs three distinct EditText ids.
            EditText firstInput = (EditText) ViewBindings.findChildViewById(rootView, id);
            if (firstInput == null) {
                break missingId;
            }

            id = R.id.form_second_input;
            EditText secondInput = (EditText) ViewBindings.findChildViewById(rootView, id);
            if (secondInput == null) {
                break missingId;
            }

            id = R.id.form_extra_layout;
            LinearLayout extraLayout = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
            if (extraLayout == null) {
                break missingId;
            }

            id = R.id.form_hint_text;
            TextView hintText = (TextView) ViewBindings.findChildViewById(rootView, id);
            if (hintText == null) {
                break missingId;
            }

            // Reached only after all eleven children were found; the cast requires rootView to be
            // the form's ConstraintLayout root.
            return new FormBinding((ConstraintLayout) rootView, checkBox, input, container,
                    labelText, statusText, submitButton, progressBar, firstInput, secondInput,
                    extraLayout, hintText);
        }
        // Resolves the numeric id to package:type/entry form, e.g. the entry form_hint_text if the
        // last lookup failed.
        String missingId = rootView.getResources().getResourceName(id);
        // Throwing here means bind never returns a binding with a null field.
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
