/*
 * Binds the download_item layout to final fields: a RelativeLayout root with nine children,
 * including a progress bar, an image, an input field and three buttons. Inflation goes through
 * bind, which checks each child ID in turn and throws on the first missing one, so every returned
 * binding holds all nine views. Several fields are bound to IDs that differ from their names, as
 * noted at those fields.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.alvoria.dcyyapk.R;

public final class DownloadItemBinding implements ViewBinding {
  @NonNull
  public final RelativeLayout rootView;

  @NonNull
  public final Button actionButton;

  @NonNull
  public final EditText inputEdit;

  /**
   * Bound to item_title_text.
   */
  @NonNull
  public final TextView titleText;

  @NonNull
  public final ImageView thumbnailImage;

  @NonNull
  public final ProgressBar progressBar;

  /**
   * Bound to item_cancel_button.
   */
  @NonNull
  public final Button cancelButton;

  @NonNull
  public final Button retryButton;

  /**
   * Holds the LinearLayout with ID progress_layout; no footer_layout ID is read here.
   */
  @NonNull
  public final LinearLayout footerLayout;

  /**
   * Holds the view with ID url_text.
   */
  @NonNull
  public final TextView statusText;

  public DownloadItemBinding(@NonNull RelativeLayout rootView, @NonNull Button actionButton,
      @NonNull EditText inputEdit, @NonNull TextView titleText,
      @NonNull ImageView thumbnailImage, @NonNull ProgressBar progressBar,
      @NonNull Button cancelButton, @NonNull Button retryButton,
      @NonNull LinearLayout footerLayout, @NonNull TextView statusText) {
    this.rootView = rootView;
    this.actionButton = actionButton;
    this.inputEdit = inputEdit;
    this.titleText = titleText;
    this.thumbnailImage = thumbnailImage;
    this.progressBar = progressBar;
    this.cancelButton = cancelButton;
    this.retryButton = retryButton;
    this.footerLayout = footerLayout;
    this.statusText = statusText;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DownloadItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DownloadItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attaching is done by addView after inflating with the flag false, so bind receives the
    // RelativeLayout root rather than parent. A true attachToParent with a null parent throws at
    // addView.
    View root = inflater.inflate(R.layout.download_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DownloadItemBinding bind(@NonNull View rootView) {
    // A missing child view leaves the block with its ID still in "id" for the error below.
    int id;
    // Any null lookup breaks out of this block, skipping the constructor call and falling through
    // to the shared throw.
    missingId: {
      id = R.id.action_button;
      Button actionButton = ViewBindings.findChildViewById(rootView, id);
      if (actionButton == null) {
        break missingId;
      }

      id = R.id.input_edit;
      EditText inputEdit = ViewBindings.findChildViewById(rootView, id);
      if (inputEdit == null) {
        break missingId;
      }

      id = R.id.item_title_text;
      TextView titleText = ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      id = R.id.thumbnail_image;
      ImageView thumbnailImage = ViewBindings.findChildViewById(rootView, id);
      if (thumbnailImage == null) {
        break missingId;
      }

      id = R.id.progress_bar;
      ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.item_cancel_button;
      Button cancelButton = ViewBindings.findChildViewById(rootView, id);
      if (cancelButton == null) {
        break missingId;
      }

      id = R.id.retry_button;
      Button retryButton = ViewBindings.findChildViewById(rootView, id);
      if (retryButton == null) {
        break missingId;
      }

      id = R.id.progress_layout;
      LinearLayout footerLayout = ViewBindings.findChildViewById(rootView, id);
      if (footerLayout == null) {
        break missingId;
      }

      id = R.id.url_text;
      TextView statusText = ViewBindings.findChildViewById(rootView, id);
      if (statusText == null) {
        break missingId;
      }

      // The cast to RelativeLayout happens only after all nine views have been found.
      return new DownloadItemBinding((RelativeLayout) rootView, actionButton, inputEdit, titleText,
          thumbnailImage, progressBar, cancelButton, retryButton, footerLayout, statusText);
    }
    // If retry_button is absent, for example, the first six lookups pass, the seventh leaves id at
    // R.id.retry_button, and that resource's full name goes into the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
