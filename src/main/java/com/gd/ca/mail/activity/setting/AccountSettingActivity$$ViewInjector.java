/*
 * Binds AccountSettingActivity to its layout. inject stores the sync-deletions checkbox in the
 * activity's field and puts a click listener on each of four layouts: name, config, safe and
 * delete. Every listener passes the clicked view to OnClickAction, which picks the action by view
 * id. reset clears only the checkbox field.
 */
package com.gd.ca.mail.activity.setting;

import android.view.View;
import android.widget.CheckBox;

import butterknife.ButterKnife;

import com.gd.ca.mail.R;

public class AccountSettingActivity$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final AccountSettingActivity target, Object source) {
    View view;
    view = finder.findOptionalView(source, R.id.delete_email_synchronize_from_server_check);
    // The first missing view stops injection with IllegalStateException, so the views after it in
    // this order get no listener.
    if (view == null) {
      throw new IllegalStateException("Required view with id '2131689675' for field 'delete_email_synchronize_from_server_check' was not found. If this view is optional add '@Optional' annotation.");
    }
    target.delete_email_synchronize_from_server_check = (CheckBox) view;
    view = finder.findOptionalView(source, R.id.account_setting_name_layout);
    if (view == null) {
      throw new IllegalStateException("Required view with id '2131689671' for method 'OnClickAction' was not found. If this view is optional add '@Optional' annotation.");
    }
    // The same forwarding listener is set on each layout, and OnClickAction tells them apart by
    // the view's id. Adding a row therefore needs both a listener here and a case there.
    view.setOnClickListener(
      new android.view.View.OnClickListener() {
        @Override public void onClick(
          android.view.View view) {
          target.OnClickAction(view);
        }
      });
    view = finder.findOptionalView(source, R.id.account_setting_config_layout);
    if (view == null) {
      throw new IllegalStateException("Required view with id '2131689672' for method 'OnClickAction' was not found. If this view is optional add '@Optional' annotation.");
    }
    view.setOnClickListener(
      new android.view.View.OnClickListener() {
        @Override public void onClick(
          android.view.View view) {
          target.OnClickAction(view);
        }
      });
    view = finder.findOptionalView(source, R.id.account_setting_safe_layout);
    if (view == null) {
      throw new IllegalStateException("Required view with id '2131689673' for method 'OnClickAction' was not found. If this view is optional add '@Optional' annotation.");
    }
    view.setOnClickListener(
      new android.view.View.OnClickListener() {
        @Override public void onClick(
          android.view.View view) {
          target.OnClickAction(view);
        }
      });
    view = finder.findOptionalView(source, R.id.account_setting_delete_layout);
    if (view == null) {
      throw new IllegalStateException("Required view with id '2131689676' for method 'OnClickAction' was not found. If this view is optional add '@Optional' annotation.");
    }
    view.setOnClickListener(
      new android.view.View.OnClickListener() {
        @Override public void onClick(
          android.view.View view) {
          target.OnClickAction(view);
        }
      });
  }

  /**
   * Only the field is cleared; listeners already set on views stay attached.
   */
  public static void reset(AccountSettingActivity target) {
    target.delete_email_synchronize_from_server_check = null;
  }
}
