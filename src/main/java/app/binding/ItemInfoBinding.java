/*
 * Binds the item_info layout, a LinearLayout root with one icon image and five text views, to
 * final fields. Both inflate overloads inflate the layout and delegate to bind. bind finds each
 * child by id in a fixed order and constructs the object only after all six are found. Otherwise
 * it throws with the name of the first missing id.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alvoria.dcyyapk.R;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class ItemInfoBinding implements ViewBinding {
    @NonNull
    public final LinearLayout root;

    @NonNull
    public final TextView titleText;

    @NonNull
    public final TextView subtitleText;

    @NonNull
    public final ImageView iconImage;

    @NonNull
    public final TextView detailText;

    @NonNull
    public final TextView footerText;

    @NonNull
    public final TextView actionText;

    /**
     * Stores the views unchecked; bind is responsible for supplying six views found under the same
     * root.
     */
    public ItemInfoBinding(@NonNull LinearLayout root, @NonNull TextView titleText,
            @NonNull TextView subtitleText, @NonNull ImageView iconImage,
            @NonNull TextView detailText, @NonNull TextView footerText, @NonNull TextView actionText) {
        this.root = root;
        this.titleText = titleText;
        this.subtitleText = subtitleText;
        this.iconImage = iconImage;
        this.detailText = detailText;
        this.footerText = footerText;
        this.actionText = actionText;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        // Returns the LinearLayout passed to bind, the view to add to a list row or container.
        return root;
    }

    @NonNull
    public static ItemInfoBinding inflate(@NonNull LayoutInflater inflater) {
        // A null parent means the root's layout_ attributes produce no LayoutParams and nothing is
        // attached.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ItemInfoBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // attachToRoot is false so the call returns the item root instead of parent; parent only
        // shapes its LayoutParams.
        View root = inflater.inflate(R.layout.item_info, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ItemInfoBinding bind(@NonNull View rootView) {
        // Leaves the block with the id of the first view that is missing.
        int id;
        // Each lookup first records its id, so breaking out leaves the id of the first view not
        // found, e.g. info_icon_image if the image is absent.
        missingId: {
            id = R.id.info_title_text;
            TextView titleText = (TextView) ViewBindings.findChildViewById(rootView, id);
            if (titleText == null) {
                break missingId;
            }

            id = R.id.info_subtitle_text;
            TextView subtitleText = (TextView) ViewBindings.findChildViewById(rootView, id);
            if (subtitleText == null) {
                break missingId;
            }

            id = R.id.info_icon_image;
            // The only non-text child; a view with this id that is not an ImageView fails at this
            // cast.
            ImageView iconImage = (ImageView) ViewBindings.findChildViewById(rootView, id);
            if (iconImage == null) {
                break missingId;
            }

            id = R.id.info_detail_text;
            TextView detailText = (TextView) ViewBindings.findChildViewById(rootView, id);
            if (detailText == null) {
                break missingId;
            }

            id = R.id.info_footer_text;
            TextView footerText = (TextView) ViewBindings.findChildViewById(rootView, id);
            if (footerText == null) {
                break missingId;
            }

            id = R.id.info_action_text;
            TextView actionText = (TextView) ViewBindings.findChildViewById(rootView, id);
            if (actionText == null) {
                break missingId;
            }

            // Reached only after all six lookups succeed; rootView must be this layout's
            // LinearLayout root for the cast to pass.
            return new ItemInfoBinding((LinearLayout) rootView, titleText, subtitleText, iconImage,
                    detailText, footerText, actionText);
        }
        // getResourceName gives package:type/entry, which makes the missing view readable in the
        // message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
