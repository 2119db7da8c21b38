/*
 * Shows the feedback screen with a back button and a send button. Send shows a thank-you toast and
 * closes the screen.
 */
package com.gd.ca.mail.activity.setting;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.gd.ca.mail.R;
import com.gd.ca.mail.activity.base.BaseActivity;
import com.gd.ca.mail.utils.ToastUtil;

/**
 * 意见反馈
 */
public class FeedBackActivity extends BaseActivity {

    @Override
    protected int getContentViewLayout() {
        return R.layout.activity_feed_back;
    }

    @Override
    protected boolean hideTitleBar() {
        return false;
    }

    /**
     * Starts the feedback screen from another activity; it needs no extras.
     */
    public static void actionFeedBack(Activity context) {
        Intent i = new Intent(context, FeedBackActivity.class);
        context.startActivity(i);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitleText(getString(R.string.preferences_feedback));
        setBtnLeft(null, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // The handler shows the toast through the base context and then finishes. It reads no
        // input from the layout.
        setBtnRight(getString(R.string.preferences_feedback_send), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ToastUtil.show(getBaseContext(), getString(R.string.ths_for_feedback));
                finish();
            }
        });
    }
}
