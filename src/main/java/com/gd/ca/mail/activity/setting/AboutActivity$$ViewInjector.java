/*
 * Binds an AboutActivity to its layout with ButterKnife. inject finds the version text view and
 * the check-version layout in source, stores the first in the activity's field, and sends clicks
 * on the second to the activity's onclick method. reset clears the stored field.
 */
package com.gd.ca.mail.activity.setting;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.gd.ca.mail.R;

public class AboutActivity$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final AboutActivity target, Object source) {
    View view;
    view = finder.findOptionalView(source, R.id.app_version);
    // findOptionalView may return null, so a missing view stops injection with
    // IllegalStateException instead of leaving a null field.
    if (view == null) {
      throw new IllegalStateException("Required view with id '2131689658' for field 'app_version' was not found. If this view is optional add '@Optional' annotation.");
    }
    target.app_version = (TextView) view;
    view = finder.findOptionalView(source, R.id.setup_about_checkversion_check_layout);
    if (view == null) {
      throw new IllegalStateException("Required view with id '2131689660' for method 'onclick' was not found. If this view is optional add '@Optional' annotation.");
    }
    view.setOnClickListener(
      new android.view.View.OnClickListener() {
        @Override public void onClick(
          android.view.View view) {
          target.onclick(view);
        }
      });
  }

  public static void reset(AboutActivity target) {
    target.app_version = null;
  }
}
