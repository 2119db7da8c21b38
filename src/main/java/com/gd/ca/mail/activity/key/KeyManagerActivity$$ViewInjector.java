/*
 * Binds the eight views of KeyManagerActivity's layout to its fields and clears them again. inject
 * looks up each id in source through the ButterKnife Finder. When a lookup returns null it throws
 * an IllegalStateException naming the field; otherwise it casts the view into the target's field.
 * reset sets the same eight fields back to null. inject has to run once the layout exists in
 * source and before the activity reads any of these fields.
 */
package com.gd.ca.mail.activity.key;

import android.view.View;

import butterknife.ButterKnife;

import com.gd.ca.mail.R;

public class KeyManagerActivity$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final com.gd.ca.mail.activity.key.KeyManagerActivity target, Object source) {
    // One local is reused for every lookup. Each lookup overwrites it before its own null check,
    // so no earlier view can reach a later field.
    View view;
    // findOptionalView returns null rather than failing, so the explicit check that follows is
    // what makes every one of these views required.
    view = finder.findOptionalView(source, R.id.login_private_key_edittext);
    if (view == null) {
      throw new IllegalStateException("Required view with id '" 
        + "2131689739" + "' for field 'login_private_key_edittext' was not found. If this view is optional add '@Optional' annotation.");
    }
    // The cast relies on the layout. If this id belongs to a view that is not an EditText, a
    // ClassCastException is thrown here instead of the message above.
    target.login_private_key_edittext = (android.widget.EditText) view;
    view = finder.findOptionalView(source, R.id.button_private_key_account_clear);
    if (view == null) {
      throw new IllegalStateException("Required view with id '" 
        + "2131689740" + "' for field 'button_private_key_clear' was not found. If this view is optional add '@Optional' annotation.");
    }
    target.button_private_key_clear = (android.widget.Button) view;
    view = finder.findOptionalView(source, R.id.button_private_key_password_clear);
    if (view == null) {
      throw new IllegalStateException("Required view with id '" 
        + "2131689742" + "' for field 'button_private_key_password_clear' was not found. If this view is optional add '@Optional' annotation.");
    }
    target.button_private_key_password_clear = (android.widget.Button) view;
    view = finder.findOptionalView(source, R.id.private_key_choose_login);
    if (view == null) {
      throw new IllegalStateException("Required view with id '" 
        + "2131689743" + "' for field 'private_key_choose_login' was not found. If this view is optional add '@Optional' annotation.");
    }
    target.private_key_choose_login = (android.widget.Button) view;
    view = finder.findOptionalView(source, R.id.private_key_password_edittext);
    if (view == null) {
      throw new IllegalStateException("Required view with id '" 
        + "2131689741" + "' for field 'private_key_password_edittext' was not found. If this view is optional add '@Optional' annotation.");
    }
    target.private_key_password_edittext = (android.widget.EditText) view;
    view = finder.findOptionalView(source, R.id.checkbox_password_visiable);
    if (view == null) {
      throw new IllegalStateException("Required view with id '" 
        + "2131689682" + "' for field 'checkbox_password_visiable' was not found. If this view is optional add '@Optional' annotation.");
    }
    target.checkbox_password_visiable = (android.widget.CheckBox) view;
    view = finder.findOptionalView(source, R.id.private_key_forget_password);
    if (view == null) {
      throw new IllegalStateException("Required view with id '" 
        + "2131689745" + "' for field 'private_key_forget_password' was not found. If this view is optional add '@Optional' annotation.");
    }
    target.private_key_forget_password = (android.widget.TextView) view;
    view = finder.findOptionalView(source, R.id.private_key_server_address);
    if (view == null) {
      throw new IllegalStateException("Required view with id '" 
        + "2131689744" + "' for field 'private_key_server_address' was not found. If this view is optional add '@Optional' annotation.");
    }
    target.private_key_server_address = (android.widget.TextView) view;
  }

  /**
   * Clears exactly the fields inject assigns, so the activity keeps no view references afterwards.
   * A view added to inject needs a matching line here.
   */
  public static void reset(com.gd.ca.mail.activity.key.KeyManagerActivity target) {
    target.login_private_key_edittext = null;
    target.button_private_key_clear = null;
    target.button_private_key_password_clear = null;
    target.private_key_choose_login = null;
    target.private_key_password_edittext = null;
    target.checkbox_password_visiable = null;
    target.private_key_forget_password = null;
    target.private_key_server_address = null;
  }
}
