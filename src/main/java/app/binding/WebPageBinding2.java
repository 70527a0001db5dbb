/*
 * Binds the web_page layout. inflate builds the tree with a RelativeLayout root, and bind looks up
 * the back_button Button and then the WebView below it before calling the constructor. If either
 * is missing, bind throws a NullPointerException with the id of the first one not found.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.alvoria.dcyyapk.R;

public final class WebPageBinding2 implements ViewBinding {

    @NonNull
    public final RelativeLayout root;

    @NonNull
    public final Button backButton;

    @NonNull
    public final WebView webView;

    public WebPageBinding2(@NonNull RelativeLayout root,
                            @NonNull Button backButton,
                            @NonNull WebView webView) {
        this.root = root;
        this.backButton = backButton;
        this.webView = webView;
    }

    @NonNull
    @Override
    public RelativeLayout getRoot() {
        return root;
    }

    @NonNull
    public static WebPageBinding2 inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static WebPageBinding2 inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
            boolean attachToParent) {
        // The parent only supplies layout parameters and attaching is done by hand, so passing
        // true with a null parent throws NullPointerException at addView.
        View root = inflater.inflate(R.layout.web_page, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static WebPageBinding2 bind(@NonNull View rootView) {
        // If back_button is missing, web_view is never searched and the exception names
        // back_button.
        int id = R.id.back_button;
        Button backButton = (Button) ViewBindings.findChildViewById(rootView, id);

        if (backButton != null) {
        id = R.id.web_view;
        WebView webView = (WebView) ViewBindings.findChildViewById(rootView, id);

        if (webView != null) {
            // The cast requires the layout's root to be a RelativeLayout. Any other root class
            // throws ClassCastException after both lookups have succeeded.
            return new WebPageBinding2((RelativeLayout) rootView, backButton, webView);
        }
        }

        throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
    }
}
