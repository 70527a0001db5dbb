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

import com.alvoria.dcyyapk.AppResources;

/**
 * Binding for form_layout. Every field is filled from the layout by bind, and construction fails
 * if any view is absent.
 */
public final class FormBinding2 implements e3.b_2 {

    @e.n0_2
    public final LinearLayout root;

    @e.n0_2
    public final Button submitButton;

    @e.n0_2
    public final EditText nameInput;

    @e.n0_2
    public final EditText phoneInput;

    @e.n0_2
    public final EditText emailInput;

    @e.n0_2
    public final EditText addressInput;

    @e.n0_2
    public final ImageView avatarImage;

    @e.n0_2
    public final RadioButton maleRadio;

    @e.n0_2
    public final RadioButton femaleRadio;

    @e.n0_2
    public final RadioGroup genderGroup;

    @e.n0_2
    public final Toolbar toolbar;

    @e.n0_2
    public final TextView headerText;

    @e.n0_2
    public final EditText remarkInput;

    @e.n0_2
    public final TextView errorText;

    @e.n0_2
    public final TextView hintText;

    @e.n0_2
    public final TextView statusText;

    @e.n0_2
    public final TextView footerText;

    /**
     * Stores the arguments without checks. Only bind guarantees they are all non-null.
     */
    public FormBinding2(@e.n0_2 LinearLayout root,
                         @e.n0_2 Button submitButton,
                         @e.n0_2 EditText nameInput,
                         @e.n0_2 EditText phoneInput,
                         @e.n0_2 EditText emailInput,
                         @e.n0_2 EditText addressInput,
                         @e.n0_2 ImageView avatarImage,
                         @e.n0_2 RadioButton maleRadio,
                         @e.n0_2 RadioButton femaleRadio,
                         @e.n0_2 RadioGroup genderGroup,
                         @e.n0_2 Toolbar toolbar,
                         @e.n0_2 TextView headerText,
                         @e.n0_2 EditText remarkInput,
                         @e.n0_2 TextView errorText,
                         @e.n0_2 TextView hintText,
                         @e.n0_2 TextView statusText,
                         @e.n0_2 TextView footerText) {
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

    @e.n0_2
    @Override
    public LinearLayout a() {
        return root;
    }

    @e.n0_2
    public static FormBinding2 inflate(@e.n0_2 LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @e.n0_2
    public static FormBinding2 inflate(@e.n0_2 LayoutInflater inflater, @e.p0_2 ViewGroup parent,
            boolean attachToParent) {
        // Attaching is left to the explicit addView so the inflater always returns the layout root
        // itself.
        View root = inflater.inflate(AppResources.ResLayout.form_layout, parent, false);
        // parent must be non-null when attachToParent is true.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @e.n0_2
    public static FormBinding2 bind(@e.n0_2 View rootView) {
        // Each ID is written to id before its lookup, and the chain stops at the first null. Only
        // that first missing view appears in the exception.
        int id = AppResources.ResId.submit_button;
        Button submitButton = (Button) e3.c_2.a(rootView, id);

        if (submitButton != null) {
        id = AppResources.ResId.name_input;
        EditText nameInput = (EditText) e3.c_2.a(rootView, id);

        if (nameInput != null) {
        id = AppResources.ResId.phone_input;
        EditText phoneInput = (EditText) e3.c_2.a(rootView, id);

        if (phoneInput != null) {
        id = AppResources.ResId.email_input;
        EditText emailInput = (EditText) e3.c_2.a(rootView, id);

        if (emailInput != null) {
        id = AppResources.ResId.address_input;
        EditText addressInput = (EditText) e3.c_2.a(rootView, id);

        if (addressInput != null) {
        id = AppResources.ResId.avatar_image;
        ImageView avatarImage = (ImageView) e3.c_2.a(rootView, id);

        if (avatarImage != null) {
        id = AppResources.ResId.male_radio;
        RadioButton maleRadio = (RadioButton) e3.c_2.a(rootView, id);

        if (maleRadio != null) {
        id = AppResources.ResId.female_radio;
        RadioButton femaleRadio = (RadioButton) e3.c_2.a(rootView, id);

        if (femaleRadio != null) {
        id = AppResources.ResId.gender_group;
        // genderGroup is looked up after both radio buttons, so a missing radio button is reported
        // before a missing group.
        RadioGroup genderGroup = (RadioGroup) e3.c_2.a(rootView, id);

        if (genderGroup != null) {
        id = AppResources.ResId.toolbar;
        // The view must be the androidx appcompat Toolbar. A platform Toolbar in the layout fails
        // this cast with ClassCastException.
        Toolbar toolbar = (Toolbar) e3.c_2.a(rootView, id);

        if (toolbar != null) {
        id = AppResources.ResId.header_text;
        TextView headerText = (TextView) e3.c_2.a(rootView, id);

        if (headerText != null) {
        id = AppResources.ResId.remark_input;
        EditText remarkInput = (EditText) e3.c_2.a(rootView, id);

        if (remarkInput != null) {
        id = AppResources.ResId.error_text;
        TextView errorText = (TextView) e3.c_2.a(rootView, id);

        if (errorText != null) {
        id = AppResources.ResId.hint_text;
        TextView hintText = (TextView) e3.c_2.a(rootView, id);

        if (hintText != null) {
        id = AppResources.ResId.status_text;
        TextView statusText = (TextView) e3.c_2.a(rootView, id);

        if (statusText != null) {
        id = AppResources.ResId.footer_text;
        TextView footerText = (TextView) e3.c_2.a(rootView, id);

        if (footerText != null) {
            // The root must be a LinearLayout, or this cast throws ClassCastException.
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

        // Reached only when a lookup returned null; id holds the ID of that view.
        throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
    }
}
