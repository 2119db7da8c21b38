/*
 * Notification screen whose three checkboxes apply to every account at once. onCreate takes a
 * snapshot of the account list, binds the views through initView, seeds the boxes from the first
 * account, and only then sets mStateShown so that later toggles reach the set methods. Each set
 * method writes the new value into every account in the snapshot and saves each one through
 * Preferences. The notify box also shows or hides the sound-and-vibrate container.
 */
package com.gd.ca.mail.activity.setting;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import com.fsck.k9.Account;
import com.fsck.k9.BaseAccount;
import com.fsck.k9.Preferences;
import com.gd.ca.mail.R;
import com.gd.ca.mail.activity.base.BaseActivity;

import java.util.ArrayList;
import java.util.List;

public class SettingAlarmActivity extends BaseActivity {
    private static final String EXTRA_ACCOUNT = "account";
    private Context context;
    /**
     * A copy of the account list made in onCreate. Accounts added while the screen is open are not
     * in it and are not updated. Every entry is cast to Account, which throws ClassCastException
     * for any other BaseAccount type.
     */
    private List<BaseAccount> newAccounts;
    private Account mAccount;
    private CheckBox notifyCheckBox;
    private CheckBox ringCheckBox;
    private CheckBox vibrateCheckBox;
    private LinearLayout soundAndVibrateLayout;
    /** False while onCreate shows the first account's state, so the boxes' listeners save nothing. */
    private boolean mStateShown;

    /**
     * 启动SettingAlarmActivity
     */
    public static void actionSettingAlarm(Activity activity) {
        Intent i = new Intent(activity, SettingAlarmActivity.class);
        activity.startActivity(i);
    }

    @Override
    protected int getContentViewLayout() {
        return R.layout.activity_setting_alarm;
    }

    @Override
    protected boolean hideTitleBar() {
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        newAccounts = new ArrayList<>();
        // With no accounts the list is empty. The seeding loop then does nothing and the toggles
        // save nothing.
        newAccounts.addAll(Preferences.getPreferences(context).getAccounts());
        setTitleText(getResources().getString(R.string.alarm));
        setBtnLeft(null, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Must run before the seeding loop because it assigns the checkbox and layout fields that
        // the loop uses.
        initView();

        // Initial state is taken from the first account only
        for (BaseAccount baseAccount : newAccounts) {
            Account account = (Account) baseAccount;
            // States are only ever set to checked here. For example, if the first account notifies
            // but neither rings nor vibrates, only the notify box is checked and the other two
            // keep the layout's default. Because mStateShown is still false, these setChecked
            // calls save nothing.
            if (account.isNotifyNewMail()) {
                soundAndVibrateLayout.setVisibility(View.VISIBLE);
                notifyCheckBox.setChecked(true);
            }
            if (account.getNotificationSetting().shouldVibrate()){
                vibrateCheckBox.setChecked(true);
            }
            if (account.getNotificationSetting().shouldRing()){
                ringCheckBox.setChecked(true);
            }
            break;
        }
        // From here on, each box change is written to all accounts.
        mStateShown = true;
    }

    private void initView() {

        soundAndVibrateLayout = (LinearLayout) findViewById(R.id.container_soundAndViberate);
        notifyCheckBox = (CheckBox) findViewById(R.id.settings_alarm_toggle);
        ringCheckBox = (CheckBox) findViewById(R.id.settings_alarm_sound);
        vibrateCheckBox = (CheckBox) findViewById(R.id.settings_alarm_vibrate);


        // Ticking this box turns new-mail notification on or off for all accounts and shows or
        // hides the sound and vibrate options.
        notifyCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (mStateShown) {
                    setAlarmToAccount(isChecked);
                }
            }
        });

        ringCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (mStateShown) {
                    setRingToAccount(isChecked);
                }
            }
        });

        vibrateCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (mStateShown) {
                    setVibrateToAccount(isChecked);
                }
            }
        });

    }


    /**
     * The container's visibility follows the notify flag: VISIBLE when on, INVISIBLE when off.
     * INVISIBLE hides the options but keeps their space in the layout.
     */
    private void setAlarmToAccount(boolean isChecked) {
        if (isChecked){
            soundAndVibrateLayout.setVisibility(View.VISIBLE);
        }else {
            soundAndVibrateLayout.setVisibility(View.INVISIBLE);
        }

        // Each account is saved one at a time. If a save throws partway through, accounts earlier
        // in the list keep the new value and later ones do not.
        for (BaseAccount baseAccount : newAccounts) {
            Account account = (Account) baseAccount;
            account.setNotifyNewMail(isChecked);
            account.save(Preferences.getPreferences(context));
        }
    }

    private void setRingToAccount(boolean isChecked) {
        for (BaseAccount baseAccount : newAccounts) {
            Account account = (Account) baseAccount;
            // Changes the NotificationSetting object held by the account, then saves the account
            // so the change is persisted.
            account.getNotificationSetting().setRing(isChecked);
            account.save(Preferences.getPreferences(context));
        }
    }

    private void setVibrateToAccount(boolean isChecked) {
        for (BaseAccount baseAccount : newAccounts) {
            Account account = (Account) baseAccount;
            // Same pattern as ring: the vibrate flag of every account's NotificationSetting is
            // set, then each account is saved.
            account.getNotificationSetting().setVibrate(isChecked);
            account.save(Preferences.getPreferences(context));
        }
    }
}
