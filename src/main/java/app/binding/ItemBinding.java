/*
 * Binds the item layout's LinearLayout root and its three children, an action button, an icon and
 * a label, into one holder with final fields. inflate creates the layout and delegates to bind,
 * which finds each child by ID and throws, naming the first one it cannot find.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.alvoria.dcyyapk.R;

public final class ItemBinding implements ViewBinding {
    @NonNull
    public final LinearLayout root;

    @NonNull
    public final Button actionButton;

    @NonNull
    public final ImageView icon;

    @NonNull
    public final TextView label;

    public ItemBinding(@NonNull LinearLayout root, @NonNull Button actionButton,
            @NonNull ImageView icon, @NonNull TextView label) {
        this.root = root;
        this.actionButton = actionButton;
        this.icon = icon;
        this.label = label;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return root;
    }

    @NonNull
    public static ItemBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ItemBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
            boolean attachToParent) {
        // Passing false keeps the inflater from attaching; the addView below is the only attach,
        // so parent must not be null when attachToParent is true.
        View root = inflater.inflate(R.layout.item, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ItemBinding bind(@NonNull View rootView) {
        int id;
        // Lookups run in field order, and a failure leaves id at the missing view: with icon
        // absent, the message names icon even if label is also missing.
        missingId: {
            id = R.id.action_button;
            Button actionButton = ViewBindings.findChildViewById(rootView, id);
            if (actionButton == null) {
                break missingId;
            }

            id = R.id.icon;
            ImageView icon = ViewBindings.findChildViewById(rootView, id);
            if (icon == null) {
                break missingId;
            }

            id = R.id.label;
            TextView label = ViewBindings.findChildViewById(rootView, id);
            if (label == null) {
                break missingId;
            }

            // The cast assumes the layout's root element is a LinearLayout.
            return new ItemBinding((LinearLayout) rootView, actionButton, icon, label);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
