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
 * Binding for status_item: a LinearLayout root with one ImageView and six TextViews, all required.
 */
public final class StatusItemBinding implements b_2 {
    @n0_2
    public final LinearLayout root;

    @n0_2
    public final TextView titleText;

    @n0_2
    public final TextView subtitleText;

    @n0_2
    public final TextView detailText;

    @n0_2
    public final ImageView iconImage;

    @n0_2
    public final TextView valueText;

    @n0_2
    public final TextView labelText;

    @n0_2
    public final TextView footerText;

    public StatusItemBinding(@n0_2 LinearLayout root, @n0_2 TextView titleText,
            @n0_2 TextView subtitleText, @n0_2 TextView detailText,
            @n0_2 ImageView iconImage, @n0_2 TextView valueText, @n0_2 TextView labelText,
            @n0_2 TextView footerText) {
        this.root = root;
        this.titleText = titleText;
        this.subtitleText = subtitleText;
        this.detailText = detailText;
        this.iconImage = iconImage;
        this.valueText = valueText;
        this.labelText = labelText;
        this.footerText = footerText;
    }

    @Override
    @n0_2
    public LinearLayout a() {
        return root;
    }

    @n0_2
    public static StatusItemBinding inflate(@n0_2 LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @n0_2
    public static StatusItemBinding inflate(@n0_2 LayoutInflater inflater,
            @p0_2 ViewGroup parent, boolean attachToParent) {
        // Inflates with attach false so bind receives the root LinearLayout itself; parent, when
        // present, only supplies layout params.
        View root = inflater.inflate(AppResources.Layout.status_item, parent, false);
        // parent may be null only when attachToParent is false; otherwise addView throws a
        // NullPointerException.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @n0_2
    public static StatusItemBinding bind(@n0_2 View rootView) {
        // Leaves the block with the id of the first view that is missing.
        int id;
        missingId: {
            id = AppResources.Id.status_title_text;
            TextView titleText = (TextView) c_2.a(rootView, id);
            if (titleText == null) {
                break missingId;
            }

            id = AppResources.Id.status_subtitle_text;
            TextView subtitleText = (TextView) c_2.a(rootView, id);
            if (subtitleText == null) {
                break missingId;
            }

            id = AppResources.Id.status_detail_text;
            TextView detailText = (TextView) c_2.a(rootView, id);
            if (detailText == null) {
                break missingId;
            }

            // Each cast assumes the layout's view type; a view of another class under this id
            // throws ClassCastException instead of the missing-view error.
            id = AppResources.Id.status_icon_image;
            ImageView iconImage = (ImageView) c_2.a(rootView, id);
            if (iconImage == null) {
                break missingId;
            }

            id = AppResources.Id.status_value_text;
            TextView valueText = (TextView) c_2.a(rootView, id);
            if (valueText == null) {
                break missingId;
            }

            id = AppResources.Id.status_label_text;
            TextView labelText = (TextView) c_2.a(rootView, id);
            if (labelText == null) {
                break missingId;
            }

            id = AppResources.Id.status_footer_text;
            TextView footerText = (TextView) c_2.a(rootView, id);
            if (footerText == null) {
                break missingId;
            }

            // rootView must be a LinearLayout, or this cast throws ClassCastException.
            return new StatusItemBinding((LinearLayout) rootView, titleText, subtitleText,
                    detailText, iconImage, valueText, labelText, footerText);
        }
        // id still holds the last lookup, the first one in field order that returned null.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
