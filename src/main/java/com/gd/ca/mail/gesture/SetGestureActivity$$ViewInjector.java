/*
 * Binds the three views of a SetGestureActivity. inject looks up each one in source by its numeric
 * id through the ButterKnife finder and casts it into the target field, throwing
 * IllegalStateException if any is missing. reset sets those fields back to null.
 */
package com.gd.ca.mail.gesture;

import android.view.View;

import butterknife.ButterKnife;

public class SetGestureActivity$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final com.gd.ca.mail.gesture.SetGestureActivity target, Object source) {
    View view;
    view = finder.findOptionalView(source, 2131689768);
    if (view == null) {
      throw new IllegalStateException("Required view with id '2131689768' for field 'app_lock_check' was not found. If this view is optional add '@Optional' annotation.");
    }
    target.app_lock_check = (android.widget.CheckBox) view;
    view = finder.findOptionalView(source, 2131689767);
    if (view == null) {
      throw new IllegalStateException("Required view with id '2131689767' for field 'open_gesture_layout' was not found. If this view is optional add '@Optional' annotation.");
    }
    // Both layout fields must be RelativeLayout instances or this cast fails with a
    // ClassCastException.
    target.open_gesture_layout = (android.widget.RelativeLayout) view;
    view = finder.findOptionalView(source, 2131689769);
    if (view == null) {
      throw new IllegalStateException("Required view with id '2131689769' for field 'change_gesture_layout' was not found. If this view is optional add '@Optional' annotation.");
    }
    target.change_gesture_layout = (android.widget.RelativeLayout) view;
  }

  public static void reset(com.gd.ca.mail.gesture.SetGestureActivity target) {
    target.app_lock_check = null;
    target.open_gesture_layout = null;
    target.change_gesture_layout = null;
  }
}
