/*
 * Turns the form_account layout into an object with typed, final references to its
 * ConstraintLayout root and eleven named children, so callers reach each view through a field
 * instead of repeated lookups. Both inflate overloads end in bind, which looks up every required
 * child by ID in a fixed order. It either builds the holder or throws, naming the first ID it
 * could not find. Callers that already have an inflated view can call bind directly, and getRoot
 * returns the same root view that was inflated or passed in.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.alvoria.dcyyapk.R;

public final class AccountFormBinding implements ViewBinding {
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final Button saveButton;

  @NonNull
  public final EditText nameEdit;

  @NonNull
  public final EditText emailEdit;

  @NonNull
  public final LinearLayout formLayout;

  /**
   * Holds the view whose ID is account_edit, not phone_edit; the phone_edit view is stored in
   * addressEdit below.
   */
  @NonNull
  public final EditText phoneEdit;

  /**
   * Holds the view with ID hint_text.
   */
  @NonNull
  public final TextView statusText;

  @NonNull
  public final EditText addressEdit;

  @NonNull
  public final LinearLayout footerLayout;

  @NonNull
  public final Button confirmButton;

  @NonNull
  public final Button deleteButton;

  @NonNull
  public final EditText noteEdit;

  /**
   * Stores the given views as they are, without checking them; only bind confirms that each one
   * exists before calling this.
   */
  public AccountFormBinding(@NonNull ConstraintLayout rootView, @NonNull Button saveButton,
      @NonNull EditText nameEdit, @NonNull EditText emailEdit, @NonNull LinearLayout formLayout,
      @NonNull EditText phoneEdit, @NonNull TextView statusText, @NonNull EditText addressEdit,
      @NonNull LinearLayout footerLayout, @NonNull Button confirmButton,
      @NonNull Button deleteButton, @NonNull EditText noteEdit) {
    this.rootView = rootView;
    this.saveButton = saveButton;
    this.nameEdit = nameEdit;
    this.emailEdit = emailEdit;
    this.formLayout = formLayout;
    this.phoneEdit = phoneEdit;
    this.statusText = statusText;
    this.addressEdit = addressEdit;
    this.footerLayout = footerLayout;
    this.confirmButton = confirmButton;
    this.deleteButton = deleteButton;
    this.noteEdit = noteEdit;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static AccountFormBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent, the root's XML layout parameters are not resolved against any container,
    // and the view stays detached until the caller adds it.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AccountFormBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater's attach flag stays false, so the call returns the layout's root rather than
    // the parent, which bind needs. Passing parent still gives the root fitting layout parameters.
    // When attachToParent is true, parent must be non-null or addView throws a
    // NullPointerException.
    View root = inflater.inflate(R.layout.form_account, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AccountFormBinding bind(@NonNull View rootView) {
    // A missing child view leaves the block with its ID still in "id" for the error below.
    int id;
    missingId: {
      id = R.id.save_button;
      Button saveButton = ViewBindings.findChildViewById(rootView, id);
      if (saveButton == null) {
        break missingId;
      }

      id = R.id.name_edit;
      EditText nameEdit = ViewBindings.findChildViewById(rootView, id);
      if (nameEdit == null) {
        break missingId;
      }

      id = R.id.email_edit;
      EditText emailEdit = ViewBindings.findChildViewById(rootView, id);
      if (emailEdit == null) {
        break missingId;
      }

      id = R.id.form_layout;
      LinearLayout formLayout = ViewBindings.findChildViewById(rootView, id);
      if (formLayout == null) {
        break missingId;
      }

      id = R.id.account_edit;
      EditText phoneEdit = ViewBindings.findChildViewById(rootView, id);
      if (phoneEdit == null) {
        break missingId;
      }

      id = R.id.hint_text;
      TextView statusText = ViewBindings.findChildViewById(rootView, id);
      if (statusText == null) {
        break missingId;
      }

      id = R.id.phone_edit;
      EditText addressEdit = ViewBindings.findChildViewById(rootView, id);
      if (addressEdit == null) {
        break missingId;
      }

      id = R.id.footer_layout;
      LinearLayout footerLayout = ViewBindings.findChildViewById(rootView, id);
      if (footerLayout == null) {
        break missingId;
      }

      id = R.id.confirm_button;
      Button confirmButton = ViewBindings.findChildViewById(rootView, id);
      if (confirmButton == null) {
        break missingId;
      }

      id = R.id.delete_button;
      Button deleteButton = ViewBindings.findChildViewById(rootView, id);
      if (deleteButton == null) {
        break missingId;
      }

      id = R.id.note_edit;
      EditText noteEdit = ViewBindings.findChildViewById(rootView, id);
      if (noteEdit == null) {
        break missingId;
      }

      // The cast assumes the layout's top element is a ConstraintLayout. It runs only after all
      // eleven lookups succeed, so a different root type shows up as a ClassCastException, not as
      // the missing-view error.
      return new AccountFormBinding((ConstraintLayout) rootView, saveButton, nameEdit, emailEdit,
          formLayout, phoneEdit, statusText, addressEdit, footerLayout, confirmButton, deleteButton,
          noteEdit);
    }
    // getResourceName gives the full package:type/entry name. For example, if the first lookup
    // fails, the message ends in ":id/save_button" after the package name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
