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

import com.alvoria.dcyyapk.AppResources;

import e.n0_2;
import e.p0_2;
import e3.b_2;
import e3.c_2;

/**
 * Binding for the form layout; its root is a ConstraintLayout and it requires eleven child views,
 * including three EditTexts and a ProgressBar.
 */
public final class FormBinding implements b_2 {
    @n0_2
    public final ConstraintLayout root;

    @n0_2
    public final CheckBox checkBox;

    @n0_2
    public final EditText input;

    @n0_2
    public final LinearLayout container;

    @n0_2
    public final TextView labelText;

    @n0_2
    public final TextView statusText;

    @n0_2
    public final Button submitButton;

    @n0_2
    public final ProgressBar progressBar;

    @n0_2
    public final EditText firstInput;

    @n0_2
    public final EditText secondInput;

    @n0_2
    public final LinearLayout extraLayout;

    @n0_2
    public final TextView hintText;

    /**
     * Stores the views as passed; bind is the path that checks each of them for null first.
     */
    public FormBinding(@n0_2 ConstraintLayout root, @n0_2 CheckBox checkBox,
            @n0_2 EditText input, @n0_2 LinearLayout container, @n0_2 TextView labelText,
            @n0_2 TextView statusText, @n0_2 Button submitButton,
            @n0_2 ProgressBar progressBar, @n0_2 EditText firstInput,
            @n0_2 EditText secondInput, @n0_2 LinearLayout extraLayout,
            @n0_2 TextView hintText) {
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
    @n0_2
    public ConstraintLayout a() {
        return root;
    }

    /**
     * No parent: the root's layout params are dropped and nothing is attached.
     */
    @n0_2
    public static FormBinding inflate(@n0_2 LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @n0_2
    public static FormBinding inflate(@n0_2 LayoutInflater inflater, @p0_2 ViewGroup parent,
            boolean attachToParent) {
        // attach is forced false so the returned view is the ConstraintLayout root that bind
        // expects; the addView below attaches it instead when asked.
        View root = inflater.inflate(AppResources.Layout.form, parent, false);
        // Requires a non-null parent; with null this addView throws a NullPointerException.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @n0_2
    public static FormBinding bind(@n0_2 View rootView) {
        // Leaves the block with the id of the first view that is missing.
        int id;
        missingId: {
            id = AppResources.Id.form_check_box;
            // Lookups run in the same order as the fields; reordering them changes which id is
            // reported when several are missing.
            CheckBox checkBox = (CheckBox) c_2.a(rootView, id);
            if (checkBox == null) {
                break missingId;
            }

            id = AppResources.Id.form_input;
            EditText input = (EditText) c_2.a(rootView, id);
            if (input == null) {
                break missingId;
            }

            id = AppResources.Id.form_container;
            LinearLayout container = (LinearLayout) c_2.a(rootView, id);
            if (container == null) {
                break missingId;
            }

            id = AppResources.Id.form_label_text;
            TextView labelText = (TextView) c_2.a(rootView, id);
            if (labelText == null) {
                break missingId;
            }

            id = AppResources.Id.form_status_text;
            TextView statusText = (TextView) c_2.a(rootView, id);
            if (statusText == null) {
                break missingId;
            }

            id = AppResources.Id.form_submit_button;
            Button submitButton = (Button) c_2.a(rootView, id);
            if (submitButton == null) {
                break missingId;
            }

            id = AppResources.Id.form_progress_bar;
            ProgressBar progressBar = (ProgressBar) c_2.a(rootView, id);
            if (progressBar == null) {
                break missingId;
            }

            id = AppResources.Id.form_first_input;
            EditText firstInput = (EditText) c_2.a(rootView, id);
            if (firstInput == null) {
                break missingId;
            }

            id = AppResources.Id.form_second_input;
            EditText secondInput = (EditText) c_2.a(rootView, id);
            if (secondInput == null) {
                break missingId;
            }

            id = AppResources.Id.form_extra_layout;
            LinearLayout extraLayout = (LinearLayout) c_2.a(rootView, id);
            if (extraLayout == null) {
                break missingId;
            }

            id = AppResources.Id.form_hint_text;
            TextView hintText = (TextView) c_2.a(rootView, id);
            if (hintText == null) {
                break missingId;
            }

            // A root that is not a ConstraintLayout fails this cast with a ClassCastException even
            // though every child was found.
            return new FormBinding((ConstraintLayout) rootView, checkBox, input, container,
                    labelText, statusText, submitButton, progressBar, firstInput, secondInput,
                    extraLayout, hintText);
        }
        // id still holds the failed lookup; getResourceName turns it into a readable
        // package:type/name string for the message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
