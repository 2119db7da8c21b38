/*
 * Binds the views of AccountConfigActivity for ButterKnife. inject looks up the two protocol
 * buttons and the server container in source, stores them in target's fields, and sends clicks on
 * either button to onButtonClick. reset clears the same three fields.
 */
package com.gd.ca.mail.activity.account;

import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;

import butterknife.ButterKnife;

import com.gd.ca.mail.R;

public class AccountConfigActivity$$ViewInjector {

  /**
   * Each lookup throws IllegalStateException naming the id and field when the view is absent, so
   * the activity's layout must contain all three ids. The checks run in field order, so btn_imap
   * is checked first.
   */
  public static void inject(ButterKnife.Finder finder, final AccountConfigActivity target, Object source) {
    View view;
    view = finder.findOptionalView(source, R.id.btn_imap);
    if (view == null) {
      throw new IllegalStateException("Required view with id '"
        + R.id.btn_imap + "' for field 'btn_imap' and method 'onButtonClick' was not found. If this view is optional add '@Optional' annotation.");
    }
    target.btn_imap = (Button) view;
    // Both buttons share one handler, and onButtonClick tells them apart by view id.
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override
        public void onClick(
          android.view.View p0) {
          target.onButtonClick(p0);
        }
      });
    view = finder.findOptionalView(source, R.id.btn_pop3);
    if (view == null) {
      throw new IllegalStateException("Required view with id '"
        + R.id.btn_pop3 + "' for field 'btn_pop3' and method 'onButtonClick' was not found. If this view is optional add '@Optional' annotation.");
    }
    target.btn_pop3 = (Button) view;
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override
        public void onClick(
          android.view.View p0) {
          target.onButtonClick(p0);
        }
      });
    view = finder.findOptionalView(source, R.id.pref_server);
    if (view == null) {
      throw new IllegalStateException("Required view with id '"
        + R.id.pref_server + "' for field 'pref_server' was not found. If this view is optional add '@Optional' annotation.");
    }
    target.pref_server = (FrameLayout) view;
  }

  /**
   * Sets the three injected fields back to null so the views are no longer held by target.
   */
  public static void reset(AccountConfigActivity target) {
    target.btn_imap = null;
    target.btn_pop3 = null;
    target.pref_server = null;
  }
}
