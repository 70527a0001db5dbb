/*
 * Holds direct references to the dialog layout's LinearLayout root and its ten child views, so
 * callers can use them without repeated lookups. Both inflate overloads build the layout and hand
 * the new root to bind. bind looks up each child by resource ID in a fixed order and passes them
 * all to the constructor. If any child is absent, bind stops at the first missing one and throws
 * instead of returning a partial object. Fields are final and set once, and the class keeps no
 * other state.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.alvoria.dcyyapk.R;

/**
 * Some fields are bound to IDs with different names: okButton comes from confirm_button, sectionB
 * from empty_panel and messageText from subtitle_text, so search the layout by those IDs when
 * changing it.
 */
public final class DialogBinding implements ViewBinding {
    @NonNull
    public final LinearLayout root;

    @NonNull
    public final Button okButton;

    @NonNull
    public final Button cancelButton;

    @NonNull
    public final LinearLayout sectionA;

    @NonNull
    public final LinearLayout sectionB;

    @NonNull
    public final LinearLayout sectionC;

    @NonNull
    public final RecyclerView list;

    @NonNull
    public final Spinner firstSpinner;

    @NonNull
    public final Spinner secondSpinner;

    @NonNull
    public final TextView titleText;

    @NonNull
    public final TextView messageText;

    /**
     * Stores the views as given, with no checks; bind only calls this once every view has been
     * found.
     */
    public DialogBinding(@NonNull LinearLayout root, @NonNull Button okButton,
            @NonNull Button cancelButton, @NonNull LinearLayout sectionA,
            @NonNull LinearLayout sectionB, @NonNull LinearLayout sectionC,
            @NonNull RecyclerView list, @NonNull Spinner firstSpinner,
            @NonNull Spinner secondSpinner, @NonNull TextView titleText,
            @NonNull TextView messageText) {
        this.root = root;
        this.okButton = okButton;
        this.cancelButton = cancelButton;
        this.sectionA = sectionA;
        this.sectionB = sectionB;
        this.sectionC = sectionC;
        this.list = list;
        this.firstSpinner = firstSpinner;
        this.secondSpinner = secondSpinner;
        this.titleText = titleText;
        this.messageText = messageText;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return root;
    }

    @NonNull
    public static DialogBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static DialogBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // attachToRoot is passed as false even when attaching, so the parent only supplies layout
        // params; the addView below does the attaching and needs a non-null parent when
        // attachToParent is true.
        View root = inflater.inflate(R.layout.dialog, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static DialogBinding bind(@NonNull View rootView) {
        // id is declared outside the labeled block so that, after a break, it still names the
        // lookup that failed.
        int id;
        missingId: {
            // Each ID is set before its lookup, and this order decides which ID is reported: if
            // both confirm_button and subtitle_text are absent, only confirm_button is named.
            id = R.id.confirm_button;
            Button okButton = ViewBindings.findChildViewById(rootView, id);
            if (okButton == null) {
                break missingId;
            }

            id = R.id.dialog_cancel_button;
            Button cancelButton = ViewBindings.findChildViewById(rootView, id);
            if (cancelButton == null) {
                break missingId;
            }

            id = R.id.section_a;
            LinearLayout sectionA = ViewBindings.findChildViewById(rootView, id);
            if (sectionA == null) {
                break missingId;
            }

            id = R.id.empty_panel;
            LinearLayout sectionB = ViewBindings.findChildViewById(rootView, id);
            if (sectionB == null) {
                break missingId;
            }

            id = R.id.section_c;
            LinearLayout sectionC = ViewBindings.findChildViewById(rootView, id);
            if (sectionC == null) {
                break missingId;
            }

            id = R.id.dialog_list;
            RecyclerView list = ViewBindings.findChildViewById(rootView, id);
            if (list == null) {
                break missingId;
            }

            id = R.id.first_spinner;
            Spinner firstSpinner = ViewBindings.findChildViewById(rootView, id);
            if (firstSpinner == null) {
                break missingId;
            }

            id = R.id.second_spinner;
            Spinner secondSpinner = ViewBindings.findChildViewById(rootView, id);
            if (secondSpinner == null) {
                break missingId;
            }

            id = R.id.dialog_title_text;
            TextView titleText = ViewBindings.findChildViewById(rootView, id);
            if (titleText == null) {
                break missingId;
            }

            id = R.id.subtitle_text;
            TextView messageText = ViewBindings.findChildViewById(rootView, id);
            if (messageText == null) {
                break missingId;
            }

            // Reached only when all ten lookups succeed; the cast throws ClassCastException unless
            // the layout's root is a LinearLayout.
            return new DialogBinding((LinearLayout) rootView, okButton, cancelButton, sectionA,
                    sectionB, sectionC, list, firstSpinner, secondSpinner, titleText, messageText);
        }
        // Turns the numeric ID back into its full resource name so the message is readable.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
