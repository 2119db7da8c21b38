/*
 * Binds the three views of the security settings screen onto SafeSettingActivity's fields and
 * clears them again. inject looks each id up in source through the ButterKnife Finder and throws
 * IllegalStateException at the first id it cannot find, so any fields assigned before that point
 * stay set. reset nulls the same three fields.
 */
package com.gd.ca.mail.activity.setting;

import android.view.View;
import android.widget.CheckBox;
import android.widget.RelativeLayout;

import butterknife.ButterKnife;

import com.gd.ca.mail.R;

public class SafeSettingActivity$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final SafeSettingActivity target, Object source) {
    View view;
    view = finder.findOptionalView(source, R.id.account_change_safe_pass_layout);
    if (view == null) {
      throw new IllegalStateException("Required view with id '2131689752' for field 'account_change_safe_pass_layout' was not found. If this view is optional add '@Optional' annotation.");
    }
    // The cast throws ClassCastException if the view with this id is not a RelativeLayout. The
    // same holds for the CheckBox cast below.
    target.account_change_safe_pass_layout = (RelativeLayout) view;
    view = finder.findOptionalView(source, R.id.account_delete_safe_engine_layout);
    if (view == null) {
      throw new IllegalStateException("Required view with id '2131689755' for field 'account_delete_safe_engine_layout' was not found. If this view is optional add '@Optional' annotation.");
    }
    target.account_delete_safe_engine_layout = (RelativeLayout) view;
    view = finder.findOptionalView(source, R.id.private_key_auto_login_check);
    if (view == null) {
      throw new IllegalStateException("Required view with id '2131689754' for field 'private_key_auto_login_check' was not found. If this view is optional add '@Optional' annotation.");
    }
    target.private_key_auto_login_check = (CheckBox) view;
  }

  /**
   * Drops the view references so the activity no longer holds them after its layout is gone.
   */
  public static void reset(SafeSettingActivity target) {
    target.account_change_safe_pass_layout = null;
    target.account_delete_safe_engine_layout = null;
    target.private_key_auto_login_check = null;
  }
}
