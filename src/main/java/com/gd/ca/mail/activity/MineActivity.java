/*
 * Shows MineFragment as the whole screen of the mine tab.
 */
package com.gd.ca.mail.activity;

import android.app.Activity;
import android.os.Bundle;

import com.gd.ca.mail.fragment.MineFragment;

/**
 * The mine tab: hosts MineFragment as its whole content.
 */
public class MineActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On recreation the fragment manager restores the earlier fragment, so adding one again
        // would stack a second.
        if (savedInstanceState == null) {
            getFragmentManager().beginTransaction().add(android.R.id.content, new MineFragment()).commit();
        }
    }
}
