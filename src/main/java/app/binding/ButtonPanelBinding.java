package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alvoria.dcyyapk.AppResources;

import e.n0_2;
import e.p0_2;
import e3.b_2;
import e3.c_2;

/**
 * Holds the twelve views of the button_panel layout, each looked up once by bind; the fields never
 * change after construction.
 */
public final class ButtonPanelBinding implements b_2 {
    @n0_2
    public final LinearLayout root;

    @n0_2
    public final Button firstButton;

    @n0_2
    public final Button secondButton;

    @n0_2
    public final Button thirdButton;

    @n0_2
    public final Button fourthButton;

    @n0_2
    public final Button fifthButton;

    @n0_2
    public final Button sixthButton;

    @n0_2
    public final LinearLayout headerLayout;

    @n0_2
    public final ListView listView;

    @n0_2
    public final LinearLayout footerLayout;

    @n0_2
    public final TextView titleText;

    @n0_2
    public final TextView subtitleText;

    public ButtonPanelBinding(@n0_2 LinearLayout root, @n0_2 Button firstButton,
            @n0_2 Button secondButton, @n0_2 Button thirdButton,
            @n0_2 Button fourthButton, @n0_2 Button fifthButton,
            @n0_2 Button sixthButton, @n0_2 LinearLayout headerLayout,
            @n0_2 ListView listView, @n0_2 LinearLayout footerLayout,
            @n0_2 TextView titleText, @n0_2 TextView subtitleText) {
        this.root = root;
        this.firstButton = firstButton;
        this.secondButton = secondButton;
        this.thirdButton = thirdButton;
        this.fourthButton = fourthButton;
        this.fifthButton = fifthButton;
        this.sixthButton = sixthButton;
        this.headerLayout = headerLayout;
        this.listView = listView;
        this.footerLayout = footerLayout;
        this.titleText = titleText;
        this.subtitleText = subtitleText;
    }

    @Override
    @n0_2
    public LinearLayout a() {
        return root;
    }

    /**
     * With no parent, the root's layout_ attributes have nothing to resolve against and the view
     * is left unattached.
     */
    @n0_2
    public static ButtonPanelBinding inflate(@n0_2 LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * When attachToParent is true, parent must be non-null or addView throws a
     * NullPointerException.
     */
    @n0_2
    public static ButtonPanelBinding inflate(@n0_2 LayoutInflater inflater,
            @p0_2 ViewGroup parent, boolean attachToParent) {
        // Always inflates with attach false so the call returns the layout's own root, which bind
        // then casts; passing parent still lets the root's layout_ attributes be resolved against
        // it.
        View root = inflater.inflate(AppResources.Layout.button_panel, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @n0_2
    public static ButtonPanelBinding bind(@n0_2 View rootView) {
        // Leaves the block with the id of the first view that is missing.
        int id;
        missingId: {
            id = AppResources.Id.panel_first_button;
            Button firstButton = (Button) c_2.a(rootView, id);
            if (firstButton == null) {
                break missingId;
            }

            id = AppResources.Id.panel_second_button;
            Button secondButton = (Button) c_2.a(rootView, id);
            if (secondButton == null) {
                break missingId;
            }

            id = AppResources.Id.panel_third_button;
            Button thirdButton = (Button) c_2.a(rootView, id);
            if (thirdButton == null) {
                break missingId;
            }

            id = AppResources.Id.panel_fourth_button;
            Button fourthButton = (Button) c_2.a(rootView, id);
            if (fourthButton == null) {
                break missingId;
            }

            id = AppResources.Id.panel_fifth_button;
            Button fifthButton = (Button) c_2.a(rootView, id);
            if (fifthButton == null) {
                break missingId;
            }

            id = AppResources.Id.panel_sixth_button;
            Button sixthButton = (Button) c_2.a(rootView, id);
            if (sixthButton == null) {
                break missingId;
            }

            id = AppResources.Id.panel_header_layout;
            LinearLayout headerLayout = (LinearLayout) c_2.a(rootView, id);
            if (headerLayout == null) {
                break missingId;
            }

            id = AppResources.Id.panel_list_view;
            ListView listView = (ListView) c_2.a(rootView, id);
            if (listView == null) {
                break missingId;
            }

            id = AppResources.Id.panel_footer_layout;
            LinearLayout footerLayout = (LinearLayout) c_2.a(rootView, id);
            if (footerLayout == null) {
                break missingId;
            }

            // This one uses the framework id, so a miss is reported under the android package name
            // rather than the app's.
            id = android.R.id.text1;
            TextView titleText = (TextView) c_2.a(rootView, id);
            if (titleText == null) {
                break missingId;
            }

            id = AppResources.Id.panel_subtitle_text;
            TextView subtitleText = (TextView) c_2.a(rootView, id);
            if (subtitleText == null) {
                break missingId;
            }

            // rootView itself must be a LinearLayout; any other root type fails here with a
            // ClassCastException even when every child was found.
            return new ButtonPanelBinding((LinearLayout) rootView, firstButton, secondButton,
                    thirdButton, fourthButton, fifthButton, sixthButton, headerLayout, listView,
                    footerLayout, titleText, subtitleText);
        }
        // Reached only through a break, so id still holds the lookup that returned null; the
        // checks run in field order, so only the first missing view is named.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
