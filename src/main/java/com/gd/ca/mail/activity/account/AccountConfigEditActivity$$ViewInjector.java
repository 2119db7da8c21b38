/*
 * Binds and clears the activity's server-form container: inject looks the view up by id in the
 * given source and stores it in editPrefServerLayout, and reset sets that field back to null.
 */
package com.gd.ca.mail.activity.account;

import android.view.View;
import android.widget.FrameLayout;

import butterknife.ButterKnife;

import com.gd.ca.mail.R;

public class AccountConfigEditActivity$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final com.gd.ca.mail.activity.account.AccountConfigEditActivity target, Object source) {
    View view;
    view = finder.findOptionalView(source, R.id.edit_pref_server);
    if (view == null) {
      // A missing view fails here at once rather than leaving the field null for later code.
      throw new IllegalStateException("Required view with id '" + R.id.edit_pref_server + "' for field 'editPrefServerLayout' was not found. If this view is optional add '@Optional' annotation.");
    }
    target.editPrefServerLayout = (FrameLayout) view;
  }

  public static void reset(com.gd.ca.mail.activity.account.AccountConfigEditActivity target) {
    target.editPrefServerLayout = null;
  }
}
