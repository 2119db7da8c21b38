package com.fsck.k9;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The app's settings and its accounts, kept in one SharedPreferences file. Accounts are loaded once
 * and then shared, so every screen works on the same Account objects.
 */
public class Preferences {

    static final String ACCOUNT_UUIDS = "accountUuids";
    private static final String DEFAULT_ACCOUNT_UUID = "defaultAccountUuid";
    private static final String NEW_PRIVATE_KEY = "newPrivateKey";
    private static final String NEW_TEMP_PASS = "newTempPass";
    private static final String NEW_KEY_GESTURE_STR = "newKeyGestureStr";
    private static final String SET_GESTURE = "setGesture";
    private static final String GLOBAL_REFRESH_TIME = "globalRefreshTime";

    private static Preferences preferences;

    private final Context mContext;
    private final SharedPreferences mStorage;
    private Map<String, Account> mAccounts;

    private Preferences(Context context) {
        mContext = context;
        mStorage = context.getSharedPreferences("k9_preferences", Context.MODE_PRIVATE);
    }

    /**
     * The one instance for the running application.
     */
    public static synchronized Preferences getPreferences(Context context) {
        Context appContext = context.getApplicationContext();
        if (preferences == null || preferences.mContext != appContext) {
            preferences = new Preferences(appContext);
        }
        return preferences;
    }

    SharedPreferences getStorage() {
        return mStorage;
    }

    boolean isSaved(String uuid) {
        return Arrays.asList(mStorage.getString(ACCOUNT_UUIDS, "").split(",")).contains(uuid);
    }

    private synchronized Map<String, Account> loadAccounts() {
        if (mAccounts == null) {
            mAccounts = new LinkedHashMap<String, Account>();
            for (String uuid : mStorage.getString(ACCOUNT_UUIDS, "").split(",")) {
                if (!uuid.isEmpty()) {
                    mAccounts.put(uuid, new Account(mContext, mStorage, uuid));
                }
            }
        }
        return mAccounts;
    }

    /**
     * All accounts in the order they were added.
     */
    public synchronized List<Account> getAccounts() {
        return new ArrayList<Account>(loadAccounts().values());
    }

    /**
     * The account with this UUID, or null.
     */
    public synchronized Account getAccount(String uuid) {
        return loadAccounts().get(uuid);
    }

    /**
     * A new account, listed at once; it is stored when it is saved. It checks mail at the global
     * refresh interval.
     */
    public synchronized Account newAccount() {
        Account account = new Account(mContext);
        account.setAutomaticCheckIntervalMinutes(getGlobalSettingRefreshTime());
        loadAccounts().put(account.getUuid(), account);
        return account;
    }

    /**
     * Removes the account and all its settings. If it was the default, the first account left
     * becomes the default.
     */
    public synchronized void deleteAccount(Account account) {
        loadAccounts().remove(account.getUuid());
        account.delete(mStorage);
        List<String> uuids = new ArrayList<String>(Arrays.asList(mStorage.getString(ACCOUNT_UUIDS, "").split(",")));
        uuids.remove(account.getUuid());
        SharedPreferences.Editor editor = mStorage.edit();
        editor.putString(ACCOUNT_UUIDS, String.join(",", uuids));
        if (account.getUuid().equals(mStorage.getString(DEFAULT_ACCOUNT_UUID, null))) {
            editor.remove(DEFAULT_ACCOUNT_UUID);
        }
        editor.commit();
    }

    /**
     * The default account: the one set as default, else the first; null when there is none.
     */
    public synchronized Account getDefaultAccount() {
        Account account = getAccount(mStorage.getString(DEFAULT_ACCOUNT_UUID, ""));
        if (account == null && !loadAccounts().isEmpty()) {
            account = getAccounts().get(0);
            setDefaultAccount(account);
        }
        return account;
    }

    public synchronized void setDefaultAccount(Account account) {
        mStorage.edit().putString(DEFAULT_ACCOUNT_UUID, account.getUuid()).commit();
    }

    /** The private key's password, encrypted; "" when none is kept. */
    public String getNewPrivateKey() {
        return mStorage.getString(NEW_PRIVATE_KEY, "");
    }

    public void saveNewPrivateKey(String cipher) {
        mStorage.edit().putString(NEW_PRIVATE_KEY, cipher).commit();
    }

    /** The encrypted random password behind the gesture code; "" when none is kept. */
    public String getNewTempPass() {
        return mStorage.getString(NEW_TEMP_PASS, "");
    }

    public void saveNewTempPass(String cipher) {
        mStorage.edit().putString(NEW_TEMP_PASS, cipher).commit();
    }

    /** The gesture that unlocks the app; "" when none is set. */
    public String getNewKeyGestureStr() {
        return mStorage.getString(NEW_KEY_GESTURE_STR, "");
    }

    public void saveNewKeyGestureStr(String gesture) {
        mStorage.edit().putString(NEW_KEY_GESTURE_STR, gesture).commit();
    }

    /** Whether the app lock asks for the gesture at start. */
    public boolean getBooleanSetGesture() {
        return mStorage.getBoolean(SET_GESTURE, false);
    }

    public void setBooleanSetGesture(boolean value) {
        mStorage.edit().putBoolean(SET_GESTURE, value).commit();
    }

    /** Minutes between mail checks for all accounts; 0 means never. */
    public int getGlobalSettingRefreshTime() {
        return mStorage.getInt(GLOBAL_REFRESH_TIME, 0);
    }

    public void setGlobalSettingRefreshTime(int minutes) {
        mStorage.edit().putInt(GLOBAL_REFRESH_TIME, minutes).commit();
    }
}
