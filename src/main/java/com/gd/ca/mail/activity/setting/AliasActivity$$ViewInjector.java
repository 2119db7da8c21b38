/*
 * Binds AliasActivity's nickname text view to its aliasNameView field and fails with
 * IllegalStateException if the layout lacks that view; reset clears the field.
 */
package com.gd.ca.mail.activity.setting;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.gd.ca.mail.R;

public class AliasActivity$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final AliasActivity target, Object source) {
    View view;
    view = finder.findOptionalView(source, R.id.mail_nickname);
    // Injection stops here, before the field is assigned, when the view is absent.
    if (view == null) {
      throw new IllegalStateException("Required view with id '2131689688' for field 'aliasNameView' was not found. If this view is optional add '@Optional' annotation.");
    }
    target.aliasNameView = (TextView) view;
  }

  public static void reset(AliasActivity target) {
    target.aliasNameView = null;
  }
}
