package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alvoria.dcyyapk.AppResources;

import e.n0_2;
import e.p0_2;
import e3.b_2;
import e3.c_2;

/**
 * Binding for item_info: a LinearLayout root with an icon and five text views, all required.
 */
public final class ItemInfoBinding implements b_2 {
    @n0_2
    public final LinearLayout root;

    @n0_2
    public final TextView titleText;

    @n0_2
    public final TextView subtitleText;

    @n0_2
    public final ImageView iconImage;

    @n0_2
    public final TextView detailText;

    @n0_2
    public final TextView footerText;

    @n0_2
    public final TextView actionText;

    public ItemInfoBinding(@n0_2 LinearLayout root, @n0_2 TextView titleText,
            @n0_2 TextView subtitleText, @n0_2 ImageView iconImage,
            @n0_2 TextView detailText, @n0_2 TextView footerText, @n0_2 TextView actionText) {
        this.root = root;
        this.titleText = titleText;
        this.subtitleText = subtitleText;
        this.iconImage = iconImage;
        this.detailText = detailText;
        this.footerText = footerText;
        this.actionText = actionText;
    }

    @Override
    @n0_2
    public LinearLayout a() {
        return root;
    }

    /**
     * Without a parent the root's layout_ attributes are ignored.
     */
    @n0_2
    public static ItemInfoBinding inflate(@n0_2 LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @n0_2
    public static ItemInfoBinding inflate(@n0_2 LayoutInflater inflater,
            @p0_2 ViewGroup parent, boolean attachToParent) {
        // Inflates unattached so the result is the LinearLayout root, not parent; attachment
        // happens through addView below.
        View root = inflater.inflate(AppResources.Layout.item_info, parent, false);
        // parent must be non-null whenever attachToParent is true, otherwise addView throws a
        // NullPointerException.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @n0_2
    public static ItemInfoBinding bind(@n0_2 View rootView) {
        // Leaves the block with the id of the first view that is missing.
        int id;
        missingId: {
            id = AppResources.Id.info_title_text;
            TextView titleText = (TextView) c_2.a(rootView, id);
            if (titleText == null) {
                break missingId;
            }

            id = AppResources.Id.info_subtitle_text;
            TextView subtitleText = (TextView) c_2.a(rootView, id);
            if (subtitleText == null) {
                break missingId;
            }

            id = AppResources.Id.info_icon_image;
            ImageView iconImage = (ImageView) c_2.a(rootView, id);
            if (iconImage == null) {
                break missingId;
            }

            id = AppResources.Id.info_detail_text;
            TextView detailText = (TextView) c_2.a(rootView, id);
            if (detailText == null) {
                break missingId;
            }

            id = AppResources.Id.info_footer_text;
            TextView footerText = (TextView) c_2.a(rootView, id);
            if (footerText == null) {
                break missingId;
            }

            id = AppResources.Id.info_action_text;
            TextView actionText = (TextView) c_2.a(rootView, id);
            if (actionText == null) {
                break missingId;
            }

            // A root of any type other than LinearLayout fails here with a ClassCastException.
            return new ItemInfoBinding((LinearLayout) rootView, titleText, subtitleText, iconImage,
                    detailText, footerText, actionText);
        }
        // Reached only via break, so id is the first of the six ids, in field order, whose view
        // was not found.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
