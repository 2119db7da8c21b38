package com.gd.ca.mail.activity.key;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;

import com.fsck.k9.Account;
import com.fsck.k9.Preferences;
import com.gd.ca.mail.R;
import com.velrolor.KeyServerFixture;
import com.velrolor.SecurityEngine;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ServerAddressActivityTest {
    private Application app;
    private Account account;
    private ServerAddressActivity activity;

    @Before
    public void openOnAccount() throws Exception {
        app = RuntimeEnvironment.getApplication();
        KeyServerFixture.seed(app, "exchange centre.example.com:8080 8443");
        account = Preferences.getPreferences(app).newAccount();
        account.setEmail("ann@example.com");
        account.save(Preferences.getPreferences(app));
        activity = Robolectric.buildActivity(ServerAddressActivity.class, new Intent(app, ServerAddressActivity.class)
                .putExtra(ServerAddressActivity.ACCOUNT_UUID_STRING, account.getUuid())).setup().get();
    }

    private void type(int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private Object saved(String key) {
        return app.getSharedPreferences("k9_preferences", 0).getAll().get(account.getUuid() + "." + key);
    }

    @Test
    public void ibcModeSavesTheServerOnTheAccount() {
        type(R.id.server_address_edittext, "ibc.example.com");
        activity.findViewById(R.id.tv_done).performClick();
        assertEquals("ibc.example.com", saved("privateKeyServer"));
        assertEquals(false, saved("openDomain"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void centreModeChecksAddressSslPortHttpPortAndIbcAddressInThatOrder() {
        ((CheckBox) activity.findViewById(R.id.domain_switch_button)).setChecked(true);
        ((CheckBox) activity.findViewById(R.id.domain_ibc_switch_button)).setChecked(true);
        type(R.id.domain_address_edittext, " ");
        type(R.id.domain_ssl_port_edittext, "");
        type(R.id.domain_http_port_edittext, "");
        int[] expected = {R.string.para_switch_center_address_null, R.string.SSL_port_null, R.string.HTTP_port_null, R.string.default_ibc_null};
        int[] field = {R.id.domain_address_edittext, R.id.domain_ssl_port_edittext, R.id.domain_http_port_edittext};
        for (int i = 0; i < expected.length; i++) {
            activity.findViewById(R.id.tv_done).performClick();
            assertEquals(app.getString(expected[i]), ShadowToast.getTextOfLatestToast());
            if (i < field.length) {
                type(field[i], "8443");
            }
        }
        assertFalse(activity.isFinishing());
    }

    @Test
    public void knownCentreIsExchangedSavedAndClosed() throws Exception {
        ((CheckBox) activity.findViewById(R.id.domain_switch_button)).setChecked(true);
        ((CheckBox) activity.findViewById(R.id.domain_ibc_switch_button)).setChecked(true);
        type(R.id.domain_address_edittext, "centre.example.com");
        type(R.id.domain_ssl_port_edittext, "8443");
        type(R.id.domain_http_port_edittext, "8080");
        type(R.id.domain_ibc_address_edittext, "ibc.centre.example.com");
        activity.findViewById(R.id.tv_done).performClick();
        KeyServerFixture.await(activity::isFinishing);
        assertEquals(app.getString(R.string.connect_para_switch_center_success), ShadowToast.getTextOfLatestToast());
        assertEquals("centre.example.com", saved("domainAddress"));
        assertEquals(8080, saved("domainHTTPPort"));
        assertEquals(8443, saved("domainSSLPort"));
        assertEquals("ibc.centre.example.com", saved("domainIBCServer"));
        assertEquals(true, saved("openDomain"));
        assertEquals(true, saved("openDomainIBC"));
        assertEquals("ibc.centre.example.com", SecurityEngine.getInstance().GetIBCAddress(""));
    }

    @Test
    public void unknownCentreFailsAndKeepsTheScreen() throws Exception {
        ((CheckBox) activity.findViewById(R.id.domain_switch_button)).setChecked(true);
        type(R.id.domain_address_edittext, "centre.example.com");
        type(R.id.domain_ssl_port_edittext, "9443");
        type(R.id.domain_http_port_edittext, "8080");
        activity.findViewById(R.id.tv_done).performClick();
        KeyServerFixture.await(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(app.getString(R.string.para_set_fail), ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        assertEquals(null, saved("domainAddress"));
    }
}
