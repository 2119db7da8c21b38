/*
 * Shows the app's about screen. onCreate sets the title, adds a back button that finishes the
 * activity, and fills a version label read from the package manager. Tapping the check-version row
 * starts UpdataService with a flag extra.
 */
package com.gd.ca.mail.activity.setting;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import butterknife.InjectView;
import butterknife.OnClick;

import com.gd.ca.mail.R;
import com.gd.ca.mail.activity.base.BaseActivity;
import com.gd.ca.mail.update.UpdataService;

/**
 * 关于我们
 */
public class AboutActivity extends BaseActivity {

    @InjectView(R.id.app_version)
    TextView app_version;

    @Override
    protected int getContentViewLayout() {
        return R.layout.activity_about;
    }

    @Override
    protected boolean hideTitleBar() {
        return false;
    }

    /**
     * Starts the about screen from another activity; it needs no extras.
     */
    public static void actionAbout(Activity context) {
        Intent i = new Intent(context, AboutActivity.class);
        context.startActivity(i);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitleText(getString(R.string.main_stup_about));
        setBtnLeft(null, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        String version;
        PackageManager pm = context.getPackageManager();
        PackageInfo pi;
        try {
            // Looks up this app's own package, so the version comes from the installed build and
            // not from a resource string.
            pi = pm.getPackageInfo(context.getPackageName(), 0);
            version = pi.versionName;
            // The label is "v", then the package's versionName, then the beta suffix string; for
            // example, versionName "2.1" gives "v2.1" followed by that suffix.
            app_version.setText("v" + version + getResources().getString(R.string.beta_version));
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    @OnClick(R.id.setup_about_checkversion_check_layout)
    void onclick(View v) {
        // Only one view id is bound to this method, so the default branch does nothing.
        switch (v.getId()) {
            case R.id.setup_about_checkversion_check_layout:
                Intent intent = new Intent(this, UpdataService.class);
                // The service is started with the value 1 in its "flag" extra; this is how this
                // screen asks for a version check.
                intent.putExtra("flag", 1);
                startService(intent);

                break;
            default:
                break;
        }
    }
}
