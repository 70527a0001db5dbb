/*
 * Binds the layout named form, a ConstraintLayout holding a check box, three text views, five edit
 * texts, two buttons and two linear layouts, to thirteen typed final fields. Inflation always
 * passes through bind, which resolves the children one at a time in the order the fields are
 * declared. The first absent ID ends the walk and is reported by name, so no partly filled binding
 * is ever returned. The fields are final and set once in the constructor, so a binding stays tied
 * to the view tree it was built from.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.alvoria.dcyyapk.R;

public final class ConfigFormBinding implements ViewBinding {
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final CheckBox checkBox;

  @NonNull
  public final TextView titleText;

  @NonNull
  public final EditText nameEdit;

  @NonNull
  public final EditText emailEdit;

  @NonNull
  public final LinearLayout formLayout;

  @NonNull
  public final Button submitButton;

  @NonNull
  public final TextView statusText;

  @NonNull
  public final EditText codeEdit;

  @NonNull
  public final TextView hintText;

  @NonNull
  public final EditText phoneEdit;

  @NonNull
  public final LinearLayout footerLayout;

  @NonNull
  public final Button cancelButton;

  @NonNull
  public final EditText noteEdit;

  /**
   * Takes the views in the same order bind finds them and stores them without any check; only bind
   * verifies that they are present.
   */
  public ConfigFormBinding(@NonNull ConstraintLayout rootView, @NonNull CheckBox checkBox,
      @NonNull TextView titleText, @NonNull EditText nameEdit, @NonNull EditText emailEdit,
      @NonNull LinearLayout formLayout, @NonNull Button submitButton,
      @NonNull TextView statusText, @NonNull EditText codeEdit, @NonNull TextView hintText,
      @NonNull EditText phoneEdit, @NonNull LinearLayout footerLayout,
      @NonNull Button cancelButton, @NonNull EditText noteEdit) {
    this.rootView = rootView;
    this.checkBox = checkBox;
    this.titleText = titleText;
    this.nameEdit = nameEdit;
    this.emailEdit = emailEdit;
    this.formLayout = formLayout;
    this.submitButton = submitButton;
    this.statusText = statusText;
    this.codeEdit = codeEdit;
    this.hintText = hintText;
    this.phoneEdit = phoneEdit;
    this.footerLayout = footerLayout;
    this.cancelButton = cancelButton;
    this.noteEdit = noteEdit;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ConfigFormBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the root's XML layout parameters are not resolved against any
    // container, and the view is left detached until the caller adds it.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ConfigFormBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent while keeping the inflater's attach flag false gives the root fitting layout
    // parameters but returns the root itself, which bind needs. The manual addView then attaches
    // it when asked, and parent must not be null in that case.
    View root = inflater.inflate(R.layout.form, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ConfigFormBinding bind(@NonNull View rootView) {
    // A missing child view leaves the block with its ID still in "id" for the error below.
    int id;
    // The labeled block lets any failed lookup jump past the return to the single error path after
    // it, so the throw is written once rather than after every lookup.
    missingId: {
      id = R.id.check_box;
      CheckBox checkBox = ViewBindings.findChildViewById(rootView, id);
      if (checkBox == null) {
        break missingId;
      }

      id = R.id.title_text;
      TextView titleText = ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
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

      id = R.id.submit_button;
      Button submitButton = ViewBindings.findChildViewById(rootView, id);
      if (submitButton == null) {
        break missingId;
      }

      id = R.id.status_text;
      TextView statusText = ViewBindings.findChildViewById(rootView, id);
      if (statusText == null) {
        break missingId;
      }

      id = R.id.code_edit;
      EditText codeEdit = ViewBindings.findChildViewById(rootView, id);
      if (codeEdit == null) {
        break missingId;
      }

      id = R.id.hint_text;
      TextView hintText = ViewBindings.findChildViewById(rootView, id);
      if (hintText == null) {
        break missingId;
      }

      id = R.id.phone_edit;
      EditText phoneEdit = ViewBindings.findChildViewById(rootView, id);
      if (phoneEdit == null) {
        break missingId;
      }

      id = R.id.footer_layout;
      LinearLayout footerLayout = ViewBindings.findChildViewById(rootView, id);
      if (footerLayout == null) {
        break missingId;
      }

      id = R.id.cancel_button;
      Button cancelButton = ViewBindings.findChildViewById(rootView, id);
      if (cancelButton == null) {
        break missingId;
      }

      id = R.id.note_edit;
      EditText noteEdit = ViewBindings.findChildViewById(rootView, id);
      if (noteEdit == null) {
        break missingId;
      }

      // Reached only if all thirteen lookups succeeded; the cast then requires the root to be a
      // ConstraintLayout.
      return new ConfigFormBinding((ConstraintLayout) rootView, checkBox, titleText, nameEdit,
          emailEdit, formLayout, submitButton, statusText, codeEdit, hintText, phoneEdit,
          footerLayout, cancelButton, noteEdit);
    }
    // Example: if the layout lacks code_edit, the seven lookups from check_box through status_text
    // succeed. The eighth leaves the block with id holding R.id.code_edit, and the message ends in
    // ":id/code_edit". Later children such as hint_text are never checked.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
