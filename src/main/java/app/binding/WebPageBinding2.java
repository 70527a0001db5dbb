package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.alvoria.dcyyapk.AppResources;

/**
 * Binding for web_page: a RelativeLayout root with a back button and a WebView. bind requires
 * both.
 */
public final class WebPageBinding2 implements e3.b_2 {

    @e.n0_2
    public final RelativeLayout root;

    @e.n0_2
    public final Button backButton;

    @e.n0_2
    public final WebView webView;

    public WebPageBinding2(@e.n0_2 RelativeLayout root,
                            @e.n0_2 Button backButton,
                            @e.n0_2 WebView webView) {
        this.root = root;
        this.backButton = backButton;
        this.webView = webView;
    }

    @e.n0_2
    @Override
    public RelativeLayout a() {
        return root;
    }

    @e.n0_2
    public static WebPageBinding2 inflate(@e.n0_2 LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @e.n0_2
    public static WebPageBinding2 inflate(@e.n0_2 LayoutInflater inflater, @e.p0_2 ViewGroup parent,
            boolean attachToParent) {
        // Inflated unattached and added by addView, which needs a non-null parent when
        // attachToParent is true.
        View root = inflater.inflate(AppResources.ResLayout.web_page, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @e.n0_2
    public static WebPageBinding2 bind(@e.n0_2 View rootView) {
        // back_button is checked first, so if both views are absent the exception names
        // back_button.
        int id = AppResources.ResId.back_button;
        Button backButton = (Button) e3.c_2.a(rootView, id);

        if (backButton != null) {
        id = AppResources.ResId.web_view;
        WebView webView = (WebView) e3.c_2.a(rootView, id);

        if (webView != null) {
            // The root must be a RelativeLayout or this cast throws ClassCastException.
            return new WebPageBinding2((RelativeLayout) rootView, backButton, webView);
        }
        }

        // id names the view whose lookup returned null.
        throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
    }
}
