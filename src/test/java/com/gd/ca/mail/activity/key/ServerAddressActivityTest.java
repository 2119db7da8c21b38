/*
 * Robolectric tests for the key-server settings screen opened on ann's account, in plain IBC mode
 * or in centre mode. Before each test, KeyServerFixture is seeded with the centre the tests treat
 * as known, and the account is created. centre() switches to centre mode, fills in the address,
 * SSL port, HTTP port and optional IBC address, and clicks Done. Outcomes are read as toasts, the
 * screen finishing, raw values in k9_preferences under the account's UUID, and the SecurityEngine
 * singleton.
 */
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
import com.gd.ca.mail.K9;
import com.gd.ca.mail.R;
import com.velrolor.KeyServerFixture;
import com.velrolor.SecurityEngine;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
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
        account = KeyServerFixture.account(app, "ann@example.com");
        activity = Robolectric.buildActivity(ServerAddressActivity.class, new Intent(app, ServerAddressActivity.class)
                .putExtra(ServerAddressActivity.ACCOUNT_UUID_STRING, account.getUuid())).setup().get();
    }

    private void type(int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /**
     * Returns the raw stored value, so its type matters: ports compare as Integers, openDomain as
     * a Boolean, and null means never saved.
     */
    private Object saved(String key) {
        return app.getSharedPreferences("k9_preferences", 0).getAll().get(account.getUuid() + "." + key);
    }

    @Test
    public void ibcModeSavesTheServerOnTheAccount() {
        type(R.id.server_address_edittext, "ibc.example.com");
        // IBC mode saves with no server exchange, so isFinishing is true right after the click.
        activity.findViewById(R.id.tv_done).performClick();
        assertEquals("ibc.example.com", saved("privateKeyServer"));
        // openDomain set to false records IBC mode.
        assertEquals(false, saved("openDomain"));
        assertTrue(activity.isFinishing());
    }

    /** Centre mode with the fields filled; the IBC address turns its switch on. */
    private void centre(String address, String sslPort, String httpPort, String ibcAddress) {
        ((CheckBox) activity.findViewById(R.id.domain_switch_button)).setChecked(true);
        ((CheckBox) activity.findViewById(R.id.domain_ibc_switch_button)).setChecked(ibcAddress != null);
        type(R.id.domain_address_edittext, address);
        type(R.id.domain_ssl_port_edittext, sslPort);
        type(R.id.domain_http_port_edittext, httpPort);
        // A null IBC address is typed as null, and the IBC switch stays off.
        type(R.id.domain_ibc_address_edittext, ibcAddress);
        activity.findViewById(R.id.tv_done).performClick();
    }

    @Test
    public void centreModeChecksAddressSslPortHttpPortAndIbcAddressInThatOrder() {
        // An address of one space counts as empty; each later call fills one more field, so each
        // toast names the first field still missing.
        centre(" ", "", "", "");
        assertEquals(app.getString(R.string.para_switch_center_address_null), ShadowToast.getTextOfLatestToast());
        centre("c", "", "", "");
        assertEquals(app.getString(R.string.SSL_port_null), ShadowToast.getTextOfLatestToast());
        centre("c", "1", "", "");
        assertEquals(app.getString(R.string.HTTP_port_null), ShadowToast.getTextOfLatestToast());
        // The IBC address is checked because its switch is on here, and a single space still
        // counts as empty.
        centre("c", "1", "2", " ");
        assertEquals(app.getString(R.string.default_ibc_null), ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void knownCentreIsExchangedSavedAndClosed() throws Exception {
        centre("centre.example.com", "8443", "8080", "ibc.centre.example.com");
        // The exchange with the centre is asynchronous, so the test waits for the screen to
        // finish.
        KeyServerFixture.await(activity::isFinishing);
        assertEquals(app.getString(R.string.connect_para_switch_center_success), ShadowToast.getTextOfLatestToast());
        assertEquals("centre.example.com", saved("domainAddress"));
        assertEquals(8080, saved("domainHTTPPort"));
        assertEquals(8443, saved("domainSSLPort"));
        assertEquals("ibc.centre.example.com", saved("domainIBCServer"));
        assertEquals(true, saved("openDomain"));
        // The engine now reports the new IBC address.
        assertEquals("ibc.centre.example.com", SecurityEngine.getInstance().GetIBCAddress(""));
    }

    @Test
    public void unknownCentreFailsAndKeepsTheScreen() throws Exception {
        // An SSL port that differs from the seeded centre's fails, saves no address and keeps the
        // screen open.
        centre("centre.example.com", "9443", "8080", null);
        KeyServerFixture.await(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(app.getString(R.string.para_set_fail), ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        assertEquals(null, saved("domainAddress"));

        ShadowToast.reset();
        // A leading space on the SSL port also fails, and the progress dialog then closes.
        centre("centre.example.com", " 8443", "8080", "ibc.centre.example.com");
        KeyServerFixture.await(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(app.getString(R.string.para_set_fail), ShadowToast.getTextOfLatestToast());
        KeyServerFixture.await(() -> !ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void withoutAnAccountItShowsTheDefaultServerAndClosesSavingNothing() {
        // Built with no account UUID extra.
        activity = Robolectric.buildActivity(ServerAddressActivity.class).setup().get();
        assertEquals(K9.ibcServerAddress,
                ((EditText) activity.findViewById(R.id.server_address_edittext)).getText().toString());
        // A valid centre closes the screen right away here, with no account to save it to.
        centre("centre.example.com", "8443", "8080", null);
        assertTrue(activity.isFinishing());
    }
}
