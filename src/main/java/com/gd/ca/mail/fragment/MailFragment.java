package com.gd.ca.mail.fragment;

import android.app.Fragment;

/**
 * The tab's fragment; MainTabActivity shows the tab as an embedded activity instead.
 */
public class MailFragment extends Fragment {
}
