package com.gd.ca.mail;

import android.app.Application;
import android.content.Context;
import android.content.Intent;

import com.fsck.k9.Preferences;
import com.fsck.k9.service.MailService;
import com.velrolor.GlobalSecurityEngine;
import com.velrolor.api.SecEngineException;

/**
 * The application: the settings the screens read, the bottom bar's listener, and the start of
 * the security engine and the mail service.
 */
public class K9 extends Application {

    /** Lets the mail list show and hide MainTabActivity's bottom bar. */
    public interface BottomBarListner {
        void showBottomBar();

        void hideBottomBar();
    }

    /** The gesture code that protects the stored key password; set once the gesture is drawn. */
    public static String gestureInputCode = "";
    /** Whether an unknown user may register on the key server. */
    public static boolean canRegister = true;
    /** The default IBC key server, used while the account names none. */
    public static String ibcServerAddress = "127.0.0.1";
    /** The forgotten-password page; the email is appended. Empty means no link. */
    public static String forgetPassAddress = "http://127.0.0.1:8080/forget?mail=";
    /** The update server; it answers with the newest version name. */
    public static String updateServerAddress = "http://127.0.0.1:8090/version";

    /** The running application, for work that is handed no context. */
    public static K9 app;

    private static BottomBarListner mBottomBarListner;

    public static void setmBottomBarListner(BottomBarListner listener) {
        mBottomBarListner = listener;
    }

    public static BottomBarListner getmBottomBarListner() {
        return mBottomBarListner;
    }

    /** Starts the mail service while accounts exist, and stops it when none is left. */
    public static void setServicesEnabled(Context context) {
        if (Preferences.getPreferences(context).getAccounts().isEmpty()) {
            context.stopService(new Intent(context, MailService.class));
        } else {
            MailService.actionReset(context);
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        app = this;
        try {
            GlobalSecurityEngine.getInstance().initSecurityEngine(this);
        } catch (SecEngineException e) {
            e.printStackTrace();
        }
        setServicesEnabled(this);
    }
}
