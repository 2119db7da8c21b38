/*
 * Binds a menu row's name text, icon and count text onto a MenuAdapter.ViewHolder and clears them
 * again. inject looks each id up in source through the ButterKnife Finder and throws
 * IllegalStateException at the first one that is missing. Every row layout used with ViewHolder
 * therefore has to contain all three ids.
 */
package com.gd.ca.mail.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.gd.ca.mail.R;

public class MenuAdapter$ViewHolder$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final MenuAdapter.ViewHolder target, Object source) {
    View view;
    view = finder.findOptionalView(source, R.id.mail_folder_list_item_name);
    if (view == null) {
      throw new IllegalStateException("Required view with id '2131689845' for field 'mail_folder_list_item_name' was not found. If this view is optional add '@Optional' annotation.");
    }
    // The cast throws ClassCastException if the view with this id is not a TextView. The ImageView
    // and TextView casts below follow the same rule.
    target.mail_folder_list_item_name = (TextView) view;
    view = finder.findOptionalView(source, R.id.mail_folder_list_item_icon);
    if (view == null) {
      throw new IllegalStateException("Required view with id '2131689842' for field 'mail_folder_list_item_icon' was not found. If this view is optional add '@Optional' annotation.");
    }
    target.mail_folder_list_item_icon = (ImageView) view;
    view = finder.findOptionalView(source, R.id.mail_folder_list_item_TxtNum);
    if (view == null) {
      throw new IllegalStateException("Required view with id '2131689938' for field 'mail_folder_list_item_TxtNum' was not found. If this view is optional add '@Optional' annotation.");
    }
    target.mail_folder_list_item_TxtNum = (TextView) view;
  }

  /**
   * Drops the holder's three view references.
   */
  public static void reset(MenuAdapter.ViewHolder target) {
    target.mail_folder_list_item_name = null;
    target.mail_folder_list_item_icon = null;
    target.mail_folder_list_item_TxtNum = null;
  }
}
