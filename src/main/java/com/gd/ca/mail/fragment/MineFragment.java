/*
 * Settings screen that lists the stored accounts and routes taps to account settings, adding an
 * account, alarms, refresh interval, cache clearing, feedback, about and the gesture lock.
 * onCreateView builds the account rows, shows the current global refresh interval and cache size,
 * and registers a listener with MessagingController; onDestroyView removes it. When an account is
 * deleted, the listener only sets a flag, and onResume then rebuilds the rows from preferences.
 * Cache clearing runs on a worker thread that reports back through the fragment's handler.
 */
package com.gd.ca.mail.fragment;

import android.app.AlertDialog;
import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fsck.k9.Account;
import com.fsck.k9.BaseAccount;
import com.fsck.k9.Preferences;
import com.fsck.k9.controller.MessagingController;
import com.fsck.k9.controller.MessagingListener;
import com.gd.ca.mail.K9;
import com.gd.ca.mail.R;
import com.gd.ca.mail.activity.account.AddMultiAccountActivity;
import com.gd.ca.mail.activity.setting.AboutActivity;
import com.gd.ca.mail.activity.setting.AccountSettingActivity;
import com.gd.ca.mail.activity.setting.FeedBackActivity;
import com.gd.ca.mail.activity.setting.SettingAlarmActivity;
import com.gd.ca.mail.gesture.SetGestureActivity;
import com.gd.ca.mail.utils.ToastUtil;
import com.gd.ca.mail.utils.Utils;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * A simple {@link android.app.Fragment} subclass. Use the
 * {@link MineFragment#newInstance} factory method to create an instance of
 * this fragment.
 */
public class MineFragment extends Fragment implements View.OnClickListener {
    /**
     * Message code that the cache-clearing thread sends to handler.
     */
    private static final int delete_cache_success = 1;// 删除缓存成功
    // the fragment initialization parameters
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    /**
     * Set by AccountMessagingListener when an account is deleted, and cleared by onResume when it
     * rebuilds the list.
     */
    private boolean needRefreshAccountList = false;
    private String mParam1;
    private String mParam2;
    private OnFragmentInteractionListener mListener;
    // 添加账号的布局
    private RelativeLayout addAccountLayout;

    /**
     * Holds one row per account and is rebuilt by getAccountList.
     */
    private LinearLayout accountListLayout;

    /**
     * Kept in the same order as the rows. Each row's tag is its index in this list, which onClick
     * uses to find the account.
     */
    private List<BaseAccount> newAccounts;
    private LayoutInflater mLayoutInflater;
    private Context context;
    /**
     * Refresh values in minutes, as strings, index-aligned with the entries shown in the dialog.
     * Index 0 is displayed as never.
     */
    private String[] refreshTimeArray;
    private TextView refreshIntervalText;
    private TextView clearCacheText;
    private AccountMessagingListener mAccountMessagingListener;
    /**
     * The no-argument Handler binds to the thread that creates the fragment. The cache-clearing
     * thread posts here so that clearCacheText is updated on that thread. The texts come from
     * context, which stays valid after the fragment has left its activity.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case delete_cache_success:
                    String clearStr = context.getString(R.string.cache_size_str);
                    // Fills the size template with "0.00" because the folder has just been
                    // emptied.
                    clearStr = String.format(clearStr, "0.00");
                    clearCacheText.setText(clearStr);
                    ToastUtil.show(context,context.getString(R.string.delete_cache_success_str));
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Use this factory method to create a new instance of this fragment using
     * the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment MineFragment.
     */
    public static MineFragment newInstance(String param1, String param2) {
        MineFragment fragment = new MineFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    public MineFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }

        setHasOptionsMenu(false);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The activity's base context is kept for preferences, the controller and the handler's
        // texts.
        context = getActivity().getBaseContext();
        mLayoutInflater = LayoutInflater.from(context);
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_mine, container, false);
        accountListLayout = (LinearLayout) view.findViewById(R.id.settings_account_list);
        addAccountLayout = (RelativeLayout) view.findViewById(R.id.settings_add_account);
        addAccountLayout.setOnClickListener(this);// "添加账号"
        view.findViewById(R.id.settings_alarm).setOnClickListener(this);// "闹铃"
        view.findViewById(R.id.settings_refresh_interval).setOnClickListener(
                this);// "刷新间隔"
        view.findViewById(R.id.settings_feedback).setOnClickListener(this);// "意见反馈"
        view.findViewById(R.id.settings_about).setOnClickListener(this);// "关于"
        view.findViewById(R.id.settings_clear_cache).setOnClickListener(this);// "清空缓存"
        view.findViewById(R.id.settings_setup_gesturelock).setOnClickListener(this);// "手势锁"

        // 将刷新间隔和清空缓存的文字做为一个控件管理，方便后面操作它们内容的变化
        refreshIntervalText = (TextView) view.findViewById(R.id.refresh_interval_text);
        clearCacheText = (TextView) view.findViewById(R.id.clear_cache_text);

        // Must run after accountListLayout and addAccountLayout are found, since it clears and
        // fills them. It must also run before the size check below, which reads newAccounts.
        getAccountList();
        refreshTimeArray = getResources().getStringArray(R.array.account_settings_check_frequency_values);

        // With no accounts, the refresh text keeps its value from the layout.
        if (newAccounts.size() > 0) {
            Preferences preferences = Preferences.getPreferences(context);
            int index = 0;
            // Picks the entry equal to the saved global refresh time; with no match, index stays 0
            // and the text reads never. For values {"0","15","30"} and a saved 30, index is 2 and
            // the text is "30" plus the minute suffix.
            for (int i = 0; i < refreshTimeArray.length; i++) {
                int time = preferences.getGlobalSettingRefreshTime();
                if (time == Integer.parseInt(refreshTimeArray[i])) {
                    index = i;
                }
            }
            if (index == 0) {
                refreshIntervalText.setText(getResources().getString(R.string.main_setup_refresh_never_str));
            } else {
                refreshIntervalText.setText(refreshTimeArray[index] + getResources().getString(R.string.main_setup_refresh_minute_str));
            }
        }

        // 清空缓存
        String clearStr = clearCacheText.getText().toString();
        float size = Utils.getCacheFileSize(Utils.getSdFile());
        // 格式化浮点型数据，保留2位小数
        DecimalFormat decimalFormat = new DecimalFormat("0.00");
        String sizeString = decimalFormat.format(size);
        clearStr = String.format(clearStr, sizeString);
        clearCacheText.setText(clearStr);

        // 注册事件监听
        mAccountMessagingListener = new AccountMessagingListener();
        // Registered here and removed in onDestroyView, so each created view has one listener.
        MessagingController.getInstance(context).addAccountListener(mAccountMessagingListener);
        return view;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_mine, menu);
    }

    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The listener that onCreateView registered goes with the view.
        MessagingController.getInstance(context).getAccountListener().remove(mAccountMessagingListener);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    /**
     * Rebuilds the rows from the accounts now in preferences. The add-account row is made visible
     * only when there are none, and this method never hides it.
     */
    private void getAccountList() {
        accountListLayout.removeAllViews();
        newAccounts = new ArrayList<BaseAccount>();

        newAccounts.addAll(Preferences.getPreferences(context).getAccounts());
        if (newAccounts.size() == 0) {
            addAccountLayout.setVisibility(View.VISIBLE);
        } else if (newAccounts.size() == 1) {
            // A single account gets the whole rounded background. With more, the first gets the
            // top piece, the last the bottom and the rest the middle, so three accounts give top,
            // mid and bottom.
            View view = mLayoutInflater.inflate(R.layout.layout_setting_account_item, null, false);
            RelativeLayout layout = (RelativeLayout) view.findViewById(R.id.setting_account_item_layout);
            TextView textview = (TextView) view.findViewById(R.id.add_account_mail_textview);
            textview.setText(newAccounts.get(0).getEmail());
            layout.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_setting_group_whole));
            // The Integer tag marks this as an account row for onClick.
            layout.setTag(0);
            layout.setOnClickListener(this);
            accountListLayout.addView(view);
        } else {
            for (int i = 0; i < newAccounts.size(); i++) {
                View view = mLayoutInflater.inflate(R.layout.layout_setting_account_item, null, false);
                RelativeLayout layout = (RelativeLayout) view.findViewById(R.id.setting_account_item_layout);
                TextView textview = (TextView) view.findViewById(R.id.add_account_mail_textview);
                textview.setText(newAccounts.get(i).getEmail());
                if (i == 0) {
                    layout.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_setting_group_top));
                } else if (i == newAccounts.size() - 1) {
                    layout.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_setting_group_bottom));
                } else {
                    layout.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_setting_group_mid));
                }
                layout.setTag(i);
                layout.setOnClickListener(this);
                accountListLayout.addView(view);
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Account rows carry an Integer tag, while the fixed setting rows have none and are told
        // apart by their id.
        if (v.getTag() != null) {
            int tag = (Integer) v.getTag();
            // Entries from preferences are treated as Account here and in the refresh dialog.
            Account account = (Account) newAccounts.get(tag);
            AccountSettingActivity.actionDisplaySetting(context, account);
        } else {
            switch (v.getId()) {
                case R.id.settings_setup_gesturelock:
                    Intent intent = new Intent(context, SetGestureActivity.class);
                    startActivity(intent);
                    break;
                case R.id.settings_add_account:
                    AddMultiAccountActivity.actionAddACount(getActivity(), false);
                    break;
                case R.id.settings_alarm:
                    // 设置闹铃
                    SettingAlarmActivity.actionSettingAlarm(getActivity());
                    break;
                case R.id.settings_refresh_interval:
                    // Without accounts, the tap does nothing.
                    if (newAccounts.size() != 0) {
                        final Preferences preferences = Preferences.getPreferences(context);

                        // Same lookup as in onCreateView, so the dialog opens with the current
                        // choice checked.
                        int index = 0;
                        for (int i = 0; i < refreshTimeArray.length; i++) {
                            int time = preferences.getGlobalSettingRefreshTime();
                            if (time == Integer.parseInt(refreshTimeArray[i])) {
                                index = i;
                            }
                        }
                        // 设置刷新间隔
                        new AlertDialog.Builder(getActivity())
                                .setTitle(getResources().getString(R.string.main_setup_refresh_title_str))
                                .setSingleChoiceItems(
                                        getResources().getStringArray(R.array.account_settings_check_frequency_entries), index,
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                dialog.dismiss();
                                                // which is the tapped entry's index. It also indexes
                                                // refreshTimeArray because the two arrays line up.
                                                if (which == 0) {
                                                    refreshIntervalText.setText(getResources().getString(R.string.main_setup_refresh_never_str));
                                                } else {
                                                    refreshIntervalText.setText(refreshTimeArray[which]
                                                            + getResources().getString(R.string.main_setup_refresh_minute_str));
                                                }

                                                // The global value and each account's interval get
                                                // the same minutes, and each account is saved to
                                                // preferences.
                                                preferences.setGlobalSettingRefreshTime(Integer.parseInt(refreshTimeArray[which]));
                                                for (BaseAccount baseAccount : newAccounts) {
                                                    Account account = (Account) baseAccount;

                                                    account.setAutomaticCheckIntervalMinutes(Integer.parseInt(refreshTimeArray[which]));
                                                    account.save(preferences);

                                                }
                                                // The mail service checks at the new interval.
                                                K9.setServicesEnabled(context);
                                            }
                                        }).setNegativeButton(getResources().getString(R.string.cancel), null).show();
                    }
                    break;
                case R.id.settings_clear_cache:
                    // 清空缓存
                    new Thread() {
                        @Override
                        public void run() {
                            super.run();
                            Utils.DeleteFolder();
                            handler.sendEmptyMessage(delete_cache_success);
                        }

                    }.start();

                    break;
                case R.id.settings_feedback:
                    // 意见反馈
                    FeedBackActivity.actionFeedBack(getActivity());
                    break;
                case R.id.settings_about:
                    // 关于
                    AboutActivity.actionAbout(getActivity());
                    break;
            }
        }
    }

    /**
     * Allows an interaction in this fragment to be communicated to the
     * activity and potentially other fragments contained in that activity.
     */
    public interface OnFragmentInteractionListener {
        public void onFragmentInteraction(Uri uri);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The rows are rebuilt only after an account deletion has been reported.
        if (needRefreshAccountList) {
            needRefreshAccountList = false;
            getAccountList();
        }
    }

    /**
     * Only records a deletion. The rows are rebuilt later in onResume, not in this callback.
     */
    private class AccountMessagingListener extends MessagingListener {

        @Override
        public void accountDelete(final Account account) {
            needRefreshAccountList = true;
        }
    }
}
