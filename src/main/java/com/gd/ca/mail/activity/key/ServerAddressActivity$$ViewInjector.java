/*
 * Copies the views that the activity's layout must contain into ServerAddressActivity's eleven
 * package-private view fields, and clears them again. inject looks up each id through the
 * ButterKnife finder on the given source, fails fast with an IllegalStateException when a view is
 * absent, and casts the result to the field's type. reset sets the same eleven fields back to
 * null. inject therefore has to run after the source's views exist and before the activity's code
 * reads any of these fields.
 */
package com.gd.ca.mail.activity.key;

import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;

import butterknife.ButterKnife;

import com.gd.ca.mail.R;

/**
 * Field and method binding for {@link ServerAddressActivity}.
 *
 * @see ServerAddressActivity
 */
@SuppressWarnings({ "UnnecessaryLocalVariable", "ConstantConditions" })
public class ServerAddressActivity$$ViewInjector {
  // Each step follows the same pattern: findOptionalView may return null, so the null check turns
  // a missing view into an error naming the field, and only then is the view cast and stored. A
  // view of the wrong widget type passes the null check and fails at the cast with a
  // ClassCastException instead. Fields are assigned one by one, so an exception partway through
  // leaves the earlier fields set and the later ones untouched.
  public static void inject(ButterKnife.Finder finder, final ServerAddressActivity target, Object source) {
    // One local is reused for every lookup and holds only the view from the most recent finder
    // call.
    View view;
    view = finder.findOptionalView(source, R.id.ibc_switch_button);
    if (view == null) {
      throw new IllegalStateException("Required view with id '" + "2131689756" + "' for field 'ibc_switch_button' was not found. If this view is optional add '@Optional' annotation.");
    }
    target.ibc_switch_button = (CheckBox) view;
    view = finder.findOptionalView(source, R.id.server_address_layout);
    if (view == null) {
      throw new IllegalStateException("Required view with id '" + "2131689757" + "' for field 'server_address_layout' was not found. If this view is optional add '@Optional' annotation.");
    }
    target.server_address_layout = (LinearLayout) view;
    view = finder.findOptionalView(source, R.id.server_address_edittext);
    if (view == null) {
      throw new IllegalStateException("Required view with id '" + "2131689758" + "' for field 'server_address_edittext' was not found. If this view is optional add '@Optional' annotation.");
    }
    target.server_address_edittext = (EditText) view;
    view = finder.findOptionalView(source, R.id.domain_switch_button);
    if (view == null) {
      throw new IllegalStateException("Required view with id '" + "2131689759" + "' for field 'domain_switch_button' was not found. If this view is optional add '@Optional' annotation.");
    }
    target.domain_switch_button = (CheckBox) view;
    view = finder.findOptionalView(source, R.id.domain_address_layout);
    if (view == null) {
      throw new IllegalStateException("Required view with id '" + "2131689760" + "' for field 'domain_address_layout' was not found. If this view is optional add '@Optional' annotation.");
    }
    target.domain_address_layout = (LinearLayout) view;
    view = finder.findOptionalView(source, R.id.domain_address_edittext);
    if (view == null) {
      throw new IllegalStateException("Required view with id '" + "2131689761" + "' for field 'domain_address_edittext' was not found. If this view is optional add '@Optional' annotation.");
    }
    target.domain_address_edittext = (EditText) view;
    view = finder.findOptionalView(source, R.id.domain_http_port_edittext);
    if (view == null) {
      throw new IllegalStateException("Required view with id '" + "2131689763" + "' for field 'domain_http_port_edittext' was not found. If this view is optional add '@Optional' annotation.");
    }
    target.domain_http_port_edittext = (EditText) view;
    view = finder.findOptionalView(source, R.id.domain_ssl_port_edittext);
    if (view == null) {
      throw new IllegalStateException("Required view with id '" + "2131689762" + "' for field 'domain_ssl_port_edittext' was not found. If this view is optional add '@Optional' annotation.");
    }
    target.domain_ssl_port_edittext = (EditText) view;
    view = finder.findOptionalView(source, R.id.domain_ibc_switch_button);
    if (view == null) {
      throw new IllegalStateException("Required view with id '" + "2131689764" + "' for field 'domain_ibc_switch_button' was not found. If this view is optional add '@Optional' annotation.");
    }
    target.domain_ibc_switch_button = (CheckBox) view;
    view = finder.findOptionalView(source, R.id.domain_ibc_layout);
    if (view == null) {
      throw new IllegalStateException("Required view with id '" + "2131689765" + "' for field 'domain_ibc_layout' was not found. If this view is optional add '@Optional' annotation.");
    }
    target.domain_ibc_layout = (LinearLayout) view;
    view = finder.findOptionalView(source, R.id.domain_ibc_address_edittext);
    if (view == null) {
      throw new IllegalStateException("Required view with id '" + "2131689766" + "' for field 'domain_ibc_address_edittext' was not found. If this view is optional add '@Optional' annotation.");
    }
    target.domain_ibc_address_edittext = (EditText) view;
  }
  // Clears exactly the fields that inject assigns, in the same order. A view field added to inject
  // needs a matching line here, or the activity keeps a reference to that view after reset. Once
  // this runs, any activity code that touches these fields gets a NullPointerException until
  // inject runs again.
  public static void reset(ServerAddressActivity target) {
    target.ibc_switch_button = null;
    target.server_address_layout = null;
    target.server_address_edittext = null;
    target.domain_switch_button = null;
    target.domain_address_layout = null;
    target.domain_address_edittext = null;
    target.domain_http_port_edittext = null;
    target.domain_ssl_port_edittext = null;
    target.domain_ibc_switch_button = null;
    target.domain_ibc_layout = null;
    target.domain_ibc_address_edittext = null;
  }
}
