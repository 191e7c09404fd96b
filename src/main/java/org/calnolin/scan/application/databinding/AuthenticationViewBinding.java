/*
 * Holds direct references to the views of a sign-in form: user name and password fields with their
 * input layouts, a remember-me check box and its container, and a security-risk message. Both
 * inflate methods build the view tree and pass it to bind. bind looks up each child by id and
 * calls the private constructor only after all seven are found, so every public field of a
 * returned object is non-null.
 */
package org.calnolin.scan.application.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import org.calnolin.scan.application.R;

public final class AuthenticationViewBinding implements ViewBinding {
  /**
   * The root is private and reached through getRoot, while the children are public final fields
   * set once in the constructor.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final CheckBox chkRememberMe;

  @NonNull
  public final TextInputEditText password;

  @NonNull
  public final TextInputLayout passwordLayout;

  @NonNull
  public final LinearLayout rememberMeContainer;

  @NonNull
  public final TextView securityRiskMessage;

  @NonNull
  public final TextInputEditText userName;

  @NonNull
  public final TextInputLayout userNameLayout;

  private AuthenticationViewBinding(@NonNull ConstraintLayout rootView,
      @NonNull CheckBox chkRememberMe, @NonNull TextInputEditText password,
      @NonNull TextInputLayout passwordLayout, @NonNull LinearLayout rememberMeContainer,
      @NonNull TextView securityRiskMessage, @NonNull TextInputEditText userName,
      @NonNull TextInputLayout userNameLayout) {
    this.rootView = rootView;
    this.chkRememberMe = chkRememberMe;
    this.password = password;
    this.passwordLayout = passwordLayout;
    this.rememberMeContainer = rememberMeContainer;
    this.securityRiskMessage = securityRiskMessage;
    this.userName = userName;
    this.userNameLayout = userNameLayout;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static AuthenticationViewBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root gets no layout parameters from a container and is never attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AuthenticationViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies layout parameters here and attaching happens below, so passing
    // attachToParent true with a null parent throws a NullPointerException at addView.
    View root = inflater.inflate(R.layout.authentication_view, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AuthenticationViewBinding bind(@NonNull View rootView) {
    // Any missing child view breaks out to the error below.
    int id;
    // id is set before each lookup, so after a break it still names the first absent view; if the
    // password field is missing, for example, the four lookups after it never run.
    missingId: {
      id = R.id.chk_remember_me;
      CheckBox chkRememberMe = ViewBindings.findChildViewById(rootView, id);
      if (chkRememberMe == null) {
        break missingId;
      }

      id = R.id.password;
      TextInputEditText password = ViewBindings.findChildViewById(rootView, id);
      if (password == null) {
        break missingId;
      }

      id = R.id.password_layout;
      TextInputLayout passwordLayout = ViewBindings.findChildViewById(rootView, id);
      if (passwordLayout == null) {
        break missingId;
      }

      id = R.id.remember_me_container;
      LinearLayout rememberMeContainer = ViewBindings.findChildViewById(rootView, id);
      if (rememberMeContainer == null) {
        break missingId;
      }

      id = R.id.security_risk_message;
      TextView securityRiskMessage = ViewBindings.findChildViewById(rootView, id);
      if (securityRiskMessage == null) {
        break missingId;
      }

      id = R.id.user_name;
      TextInputEditText userName = ViewBindings.findChildViewById(rootView, id);
      if (userName == null) {
        break missingId;
      }

      id = R.id.user_name_layout;
      TextInputLayout userNameLayout = ViewBindings.findChildViewById(rootView, id);
      if (userNameLayout == null) {
        break missingId;
      }

      // The root must be a ConstraintLayout, or this cast throws ClassCastException even when all
      // seven children exist.
      return new AuthenticationViewBinding((ConstraintLayout) rootView, chkRememberMe, password,
          passwordLayout, rememberMeContainer, securityRiskMessage, userName, userNameLayout);
    }
    // getResourceName gives the full entry name in package:id/name form, so the message shows a
    // readable id rather than a number.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
