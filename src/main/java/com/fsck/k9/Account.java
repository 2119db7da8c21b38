/*
 * Holds one mail account's settings in memory and persists them in the SharedPreferences that
 * Preferences supplies, each under a key of the form "<uuid>.<name>". One constructor makes an
 * unsaved account with a fresh UUID and the field defaults. The other reads a saved account back,
 * using the same defaults for any key that is absent. save writes every field in one editor commit
 * and adds the UUID to the comma-separated account list when Preferences.isSaved does not find it
 * there; delete removes every prefixed key. Mutable fields are read and written only through
 * methods synchronized on the instance.
 */
package com.fsck.k9;

import android.content.Context;
import android.content.SharedPreferences;

import com.fsck.k9.activity.setup.AccountSetupCheckSettings.CheckDirection;
import com.fsck.k9.mail.NetworkType;
import com.fsck.k9.mail.store.LocalStore;
import com.fsck.k9.mail.store.RemoteStore;

import java.util.UUID;

/**
 * One mail account: its servers, its notification and sync settings and its key-server settings.
 * Kept in the SharedPreferences of {@link Preferences} under keys that start with its UUID;
 * changes last once {@link #save(Preferences)} is called.
 */
public class Account implements BaseAccount {

    /** Delete policies: what deleting a message here does on the server. */
    public static final int DELETE_POLICY_NEVER = 0;
    /**
     * Kept as a plain int under the "deletePolicy" key; AccountCreator picks this value for IMAP
     * and DELETE_POLICY_NEVER for POP3, and setDeletePolicy stores any int without checking it.
     */
    public static final int DELETE_POLICY_ON_DELETE = 2;

    /**
     * Returned by getAutoExpandFolderName whatever the account's settings are.
     */
    public static final String INBOX = "INBOX";

    /**
     * The folders a push connection watches.
     */
    public enum FolderMode {
        /**
         * getFolderPushMode returns NONE in every case; no field holds a mode.
         */
        NONE, ALL, FIRST_CLASS
    }

    /**
     * Only used to build the LocalStore in getLocalStore.
     */
    private final Context mContext;
    /**
     * Final because every storage key and the entry in the account list are built from it; a
     * different value after save would leave the old keys orphaned.
     */
    private final String mUuid;
    private String mEmail;
    private String mName;
    private String mDescription;
    private String mStoreUri;
    private String mTransportUri;
    private String mEmailPass;
    /**
     * One compression flag per network type, each keyed by that type's string form; setCompression
     * chooses which one to write.
     */
    private boolean mCompressionMobile = true;
    private boolean mCompressionWifi = true;
    private boolean mCompressionOther = true;
    private boolean mSubscribedFoldersOnly = false;
    private int mDeletePolicy = DELETE_POLICY_NEVER;
    private boolean mSyncRemoteDeletions = true;
    private boolean mNotifyNewMail = true;
    /**
     * Final and handed out as the same object by getNotificationSetting, so changes made through
     * that object are what save writes under "ring" and "vibrate".
     */
    private final NotificationSetting mNotificationSetting = new NotificationSetting();
    /**
     * Preferences.newAccount overwrites this 0 with the global refresh time before the account is
     * first used.
     */
    private int mAutomaticCheckIntervalMinutes = 0;
    private String mPrivateKeyServer;
    private boolean mOpenDomainValue = false;
    private boolean mOpenDomainIBCValue = false;
    private String mDomainIBCServer;
    private String mDomainAddress;
    /**
     * These two defaults match the ones the loading constructor passes to getInt, so an unsaved
     * account and a saved one with no port keys agree.
     */
    private int mDomainHTTPPort = 80;
    private int mDomainSSLPort = 443;
    private boolean mDefaultEncrypt = false;

    /** A new account with a fresh UUID, not yet saved. */
    Account(Context context) {
        // The account is not stored until save is called; Preferences.newAccount only adds it to
        // the in-memory map.
        mContext = context;
        mUuid = UUID.randomUUID().toString();
    }

    /** The saved account with this UUID. */
    Account(Context context, SharedPreferences storage, String uuid) {
        mContext = context;
        mUuid = uuid;
        // Every key is this prefix plus a name; for uuid "u1" the email key is "u1.email". The
        // trailing dot is what delete matches on, so it must stay part of the prefix.
        String p = uuid + ".";
        mEmail = storage.getString(p + "email", null);
        mName = storage.getString(p + "name", null);
        mDescription = storage.getString(p + "description", null);
        mStoreUri = storage.getString(p + "storeUri", null);
        mTransportUri = storage.getString(p + "transportUri", null);
        mEmailPass = storage.getString(p + "emailPass", null);
        // The key suffix is NetworkType's string form, so if that form changes, a stored flag no
        // longer matches its key and reloads as true.
        mCompressionMobile = storage.getBoolean(p + "useCompression." + NetworkType.MOBILE, true);
        mCompressionWifi = storage.getBoolean(p + "useCompression." + NetworkType.WIFI, true);
        mCompressionOther = storage.getBoolean(p + "useCompression." + NetworkType.OTHER, true);
        mSubscribedFoldersOnly = storage.getBoolean(p + "subscribedFoldersOnly", false);
        mDeletePolicy = storage.getInt(p + "deletePolicy", DELETE_POLICY_NEVER);
        mSyncRemoteDeletions = storage.getBoolean(p + "syncRemoteDeletions", true);
        mNotifyNewMail = storage.getBoolean(p + "notifyNewMail", true);
        // The defaults true and false match NotificationSetting's own field defaults.
        mNotificationSetting.setRing(storage.getBoolean(p + "ring", true));
        mNotificationSetting.setVibrate(storage.getBoolean(p + "vibrate", false));
        mAutomaticCheckIntervalMinutes = storage.getInt(p + "automaticCheckIntervalMinutes", 0);
        mPrivateKeyServer = storage.getString(p + "privateKeyServer", null);
        mOpenDomainValue = storage.getBoolean(p + "openDomain", false);
        mOpenDomainIBCValue = storage.getBoolean(p + "openDomainIBC", false);
        mDomainIBCServer = storage.getString(p + "domainIBCServer", null);
        mDomainAddress = storage.getString(p + "domainAddress", null);
        mDomainHTTPPort = storage.getInt(p + "domainHTTPPort", 80);
        mDomainSSLPort = storage.getInt(p + "domainSSLPort", 443);
        mDefaultEncrypt = storage.getBoolean(p + "defaultEncrypt", false);
    }

    /**
     * Writes every setting, and adds the account to the saved list if it is new there.
     */
    public synchronized void save(Preferences preferences) {
        // The account list is read before writing so that a new UUID can be appended to it.
        SharedPreferences storage = preferences.getStorage();
        SharedPreferences.Editor editor = storage.edit();
        String uuids = storage.getString(Preferences.ACCOUNT_UUIDS, "");
        if (!preferences.isSaved(mUuid)) {
            // Appending in the same editor as the settings means the list entry and the values
            // land in one commit. For example, a list of "" becomes "u2", and "u1" becomes
            // "u1,u2".
            editor.putString(Preferences.ACCOUNT_UUIDS, uuids.isEmpty() ? mUuid : uuids + "," + mUuid);
        }
        // Each key name below must match the one read in the loading constructor exactly; a
        // mismatch would make the value reload as its default.
        String p = mUuid + ".";
        editor.putString(p + "email", mEmail);
        editor.putString(p + "name", mName);
        editor.putString(p + "description", mDescription);
        editor.putString(p + "storeUri", mStoreUri);
        editor.putString(p + "transportUri", mTransportUri);
        editor.putString(p + "emailPass", mEmailPass);
        editor.putBoolean(p + "useCompression." + NetworkType.MOBILE, mCompressionMobile);
        editor.putBoolean(p + "useCompression." + NetworkType.WIFI, mCompressionWifi);
        editor.putBoolean(p + "useCompression." + NetworkType.OTHER, mCompressionOther);
        editor.putBoolean(p + "subscribedFoldersOnly", mSubscribedFoldersOnly);
        editor.putInt(p + "deletePolicy", mDeletePolicy);
        editor.putBoolean(p + "syncRemoteDeletions", mSyncRemoteDeletions);
        editor.putBoolean(p + "notifyNewMail", mNotifyNewMail);
        editor.putBoolean(p + "ring", mNotificationSetting.shouldRing());
        editor.putBoolean(p + "vibrate", mNotificationSetting.shouldVibrate());
        editor.putInt(p + "automaticCheckIntervalMinutes", mAutomaticCheckIntervalMinutes);
        editor.putString(p + "privateKeyServer", mPrivateKeyServer);
        editor.putBoolean(p + "openDomain", mOpenDomainValue);
        editor.putBoolean(p + "openDomainIBC", mOpenDomainIBCValue);
        editor.putString(p + "domainIBCServer", mDomainIBCServer);
        editor.putString(p + "domainAddress", mDomainAddress);
        editor.putInt(p + "domainHTTPPort", mDomainHTTPPort);
        editor.putInt(p + "domainSSLPort", mDomainSSLPort);
        editor.putBoolean(p + "defaultEncrypt", mDefaultEncrypt);
        // commit writes synchronously, so the values are on disk when save returns.
        editor.commit();
    }

    /**
     * Removes every key of this account from the storage.
     */
    synchronized void delete(SharedPreferences storage) {
        // Package-private so that removal goes through Preferences.deleteAccount, which also takes
        // the UUID out of the account list and the default slot; this method leaves both alone.
        SharedPreferences.Editor editor = storage.edit();
        for (String key : storage.getAll().keySet()) {
            // Matches on "uuid." so that only this account's keys are removed, including any key
            // name not listed in save.
            if (key.startsWith(mUuid + ".")) {
                editor.remove(key);
            }
        }
        editor.commit();
    }

    /** The account's incoming server, as its store URI names it. */
    public RemoteStore getRemoteStore() {
        // The store is resolved from this account by RemoteStore.getInstance, which reads the
        // account's own settings.
        return RemoteStore.getInstance(this);
    }

    /** The account's local message cache. */
    public LocalStore getLocalStore() {
        // Builds a new LocalStore object on each call, keyed by the context and UUID.
        return new LocalStore(mContext, mUuid);
    }

    /**
     * Forgets a server certificate accepted for this host, port and direction. The app accepts no
     * certificate of its own (servers are trusted through the system), so none is kept to remove.
     */
    public void deleteCertificate(String host, int port, CheckDirection direction) {
    }

    /**
     * Not synchronized because mUuid is final.
     */
    @Override
    public String getUuid() {
        return mUuid;
    }

    @Override
    public synchronized String getEmail() {
        return mEmail;
    }

    @Override
    public synchronized void setEmail(String email) {
        mEmail = email;
    }

    /** The alias shown for the account. */
    public synchronized String getName() {
        return mName;
    }

    public synchronized void setName(String name) {
        mName = name;
    }

    @Override
    public synchronized String getDescription() {
        return mDescription;
    }

    @Override
    public synchronized void setDescription(String description) {
        mDescription = description;
    }

    public synchronized String getStoreUri() {
        return mStoreUri;
    }

    public synchronized void setStoreUri(String storeUri) {
        mStoreUri = storeUri;
    }

    public synchronized String getTransportUri() {
        return mTransportUri;
    }

    public synchronized void setTransportUri(String transportUri) {
        mTransportUri = transportUri;
    }

    /** The mail password, which the address-book service also takes. */
    public synchronized String getmEmailPass() {
        return mEmailPass;
    }

    public synchronized void setmEmailPass(String emailPass) {
        mEmailPass = emailPass;
    }

    /**
     * A null type throws NullPointerException at the switch. Any type other than MOBILE and WIFI,
     * OTHER included, falls to the default branch and writes mCompressionOther.
     */
    public synchronized void setCompression(NetworkType networkType, boolean useCompression) {
        switch (networkType) {
            case MOBILE:
                mCompressionMobile = useCompression;
                break;
            case WIFI:
                mCompressionWifi = useCompression;
                break;
            default:
                mCompressionOther = useCompression;
                break;
        }
    }

    public synchronized void setSubscribedFoldersOnly(boolean subscribedFoldersOnly) {
        mSubscribedFoldersOnly = subscribedFoldersOnly;
    }

    public synchronized void setDeletePolicy(int deletePolicy) {
        mDeletePolicy = deletePolicy;
    }

    /** Whether a message deleted on the server is removed here on the next sync. */
    public synchronized boolean syncRemoteDeletions() {
        return mSyncRemoteDeletions;
    }

    public synchronized void setSyncRemoteDeletions(boolean syncRemoteDeletions) {
        mSyncRemoteDeletions = syncRemoteDeletions;
    }

    /**
     * The result is fixed at NONE, whatever else is set on the account.
     */
    public synchronized FolderMode getFolderPushMode() {
        return FolderMode.NONE;
    }

    /** The folder the mail tab opens. */
    public String getAutoExpandFolderName() {
        return INBOX;
    }

    public synchronized boolean isNotifyNewMail() {
        return mNotifyNewMail;
    }

    public synchronized void setNotifyNewMail(boolean notifyNewMail) {
        mNotifyNewMail = notifyNewMail;
    }

    /**
     * Not synchronized since the field is final; NotificationSetting synchronizes its own
     * accessors.
     */
    public NotificationSetting getNotificationSetting() {
        return mNotificationSetting;
    }

    /** Minutes between mail checks; 0 means never. */
    public synchronized int getAutomaticCheckIntervalMinutes() {
        return mAutomaticCheckIntervalMinutes;
    }

    /**
     * Called by Preferences.newAccount with the global refresh time. No range check is made, so
     * any int is stored.
     */
    public synchronized void setAutomaticCheckIntervalMinutes(int automaticCheckIntervalMinutes) {
        mAutomaticCheckIntervalMinutes = automaticCheckIntervalMinutes;
    }

    /** The IBC key server; null means the app's default {@code K9.ibcServerAddress}. */
    public synchronized String getPrivateKeyServer() {
        return mPrivateKeyServer;
    }

    public synchronized void setPrivateKeyServer(String privateKeyServer) {
        mPrivateKeyServer = privateKeyServer;
    }

    /** Whether keys come through the parameter-switch centre instead of one IBC server. */
    public synchronized boolean ismOpenDomainValue() {
        return mOpenDomainValue;
    }

    public synchronized void setmOpenDomainValue(boolean openDomainValue) {
        mOpenDomainValue = openDomainValue;
    }

    /** Whether the parameter-switch centre names its own default IBC server. */
    public synchronized boolean ismOpenDomainIBCValue() {
        return mOpenDomainIBCValue;
    }

    public synchronized void setmOpenDomainIBCValue(boolean openDomainIBCValue) {
        mOpenDomainIBCValue = openDomainIBCValue;
    }

    public synchronized String getDomainIBCServer() {
        return mDomainIBCServer;
    }

    public synchronized void setDomainIBCServer(String domainIBCServer) {
        mDomainIBCServer = domainIBCServer;
    }

    public synchronized String getDomainAddress() {
        return mDomainAddress;
    }

    public synchronized void setDomainAddress(String domainAddress) {
        mDomainAddress = domainAddress;
    }

    public synchronized int getDomainHTTPPort() {
        return mDomainHTTPPort;
    }

    public synchronized void setDomainHTTPPort(int domainHTTPPort) {
        mDomainHTTPPort = domainHTTPPort;
    }

    public synchronized int getDomainSSLPort() {
        return mDomainSSLPort;
    }

    public synchronized void setDomainSSLPort(int domainSSLPort) {
        mDomainSSLPort = domainSSLPort;
    }

    /** Whether new mail is encrypted unless the writer turns it off. */
    public synchronized boolean isDefaultEncrypt() {
        return mDefaultEncrypt;
    }

    /**
     * Pairs with isDefaultEncrypt, which MessageCompose reads to decide whether a mail goes
     * through encryption before sending.
     */
    public synchronized void setIsDefaultEncrypt(boolean defaultEncrypt) {
        mDefaultEncrypt = defaultEncrypt;
    }
}
