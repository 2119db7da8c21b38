/*
 * Exercises the security engine classes end to end under Robolectric, against a key-server
 * registry that seedServer writes before each test. The registry holds two users with passwords
 * and key validity days, plus one exchange server entry. Each test logs a user in through
 * UKeyManageInterface or the NTLS engine. It then checks engine attributes, password changes
 * written back to the registry, signing and encryption between the two users, two-factor password
 * reset, NTLS handles, routes and tunnels, restarts, and localised error texts. Expected failures
 * are checked through assertStatus by the status number in the thrown exception.
 */
package com.velrolor;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static com.velrolor.KeyServerFixture.assertStatus;

import android.app.Application;

import com.velrolor.api.NtlsEvent;
import com.velrolor.api.SecEngineException;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class SecurityEngineSdkTest {
    private Application app;
    private File registry;

    @Before
    public void seedServer() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // The first user's record uses a capitalised address. Later logins in other cases still
        // succeed, and after a password change the registry holds the address in lower case. The
        // second user is seeded with 0 key days.
        registry = KeyServerFixture.seed(app, "user 127.0.0.1 Ann@example.com annpass", "days 127.0.0.1 ann@example.com 30",
                "user 127.0.0.1 bob@example.com bobpass", "days 127.0.0.1 bob@example.com 0",
                "exchange centre.example.com:8080 8443");
        // Points the global engine at the host that the registry records use, so the seeded users
        // are found.
        GlobalSecurityEngine.getInstance().setIBCServer("127.0.0.1");
    }

    @Test
    public void uKeyLoginCountsKeyDaysAndChangesBothPasswords() throws Exception {
        UKeyManageInterface keys = UKeyManageInterface.getInstance();
        // Logging out first means the login below starts without a session, whatever an earlier
        // test left behind.
        keys.logoutDevice();
        // The upper-case login must succeed, and enumUsers must then report the address in lower
        // case.
        assertEquals(1, keys.loginLocalDevice("ANN@example.com", "annpass"));
        assertArrayEquals(new String[] {"ann@example.com"}, keys.enumUsers());
        int[] days = new int[1];
        // With an empty name the check reports on the logged-in user. The day count comes back in
        // the one-element array: 30, as seeded.
        keys.checkPrivatePeriod("", days);
        assertEquals(30, days[0]);
        assertEquals("ann@example.com", GlobalSecurityEngine.getInstance().getEngineStringAttribute(7));

        // The new password is written to the registry file. From then on the old password is
        // refused with status 21, both for login and as the old password of a change.
        keys.changePassword("annpass", "annpass2");
        assertTrue(KeyServerFixture.registry(registry).contains("user 127.0.0.1 ann@example.com annpass2"));
        assertStatus(21, () -> keys.loginLocalDevice("ann@example.com", "annpass"));
        assertStatus(21, () -> keys.changePassword("wrong", "x"));
        assertEquals(1, keys.loginLocalDevice("ann@example.com", "annpass2"));

        keys.loginLocalDevice("bob@example.com", "bobpass");
        // The second user was seeded with 0 days, and the check throws -93 instead of returning
        // zero.
        assertStatus(-93, () -> keys.checkPrivatePeriod("bob@example.com", days));

        UKeyManageEx ex = UKeyManageEx.getInstance();
        assertEquals(1, ex.IsUserExists("bob@example.com", "", 1));
        // Registers the same exchange host and port as the seeded exchange record. After that, a
        // forced exchange returns 1.
        ex.SetParameterExChangeServer("centre.example.com:8080", 8443);
        assertEquals(1, UKeyManageEx.ForceExchangeParameters(1));

        // Downloading the first user's key switches attribute 7 back to that user after the second
        // user's login.
        keys.downloadMailKey("ann@example.com", "annpass2");
        assertEquals("ann@example.com", GlobalSecurityEngine.getInstance().getEngineStringAttribute(7));
    }

    @Test
    public void enginesStartAgainAfterTheyAreFreed() throws Exception {
        SecurityEngineForNTLS ntls = SecurityEngineForNTLS.getInstance();
        // Freeing and then initialising again must leave the devices refreshable. The same is then
        // checked for the global engine.
        ntls.initSecurityEngine(app, false);
        ntls.freeSecurityEngine();
        ntls.initSecurityEngine(app, false);
        assertEquals(1, UKeyManageInterface.getInstance().RefreshDevices());
        GlobalSecurityEngine.getInstance().freeSecurityEngine();
        GlobalSecurityEngine.getInstance().initSecurityEngine(app);
        assertEquals(1, UKeyManageInterface.getInstance().RefreshDevices());
    }

    /** A first getInstance while the engine is down fails; the next one gets the engine. */
    @Test
    public void sdkClassesFetchTheEngineAgainAfterAFailedStart() throws Exception {
        // Nulls each class's static instance and cached engine fields by reflection, so the next
        // getInstance has to fetch the engine again. Only the instance field is cleared on
        // NtlsForTun.
        forget(EncryptData.class, "encryptData", "mSecurityEngine");
        forget(EncryptMail.class, "encryptMail", "mSecurityEngine");
        forget(EncryptFile.class, "encryptFile", "mSecurityEngine");
        forget(TwoFactorManager.class, "twoFactorManager", "mSecurityEngine");
        forget(UKeyManageEx.class, "uKeyManageEx", "mSecurityEngine");
        forget(UKeyManageInterface.class, "uKeyManageInterface", "mSecurityEngine");
        forget(NTLSInterface.class, "ntlsInterface", "mSecurityEngine");
        forget(NtlsForTun.class, "ntlsForTun");
        forget(NtlsForP2P.class, "ntlsForP2P", "mSecurityEngine");
        // With the engine exited, each getInstance must throw: status -1 for the first five
        // classes and -3007 for the last three.
        SecurityEngine.getInstance().exitInstance();
        assertStatus(-1, EncryptData::getInstance);
        assertStatus(-1, EncryptMail::getInstance);
        assertStatus(-1, EncryptFile::getInstance);
        assertStatus(-1, TwoFactorManager::getInstance);
        assertStatus(-1, UKeyManageEx::getInstance);
        assertStatus(-3007, UKeyManageInterface::getInstance);
        assertStatus(-3007, NtlsForTun::getInstance);
        assertStatus(-3007, NtlsForP2P::getInstance);

        // Seeding again restarts the engine, so every getInstance that failed above now succeeds.
        // The -2030 and -3009 statuses below come from the calls themselves, not from getInstance.
        seedServer();
        EncryptData.getInstance().SMRand(new byte[8], 8);
        assertStatus(-2030, () -> EncryptMail.getInstance().DecryptSignMailFile("none", "none"));
        assertStatus(-2030, () -> EncryptFile.getInstance().GetFileRecpList("none"));
        TwoFactorManager.getInstance().GetMemberStatusEx("bob@example.com", "bobpass", new int[1], new int[1], new int[1]);
        assertEquals(1, UKeyManageEx.getInstance().IsUserExists("bob@example.com", "", 1));
        assertEquals(1, UKeyManageInterface.getInstance().loginLocalDevice("ann@example.com", "annpass"));
        assertNotNull(NtlsForTun.getInstance().getServerRoute());
        assertStatus(-3009, () -> NtlsForP2P.getInstance().closeTunnel());
    }

    /**
     * Sets each named static field to null. getDeclaredField throws if a name is not declared on
     * the type, which fails the test.
     */
    private static void forget(Class<?> type, String... fields) throws Exception {
        for (String name : fields) {
            Field field = type.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, null);
        }
    }

    @Test
    public void ntlsEngineWrapsStatusesAndLogsInThroughTheParent() throws Exception {
        SecurityEngineForNTLS engine = SecurityEngineForNTLS.getInstance();
        engine.initSecurityEngine(app, false);
        engine.logoutDevice();
        // After logging out through the NTLS engine, reading attribute 7 from the global engine
        // fails with -2010. Logging in through the NTLS engine then restores it.
        assertStatus(-2010, () -> GlobalSecurityEngine.getInstance().getEngineStringAttribute(7));
        assertEquals(1, engine.loginLocalDevice("ann@example.com", "annpass"));
        // The fourth semicolon-separated field of the private info must be the logged-in address.
        assertEquals("ann@example.com", engine.getDevicePrivateInfo().split(";")[3]);
    }

    @Test
    public void dataAndFilesAreSignedAndEncryptedForTheRecipients() throws Exception {
        UKeyManageInterface.getInstance().loginLocalDevice("ann@example.com", "annpass");
        EncryptData data = EncryptData.getInstance();
        byte[] plain = "pay 5".getBytes(StandardCharsets.UTF_8);
        byte[] sealed = new byte[2048];
        int[] length = new int[1];
        // The first user signs and encrypts for the second. The recipient list read back from the
        // sealed bytes holds only that address, and the used length comes back in length[0].
        data.EncryptSignData("bob@example.com", plain, plain.length, sealed, length);
        assertEquals("bob@example.com", data.GetStringRecpList(sealed, length[0]));
        byte[] opened = new byte[64];
        int[] openedLength = new int[1];
        UKeyManageInterface.getInstance().loginLocalDevice("bob@example.com", "bobpass");
        // Decrypting as the second user returns the signer's address, with the plain text length
        // in openedLength[0].
        assertEquals("ann@example.com", data.DecryptVerifyData(sealed, length[0], opened, openedLength));
        assertEquals("pay 5", new String(opened, 0, openedLength[0], StandardCharsets.UTF_8));

        File original = new File(app.getCacheDir(), "a.txt");
        File signed = new File(app.getCacheDir(), "a.sig");
        Files.write(original.toPath(), plain);
        // The file is signed while the second user is still logged in, so verification names that
        // user as the signer.
        EncryptFile.getInstance().SignFile(original.getPath(), 0, signed.getPath());
        assertEquals("bob@example.com", EncryptFile.getInstance().VerifySignFile(signed.getPath(), null, new File(app.getCacheDir(), "b.txt").getPath()));
        byte[] forged = Files.readAllBytes(signed.toPath());
        // Flipping the last bit of the signed file makes P7CheckFile throw -2022.
        forged[forged.length - 1] ^= 1;
        Files.write(signed.toPath(), forged);
        assertStatus(-2022, () -> EncryptFile.getInstance().P7CheckFile(signed.getPath()));
    }

    @Test
    public void twoFactorProtectionResetsThePassword() throws Exception {
        TwoFactorManager twoFactor = TwoFactorManager.getInstance();
        // A wrong protection answer is refused with 21, and the right answer sets the new
        // password. The member status for the new password is then 1, and the old password is
        // refused.
        twoFactor.SetPasswordProtection("bob@example.com", "bobpass", "pet", "rex");
        assertStatus(21, () -> twoFactor.ResetPasswordByProtection("bob@example.com", "pet", "tom", "newpass"));
        twoFactor.ResetPasswordByProtection("bob@example.com", "pet", "rex", "newpass");
        int[] status = new int[1];
        twoFactor.GetMemberStatusEx("bob@example.com", "newpass", status, new int[1], new int[1]);
        assertEquals(1, status[0]);
        assertStatus(21, () -> twoFactor.GetMemberFactor("bob@example.com", "bobpass"));
    }

    @Test
    public void ntlsKeepsHandlesAndRoutesAndTellsEveryBrokenCallback() throws Exception {
        NtlsForApp forApp = NtlsForApp.getInstance();
        // The handle of this SRP connection must be positive, and it is later passed to the broken
        // event. A wrong current SRP password returns 21 rather than throwing.
        forApp.connectNTLSServerWithSRP5("127.0.0.1", 443, "ann", "srp1", 0, false, 1);
        long connection = forApp.getLastConnectionHandle();
        assertTrue(connection > 0);
        assertEquals(21, forApp.ProxyChangeSrpPasswd("wrong", "srp2"));
        assertEquals(1, forApp.ProxyChangeSrpPasswd("srp1", "srp2"));
        NtlsForTun tun = NtlsForTun.getInstance();
        tun.ConnectNTLSServerEx("127.0.0.1", 443, null, 0, false, "", 1);
        // getServerRoute must return the added policy string unchanged.
        assertEquals(1, tun.addRoutePolicy("route 10.2.0.0 255.255.0.0 0 0 0 1"));
        assertEquals("route 10.2.0.0 255.255.0.0 0 0 0 1", tun.getServerRoute());

        NtlsForP2P p2p = NtlsForP2P.getInstance();
        p2p.setBinderAddress("127.0.0.1");
        p2p.setBinderPort(3478);
        p2p.createTunnel("friend");
        // Closing once succeeds. A second close throws -3009, and checkNatType then throws -4501.
        p2p.closeTunnel();
        assertStatus(-3009, p2p::closeTunnel);
        assertStatus(-4501, p2p::checkNatType);

        List<String> told = new ArrayList<>();
        tun.setNtlsBrokenCallBack(() -> told.add("tun"));
        NtlsForApp.getInstance().setNtlsBrokenCallBack(() -> told.add("app"));
        p2p.setNtlsBrokenCallBack(() -> told.add("p2p"));
        // One broken event for this connection must reach all three callbacks, exactly in the
        // order tun, app, p2p.
        NtlsEvent.ntlsBroken(0, connection);
        assertEquals(List.of("tun", "app", "p2p"), told);
    }

    @Test
    public void errorTextsFollowTheLocale() throws Exception {
        Locale locale = Locale.getDefault();
        // Locale.setDefault is JVM-wide, so the default is saved here and restored in finally to
        // keep it from changing later tests.
        try {
            Locale.setDefault(Locale.SIMPLIFIED_CHINESE);
            // The message for status 20 follows the default locale when the exception is built:
            // Simplified Chinese text first, then English.
            assertEquals("用户不存在", new SecEngineException(20).getMessage());
            Locale.setDefault(Locale.US);
            assertEquals("The user does not exist", new SecEngineException(20).getMessage());
            // An unknown code gives an empty English description rather than null.
            assertEquals("", SecurityEngineExceptionData.getInstance().getEnglisDesc(12345));
            // The parser must unescape the entity, so the escaped ampersand in the en element
            // reads back as a single character.
            List<ErrorMsg> errors = SAXErrorService.getErrors(new ByteArrayInputStream(
                    "<Errors><Error><item>7</item><en>Read &amp; write</en></Error></Errors>".getBytes(StandardCharsets.UTF_8)));
            assertEquals("Read & write", errors.get(0).getErrorEnglish());
        } finally {
            Locale.setDefault(locale);
        }
    }
}
