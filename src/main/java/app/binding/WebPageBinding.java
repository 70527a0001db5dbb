/*
 * Binds the activity_webview layout to fourteen typed final fields: a WebView, six buttons, two
 * text views and five nested layouts under a RelativeLayout root. Both inflate overloads produce
 * the root view and hand it to bind, the only place that checks the tree. bind resolves the
 * children in a fixed order, with the WebView last, and throws naming the first missing ID. A
 * binding therefore exists only when every field points at a view found in the root's tree.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.alvoria.dcyyapk.R;

public final class WebPageBinding implements ViewBinding {
  @NonNull
  public final RelativeLayout rootView;

  @NonNull
  public final LinearLayout toolbarLayout;

  @NonNull
  public final Button backButton;

  @NonNull
  public final Button forwardButton;

  @NonNull
  public final Button refreshButton;

  @NonNull
  public final Button homeButton;

  @NonNull
  public final Button menuButton;

  @NonNull
  public final Button closeButton;

  @NonNull
  public final RelativeLayout topBar;

  @NonNull
  public final RelativeLayout bottomBar;

  @NonNull
  public final LinearLayout progressLayout;

  @NonNull
  public final LinearLayout contentLayout;

  /**
   * Bound to page_title_text.
   */
  @NonNull
  public final TextView titleText;

  @NonNull
  public final TextView urlText;

  @NonNull
  public final WebView webView;

  /**
   * Stores all fourteen references without checks, in the same order bind looks them up.
   */
  public WebPageBinding(@NonNull RelativeLayout rootView, @NonNull LinearLayout toolbarLayout,
      @NonNull Button backButton, @NonNull Button forwardButton, @NonNull Button refreshButton,
      @NonNull Button homeButton, @NonNull Button menuButton, @NonNull Button closeButton,
      @NonNull RelativeLayout topBar, @NonNull RelativeLayout bottomBar,
      @NonNull LinearLayout progressLayout, @NonNull LinearLayout contentLayout,
      @NonNull TextView titleText, @NonNull TextView urlText, @NonNull WebView webView) {
    this.rootView = rootView;
    this.toolbarLayout = toolbarLayout;
    this.backButton = backButton;
    this.forwardButton = forwardButton;
    this.refreshButton = refreshButton;
    this.homeButton = homeButton;
    this.menuButton = menuButton;
    this.closeButton = closeButton;
    this.topBar = topBar;
    this.bottomBar = bottomBar;
    this.progressLayout = progressLayout;
    this.contentLayout = contentLayout;
    this.titleText = titleText;
    this.urlText = urlText;
    this.webView = webView;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static WebPageBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates detached with no parent; the caller is expected to add getRoot() to a container
    // itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static WebPageBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // The attach flag stays false, so the inflater returns the RelativeLayout root that bind
    // needs; addView does the attaching when requested and throws if parent is null.
    View root = inflater.inflate(R.layout.activity_webview, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static WebPageBinding bind(@NonNull View rootView) {
    // A missing child view leaves the block with its ID still in "id" for the error below.
    int id;
    // A failed lookup breaks out here, skipping the return so that control reaches the error path
    // below.
    missingId: {
      id = R.id.toolbar_layout;
      LinearLayout toolbarLayout = ViewBindings.findChildViewById(rootView, id);
      if (toolbarLayout == null) {
        break missingId;
      }

      id = R.id.back_button;
      Button backButton = ViewBindings.findChildViewById(rootView, id);
      if (backButton == null) {
        break missingId;
      }

      id = R.id.forward_button;
      Button forwardButton = ViewBindings.findChildViewById(rootView, id);
      if (forwardButton == null) {
        break missingId;
      }

      id = R.id.refresh_button;
      Button refreshButton = ViewBindings.findChildViewById(rootView, id);
      if (refreshButton == null) {
        break missingId;
      }

      id = R.id.home_button;
      Button homeButton = ViewBindings.findChildViewById(rootView, id);
      if (homeButton == null) {
        break missingId;
      }

      id = R.id.menu_button;
      Button menuButton = ViewBindings.findChildViewById(rootView, id);
      if (menuButton == null) {
        break missingId;
      }

      id = R.id.close_button;
      Button closeButton = ViewBindings.findChildViewById(rootView, id);
      if (closeButton == null) {
        break missingId;
      }

      id = R.id.top_bar;
      RelativeLayout topBar = ViewBindings.findChildViewById(rootView, id);
      if (topBar == null) {
        break missingId;
      }

      id = R.id.bottom_bar;
      RelativeLayout bottomBar = ViewBindings.findChildViewById(rootView, id);
      if (bottomBar == null) {
        break missingId;
      }

      id = R.id.progress_layout;
      LinearLayout progressLayout = ViewBindings.findChildViewById(rootView, id);
      if (progressLayout == null) {
        break missingId;
      }

      id = R.id.content_layout;
      LinearLayout contentLayout = ViewBindings.findChildViewById(rootView, id);
      if (contentLayout == null) {
        break missingId;
      }

      id = R.id.page_title_text;
      TextView titleText = ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      id = R.id.url_text;
      TextView urlText = ViewBindings.findChildViewById(rootView, id);
      if (urlText == null) {
        break missingId;
      }

      id = R.id.web_view;
      // The generic lookup is cast to the variable's type, so a view with the right ID but a
      // different class throws ClassCastException rather than the missing-view error.
      WebView webView = ViewBindings.findChildViewById(rootView, id);
      if (webView == null) {
        break missingId;
      }

      // Reached only when all fourteen lookups succeed; the root must then be a RelativeLayout, or
      // the cast throws.
      return new WebPageBinding((RelativeLayout) rootView, toolbarLayout, backButton, forwardButton,
          refreshButton, homeButton, menuButton, closeButton, topBar, bottomBar, progressLayout,
          contentLayout, titleText, urlText, webView);
    }
    // If close_button is missing, the six lookups before it succeed and the message carries
    // close_button's full resource name; top_bar and the IDs after it are never checked.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
