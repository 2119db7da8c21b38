/*
 * Binds the views of a GestureForgetActivity. inject looks up each required view in source by its
 * numeric id through the ButterKnife finder and casts it into the matching field of target. For
 * the login button and the password-clear button it also attaches a click listener that forwards
 * to target.Click. A missing view stops binding with an IllegalStateException, so fields assigned
 * before it stay set and later ones stay null. reset nulls the same six fields and pairs with
 * inject to drop the view references.
 */
package com.gd.ca.mail.gesture;

import android.view.View;

import butterknife.ButterKnife;

public class GestureForgetActivity$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final com.gd.ca.mail.gesture.GestureForgetActivity target, Object source) {
    View view;
    // findOptionalView returns null instead of throwing when the view is absent, so the null check
    // that follows is what makes each of these views required.
    view = finder.findOptionalView(source, 2131689730);
    if (view == null) {
      throw new IllegalStateException("Required view with id '2131689730' for field 'login_mail_account_edittext' was not found. If this view is optional add '@Optional' annotation.");
    }
    // The cast assumes the found view is an EditText; any other widget type fails here with a
    // ClassCastException.
    target.login_mail_account_edittext = (android.widget.EditText) view;
    view = finder.findOptionalView(source, 2131689731);
    if (view == null) {
      throw new IllegalStateException("Required view with id '2131689731' for field 'button_account_clear_btn' was not found. If this view is optional add '@Optional' annotation.");
    }
    target.button_account_clear_btn = (android.widget.Button) view;
    view = finder.findOptionalView(source, 2131689735);
    if (view == null) {
      throw new IllegalStateException("Required view with id '2131689735' for field 'login_mail_valid_login' and method 'Click' was not found. If this view is optional add '@Optional' annotation.");
    }
    target.login_mail_valid_login = (android.widget.Button) view;
    // Both clickable buttons share the single handler target.Click, which tells them apart by view
    // id.
    view.setOnClickListener(
      new android.view.View.OnClickListener() {
        @Override
        public void onClick(
          android.view.View p0
        ) {
          target.Click(p0);
        }
      });
    view = finder.findOptionalView(source, 2131689734);
    if (view == null) {
      throw new IllegalStateException("Required view with id '2131689734' for field 'login_mail_password_clear_btn' and method 'Click' was not found. If this view is optional add '@Optional' annotation.");
    }
    target.login_mail_password_clear_btn = (android.widget.Button) view;
    view.setOnClickListener(
      new android.view.View.OnClickListener() {
        @Override
        public void onClick(
          android.view.View p0
        ) {
          target.Click(p0);
        }
      });
    view = finder.findOptionalView(source, 2131689732);
    if (view == null) {
      throw new IllegalStateException("Required view with id '2131689732' for field 'login_mail_password_edittext' was not found. If this view is optional add '@Optional' annotation.");
    }
    target.login_mail_password_edittext = (android.widget.EditText) view;
    view = finder.findOptionalView(source, 2131689733);
    if (view == null) {
      throw new IllegalStateException("Required view with id '2131689733' for field 'checkbox_valid_password_visiable' was not found. If this view is optional add '@Optional' annotation.");
    }
    target.checkbox_valid_password_visiable = (android.widget.CheckBox) view;
  }

  /**
   * Clears every field that inject assigns, but the click listeners stay attached to the views
   * themselves.
   */
  public static void reset(com.gd.ca.mail.gesture.GestureForgetActivity target) {
    target.login_mail_account_edittext = null;
    target.button_account_clear_btn = null;
    target.login_mail_valid_login = null;
    target.login_mail_password_clear_btn = null;
    target.login_mail_password_edittext = null;
    target.checkbox_valid_password_visiable = null;
  }
}
