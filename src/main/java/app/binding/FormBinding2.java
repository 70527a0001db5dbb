/*
 * Gives typed access to the sixteen required child views of the form_layout layout, including
 * EditText inputs, a RadioGroup with two RadioButtons, and an appcompat Toolbar. inflate builds
 * the view tree and passes its root to bind, which finds every view by id under that root and only
 * then calls the constructor. bind can also wrap a tree inflated elsewhere. Lookups run in a fixed
 * order, and the first one that finds nothing ends the call with a NullPointerException naming
 * that id.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.alvoria.dcyyapk.R;

public final class FormBinding2 implements ViewBinding {

    @NonNull
    public final LinearLayout root;

    @NonNull
    public final Button submitButton;

    @NonNull
    public final EditText nameInput;

    @NonNull
    public final EditText phoneInput;

    @NonNull
    public final EditText emailInput;

    @NonNull
    public final EditText addressInput;

    @NonNull
    public final ImageView avatarImage;

    @NonNull
    public final RadioButton maleRadio;

    @NonNull
    public final RadioButton femaleRadio;

    /**
     * Looked up by its own id, like the two radio buttons. The binding does not check that the
     * buttons sit inside this group.
     */
    @NonNull
    public final RadioGroup genderGroup;

    /**
     * Uses the androidx appcompat Toolbar type, so the view with id toolbar must be of that class
     * or the cast in bind fails.
     */
    @NonNull
    public final Toolbar toolbar;

    @NonNull
    public final TextView headerText;

    @NonNull
    public final EditText remarkInput;

    @NonNull
    public final TextView errorText;

    @NonNull
    public final TextView hintText;

    @NonNull
    public final TextView statusText;

    @NonNull
    public final TextView footerText;

    /**
     * Takes the root first and then the views in the same order bind finds them. Callers building
     * a binding by hand get no null checks here.
     */
    public FormBinding2(@NonNull LinearLayout root,
                         @NonNull Button submitButton,
                         @NonNull EditText nameInput,
                         @NonNull EditText phoneInput,
                         @NonNull EditText emailInput,
                         @NonNull EditText addressInput,
                         @NonNull ImageView avatarImage,
                         @NonNull RadioButton maleRadio,
                         @NonNull RadioButton femaleRadio,
                         @NonNull RadioGroup genderGroup,
                         @NonNull Toolbar toolbar,
                         @NonNull TextView headerText,
                         @NonNull EditText remarkInput,
                         @NonNull TextView errorText,
                         @NonNull TextView hintText,
                         @NonNull TextView statusText,
                         @NonNull TextView footerText) {
        this.root = root;
        this.submitButton = submitButton;
        this.nameInput = nameInput;
        this.phoneInput = phoneInput;
        this.emailInput = emailInput;
        this.addressInput = addressInput;
        this.avatarImage = avatarImage;
        this.maleRadio = maleRadio;
        this.femaleRadio = femaleRadio;
        this.genderGroup = genderGroup;
        this.toolbar = toolbar;
        this.headerText = headerText;
        this.remarkInput = remarkInput;
        this.errorText = errorText;
        this.hintText = hintText;
        this.statusText = statusText;
        this.footerText = footerText;
    }

    @NonNull
    @Override
    public LinearLayout getRoot() {
        return root;
    }

    @NonNull
    public static FormBinding2 inflate(@NonNull LayoutInflater inflater) {
        // Shorthand for inflating without a parent, which leaves the caller to attach the returned
        // root.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static FormBinding2 inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
            boolean attachToParent) {
        // attachToParent is never forwarded to the inflater, so the returned view is always the
        // form root itself. The parent, if any, only supplies layout parameters.
        View root = inflater.inflate(R.layout.form_layout, parent, false);
        if (attachToParent) {
            // parent is @Nullable, but this branch needs it: passing true with a null parent
            // throws NullPointerException here.
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static FormBinding2 bind(@NonNull View rootView) {
        // id always holds the most recent id searched. A failed check skips all later lookups and
        // falls through to the throw with that id still set.
        int id = R.id.submit_button;
        Button submitButton = (Button) ViewBindings.findChildViewById(rootView, id);

        if (submitButton != null) {
        id = R.id.name_input;
        EditText nameInput = (EditText) ViewBindings.findChildViewById(rootView, id);

        if (nameInput != null) {
        id = R.id.phone_input;
        EditText phoneInput = (EditText) ViewBindings.findChildViewById(rootView, id);

        if (phoneInput != null) {
        id = R.id.email_input;
        EditText emailInput = (EditText) ViewBindings.findChildViewById(rootView, id);

        if (emailInput != null) {
        id = R.id.address_input;
        EditText addressInput = (EditText) ViewBindings.findChildViewById(rootView, id);

        if (addressInput != null) {
        id = R.id.avatar_image;
        ImageView avatarImage = (ImageView) ViewBindings.findChildViewById(rootView, id);

        if (avatarImage != null) {
        id = R.id.male_radio;
        RadioButton maleRadio = (RadioButton) ViewBindings.findChildViewById(rootView, id);

        if (maleRadio != null) {
        id = R.id.female_radio;
        RadioButton femaleRadio = (RadioButton) ViewBindings.findChildViewById(rootView, id);

        if (femaleRadio != null) {
        id = R.id.gender_group;
        // The cast can throw ClassCastException rather than return null when the id matches a view
        // of another class. Only a missing id reaches the NullPointerException.
        RadioGroup genderGroup = (RadioGroup) ViewBindings.findChildViewById(rootView, id);

        if (genderGroup != null) {
        id = R.id.toolbar;
        Toolbar toolbar = (Toolbar) ViewBindings.findChildViewById(rootView, id);

        if (toolbar != null) {
        id = R.id.header_text;
        TextView headerText = (TextView) ViewBindings.findChildViewById(rootView, id);

        if (headerText != null) {
        id = R.id.remark_input;
        EditText remarkInput = (EditText) ViewBindings.findChildViewById(rootView, id);

        if (remarkInput != null) {
        id = R.id.error_text;
        TextView errorText = (TextView) ViewBindings.findChildViewById(rootView, id);

        if (errorText != null) {
        id = R.id.hint_text;
        TextView hintText = (TextView) ViewBindings.findChildViewById(rootView, id);

        if (hintText != null) {
        id = R.id.status_text;
        TextView statusText = (TextView) ViewBindings.findChildViewById(rootView, id);

        if (statusText != null) {
        id = R.id.footer_text;
        TextView footerText = (TextView) ViewBindings.findChildViewById(rootView, id);

        if (footerText != null) {
            // Only reached after all sixteen lookups succeed. The root cast needs the form
            // layout's top element to be a LinearLayout.
            return new FormBinding2((LinearLayout) rootView, submitButton, nameInput, phoneInput,
                emailInput, addressInput, avatarImage, maleRadio, femaleRadio, genderGroup,
                toolbar, headerText, remarkInput, errorText, hintText, statusText, footerText);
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
        }
        }
        }
        }
        }

        // Builds the message from the resource name of id. For example, a tree without email_input
        // reports that id, since phone_input and everything before it were found.
        throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
    }
}
