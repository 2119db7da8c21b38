package com.gd.ca.mail.activity.setting;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import com.gd.ca.mail.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AboutActivityTest {

    @Test
    public void showsTheVersionWithTheBetaSuffix() {
        AboutActivity activity = Robolectric.buildActivity(AboutActivity.class).setup().get();
        assertEquals("v1.0 beta", ((TextView) activity.findViewById(R.id.app_version)).getText().toString());
    }
}
