/*
 * Stand-in for com.velrolor.SecurityEngine, the vendor's native security engine with the USB/soft
 * key device behind it and the IBC key server, the parameter-exchange centre and the NTLS servers
 * beyond it. It holds the members the SDK classes and the app call, with the real work done in
 * files and with the JDK's crypto:
 *
 * - the soft key device: one file a user under <key path>/softkey/, holding the user's private key
 *   encrypted under the key password (PBKDF2 + AES-GCM), the IBC server and the expiry date;
 * - the key server: <key path>/keyserver/registry.txt, one record a line ("#" starts a comment):
 *       user <IBC server> <member> <server password>
 *       days <IBC server> <member> <days a downloaded key stays valid, 365 when missing>
 *       exchange <exchange centre address>:<HTTP port> <SSL port>
 *   and records the stand-in writes itself (code, question, answer, factor, level). The server's
 *   key pair of each identity (RSA 2048) lies beside it, made when first needed, as the key
 *   generator of an IBC system can derive any identity's key;
 * - mail, file and data calls encrypt (AES-GCM, the key wrapped by RSA-OAEP for each recipient),
 *   sign and verify (SHA256withRSA) for real.
 *
 * Only a real server or device could answer these, and the stand-in says so by status -3008 or
 * keeps just their state: the NTLS calls (ConnectNTLSServer*, Connect2ServerSRP5Ex, the tunnel
 * and proxy calls) hand out handles and keep attributes, routes and SRP passwords, but open no
 * network connection, so no server assigns a tunnel address (attribute 37); GetPolicyFromServer,
 * GetNTLSServerPortWithApp, CheckProbeNatType and FindFriendListEx2 need the NTLS or binder server;
 * ResetDevicePin needs a USB key's manager PIN; ForceGetIRLList only checks that the exchange
 * centre is known. Verification codes that a server would send by SMS or mail are written to the
 * registry as "code" records.
 */
package com.velrolor;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

public class SecurityEngine {

    private static final int NOT_INITIALISED = -1;
    private static final int NO_USER = 20;
    private static final int WRONG_SERVER_PASSWORD = 21;
    private static final int USER_EXISTS = 22;
    private static final int NO_IBC_SERVER = 23;
    private static final int WRONG_CODE = 24;
    private static final int KEY_EXPIRED = -93;
    private static final int WRONG_KEY_PASSWORD = -2002;
    private static final int NO_KEY = -2003;
    private static final int NOT_LOGGED_IN = -2010;
    private static final int BAD_DATA = -2020;
    private static final int NOT_RECIPIENT = -2021;
    private static final int BAD_SIGNATURE = -2022;
    private static final int BUFFER_TOO_SMALL = -2023;
    private static final int FILE_ERROR = -2030;
    private static final int NEEDS_REAL_SERVER = -3008;
    private static final int NO_HANDLE = -3009;
    private static final int BINDER_UNREACHABLE = -4501;

    private static final long DAY = 24L * 60 * 60 * 1000;
    private static final SecureRandom RANDOM = new SecureRandom();
    private static final Pattern ADDRESS = Pattern.compile("[^\\s<>\",;:()]+@[^\\s<>\",;:()]+");

    /** Whether the engine is to support NTLS; set before Init. */
    public static boolean WITHNTLS = false;

    /** The NTLS proxy's handle, attribute 16 once ProxyInit has run. */
    public int m_proxyHandle;

    private static SecurityEngine instance;
    private static String keyPath;
    private static String ibcServer;
    private static String exchangeCAPath;
    private static String exchangeCAFile;
    private static boolean passwordShared;
    private static final Map<Integer, Integer> intAttributes = new HashMap<>();
    private static final Map<Integer, String> stringAttributes = new HashMap<>();
    /** Users logged in to the device in this session and their private keys. */
    private static final Map<String, PrivateKey> loggedIn = new LinkedHashMap<>();
    private static String currentUser;
    private static long lastHandle;
    private static long lastConnection;
    /** Attributes of each NTLS connection or P2P tunnel: 36 routes, 37 address, 1 SRP password. */
    private static final Map<Long, Map<Integer, String>> connections = new HashMap<>();
    private static final Map<Long, List<String>> routes = new HashMap<>();

    private SecurityEngine() {
    }

    /** Opens the soft key device under keyPath; a new path starts a new session. */
    public static synchronized void Init(String keyPath) throws SecurityEngineException {
        if (keyPath == null) {
            throw new SecurityEngineException(FILE_ERROR);
        }
        SecurityEngine.keyPath = keyPath;
        loggedIn.clear();
        currentUser = null;
        if (instance == null) {
            instance = new SecurityEngine();
        }
    }

    public static SecurityEngine getInstance() throws SecurityEngineException {
        if (instance == null) {
            throw new SecurityEngineException(NOT_INITIALISED);
        }
        return instance;
    }

    public static void SetGlobalIntegerAttribute(int iAttribute, int lAttribValue) throws SecurityEngineException {
        intAttributes.put(iAttribute, lAttribValue);
    }

    public static void SetGlobalStringAttribute(int iAttribute, String sAttribValue) throws SecurityEngineException {
        stringAttributes.put(iAttribute, sAttribValue);
    }

    /** The stand-in writes no debug log. */
    public static void SetDebugMode(int debugMode, int debugLevel, String debugFile) throws SecurityEngineException {
    }

    /** The number of key devices: the one soft key device. */
    public static int RefreshDevices() throws SecurityEngineException {
        getInstance();
        return 1;
    }

    /**
     * Exchanges parameters with the centre at attribute 24 ("address:HTTP port") and SSL port
     * attribute 23: 1 when the registry knows that centre with that SSL port, else 0.
     */
    public static int ForceExchangeParameters(int force) {
        String centre = stringAttributes.get(24);
        String sslPort = String.valueOf(intAttributes.get(23));
        return centre != null && sslPort.equals(registry().get("exchange " + centre)) ? 1 : 0;
    }

    public static int ForceGetIRLList(int force) throws SecurityEngineException {
        return ForceExchangeParameters(force);
    }

    public static void SetDefaultIBCServerWithCrossDomain(String server, int crossDomain) throws SecurityEngineException {
        ibcServer = server;
    }

    public void ProxyInit() throws SecurityEngineException {
        intAttributes.put(16, (int) ++lastHandle);
    }

    public void exitInstance() throws SecurityEngineException {
        Logout();
        instance = null;
    }

    public int GetEngineIntegerAttribute(int iAttribute) throws SecurityEngineException {
        Integer value = intAttributes.get(iAttribute);
        return value == null ? 0 : value;
    }

    /** Attribute 7 is the current user. */
    public String GetEngineStringAttribute(int iAttribute) throws SecurityEngineException {
        if (iAttribute == 7) {
            return user();
        }
        String value = stringAttributes.get(iAttribute);
        return value == null ? "" : value;
    }

    public void SetEngineIntegerAttribute(int iAttribute, int lAttribValue) throws SecurityEngineException {
        SetGlobalIntegerAttribute(iAttribute, lAttribValue);
    }

    public void SetEngineStringAttribute(int iAttribute, String sAttribValue) throws SecurityEngineException {
        SetGlobalStringAttribute(iAttribute, sAttribValue);
    }

    public void SetIBCServer(String ibcServerAddr) throws SecurityEngineException {
        ibcServer = ibcServerAddr;
    }

    public void SetKeyPath(String keyPath) throws SecurityEngineException {
        SecurityEngine.keyPath = keyPath;
    }

    // ---- the soft key device ----

    /** With an empty user this only opens the device; else the user logs in with the key password. */
    public void LoginLocalDevice(int slot, String userID, String password) throws SecurityEngineException {
        if (userID != null && !userID.isEmpty()) {
            LoginLocalDeviceMulti(slot, userID, password);
        }
    }

    public synchronized void LoginLocalDeviceMulti(int slot, String userID, String password) throws SecurityEngineException {
        Properties key = deviceKey(userID);
        PrivateKey privateKey = decode(openKey(key, password));
        if (Long.parseLong(key.getProperty("expires")) <= System.currentTimeMillis()) {
            throw new SecurityEngineException(KEY_EXPIRED);
        }
        currentUser = userID.toLowerCase(Locale.ROOT);
        loggedIn.put(currentUser, privateKey);
    }

    public void LoginLocalDeviceMultiEx(int slot, String userID, String password, String domain, int version) throws SecurityEngineException {
        LoginLocalDeviceMulti(slot, userID, password);
    }

    public synchronized void Logout() throws SecurityEngineException {
        loggedIn.clear();
        currentUser = null;
    }

    public synchronized void LogoutWithUser(String userStr) {
        for (String user : userStr.toLowerCase(Locale.ROOT).split("[;,\\s]+")) {
            loggedIn.remove(user);
        }
        if (!loggedIn.containsKey(currentUser)) {
            currentUser = null;
        }
    }

    public boolean IsUserLogined(String userID) {
        return loggedIn.containsKey(userID.toLowerCase(Locale.ROOT));
    }

    public synchronized void ChangeCurrentUserEx(String userID, String domain, int version) throws SecurityEngineException {
        if (!IsUserLogined(userID)) {
            throw new SecurityEngineException(NOT_LOGGED_IN);
        }
        currentUser = userID.toLowerCase(Locale.ROOT);
    }

    /** Whole days the key has left; an expired key is refused. An empty user is the current one. */
    public void CheckPrivatePeriod(String userID, int[] leaveDay) throws SecurityEngineException {
        long left = Long.parseLong(deviceKey(userID.isEmpty() ? user() : userID).getProperty("expires"))
                - System.currentTimeMillis();
        leaveDay[0] = (int) Math.ceil(left / (double) DAY);
        if (left <= 0) {
            throw new SecurityEngineException(KEY_EXPIRED);
        }
    }

    /** "initialised;logged in;number of keys;user;user...", as enumUsers reads it. */
    public String GetDevicePrivateInfo() throws SecurityEngineException {
        StringBuilder info = new StringBuilder("1;" + (currentUser == null ? 0 : 1));
        List<String> users = new ArrayList<>();
        for (File file : listFiles(deviceDir())) {
            users.add(file.getName().substring(0, file.getName().length() - 4));
        }
        info.append(';').append(users.size());
        for (String user : users) {
            info.append(';').append(user);
        }
        return info.toString();
    }

    /** "user;IBC server;valid until yyyy-MM-dd" of the key on the device. */
    public String GetPrivateInfo(String userID) throws SecurityEngineException {
        Properties key = deviceKey(userID);
        return key.getProperty("user") + ";" + key.getProperty("server") + ";"
                + new SimpleDateFormat("yyyy-MM-dd", Locale.ROOT).format(new Date(Long.parseLong(key.getProperty("expires"))));
    }

    /** 1 when the key was deleted, else the status. */
    public synchronized int DeletePrivate(String userID) {
        LogoutWithUser(userID);
        return keyFile(userID).delete() ? 1 : NO_KEY;
    }

    /**
     * Protects under the new key password every key on the device that the old one opens, with or
     * without a logged-in user; refuses when none opens.
     */
    public synchronized void ChangePassword(String oldPassword, String newPassword) throws SecurityEngineException {
        boolean changed = false;
        for (File file : listFiles(deviceDir())) {
            Properties key = deviceKey(file.getName().substring(0, file.getName().length() - 4));
            String privateKey;
            try {
                privateKey = openKey(key, oldPassword);
            } catch (SecurityEngineException e) {
                continue; // this key stands under another password
            }
            storeKey(key, privateKey, newPassword);
            changed = true;
        }
        if (!changed) {
            throw new SecurityEngineException(WRONG_KEY_PASSWORD);
        }
    }

    public void ResetDevicePin(int slot, String managerPin, String userPin) throws SecurityEngineException {
        throw new SecurityEngineException(NEEDS_REAL_SERVER);
    }

    /** Imports "user;base64 PKCS#8 private key" under the password, valid for 365 days. */
    public void PrivateContentToDevice(String data, String password) throws SecurityEngineException {
        String[] parts = data.split(";");
        if (parts.length != 2) {
            throw new SecurityEngineException(BAD_DATA);
        }
        Properties key = new Properties();
        key.setProperty("user", parts[0].toLowerCase(Locale.ROOT));
        key.setProperty("server", String.valueOf(ibcServer));
        key.setProperty("expires", String.valueOf(System.currentTimeMillis() + 365 * DAY));
        decode(parts[1]);
        storeKey(key, parts[1], password);
    }

    // ---- the key server ----

    public void RegisterMailId(String memberID, String memberPassword) throws SecurityEngineException {
        RegisterMailIdEx2(server(), memberID, memberPassword, "");
    }

    public void RegisterMailIdEx(String memberID, String memberPassword, String guid) throws SecurityEngineException {
        RegisterMailIdEx2(server(), memberID, memberPassword, guid);
    }

    public synchronized void RegisterMailIdEx2(String serverIP, String memberID, String memberPassword, String guid) throws SecurityEngineException {
        Map<String, String> registry = registry();
        if (registry.containsKey(record("user", serverIP, memberID))) {
            throw new SecurityEngineException(USER_EXISTS);
        }
        registry.put(record("user", serverIP, memberID), memberPassword);
        save(registry);
    }

    /** Sends the member a verification code, as an invitation mail would. */
    public void InviteRegisterMailId(String memberID) throws SecurityEngineException {
        password(server(), memberID);
        issueCode(server(), memberID);
    }

    /** Downloads the member's key from the IBC server into the device; the member is then current. */
    public void DownloadMailKey(String memberID, String memberPassword) throws SecurityEngineException {
        download(server(), memberID, memberPassword);
    }

    public void DownloadMailKeyEx(String memberID, String memberPassword, String domain, int version) throws SecurityEngineException {
        download(server(), memberID, memberPassword);
    }

    public void ModifyServerPassword(String userID, String oldPassword, String newPassword) throws SecurityEngineException {
        ModifyServerPasswordEx(server(), userID, oldPassword, newPassword);
    }

    public void ModifyServerPasswordEx(String serverIP, String userID, String oldPassword, String newPassword) throws SecurityEngineException {
        checkPassword(serverIP, userID, oldPassword);
        setPassword(serverIP, userID, newPassword);
    }

    public void GetVerifyCode(String memberID, String memberPassword) throws SecurityEngineException {
        GetVerifyCodeEx2(server(), memberID, memberPassword);
    }

    public void GetVerifyCodeEx2(String serverIP, String memberID, String memberPassword) throws SecurityEngineException {
        checkPassword(serverIP, memberID, memberPassword);
        issueCode(serverIP, memberID);
    }

    public void ActiveMobileIdAndDownloadKey(String memberID, String memberPassword, String verifyCode) throws SecurityEngineException {
        ActiveMobileIdAndDownloadKeyEx2(server(), memberID, memberPassword, verifyCode);
    }

    public void ActiveMobileIdAndDownloadKeyEx2(String serverIP, String memberID, String memberPassword, String verifyCode) throws SecurityEngineException {
        checkCode(serverIP, memberID, verifyCode);
        download(serverIP, memberID, memberPassword);
    }

    public void ActiveIdentityAndDownload(String memberID, String memberPassword, String verifyCode) throws SecurityEngineException {
        ActiveMobileIdAndDownloadKeyEx2(server(), memberID, memberPassword, verifyCode);
    }

    public void ActiveIdentityAndDownloadEx2(String serverIP, String memberID, String memberPassword, String verifyCode) throws SecurityEngineException {
        ActiveMobileIdAndDownloadKeyEx2(serverIP, memberID, memberPassword, verifyCode);
    }

    /** 1 when the member is registered on the IBC server, else 0. */
    public int GetMemberStatus(String memberID) throws SecurityEngineException {
        return registry().containsKey(record("user", server(), memberID)) ? 1 : 0;
    }

    /** "member;IBC server;days a key stays valid". */
    public String GetInformation(String memberID, String memberPassword, int infoType) throws SecurityEngineException {
        checkPassword(server(), memberID, memberPassword);
        return memberID + ";" + server() + ";" + validDays(server(), memberID);
    }

    public int IsUserExists(String userID, String domain, int version) {
        return registry().containsKey(record("user", ibcServer, userID)) ? 1 : 0;
    }

    public String GetIBCAddress(String bzInfo) {
        return ibcServer;
    }

    public String GetIBCAddressEx(String bzInfo, String domain, int version) {
        return ibcServer;
    }

    /** The CHAP answer is signed with the current user's key for the server; the user is returned. */
    public String LoginSystemWithChap(String challengeData) throws SecurityEngineException {
        sign(challengeData.getBytes(StandardCharsets.UTF_8), false);
        return user();
    }

    public void StartPasswordShared() {
        passwordShared = true;
    }

    public void StopPasswordShared() {
        passwordShared = false;
    }

    public void SetParameterExChangeServer(String parameterExChangeServer, int sslPort) throws SecurityEngineException {
        SetGlobalStringAttribute(24, parameterExChangeServer);
        SetGlobalIntegerAttribute(23, sslPort);
    }

    public void SetExchangeCAPath(String caPath) throws SecurityEngineException {
        exchangeCAPath = caPath;
    }

    public void SetExchangeCAFile(String caFile) throws SecurityEngineException {
        exchangeCAFile = caFile;
    }

    // ---- two-factor calls: the protection level and factor are kept in the registry ----

    public void GetMemberStatusEx(String memberID, String memberPassword, int[] memberStatus, int[] keyProtectLevel, int[] keyDownloadLevel) throws SecurityEngineException {
        GetMemberStatusEx2(server(), memberID, memberPassword, memberStatus, keyProtectLevel, keyDownloadLevel);
    }

    public void GetMemberStatusEx2(String serverIP, String memberID, String memberPassword, int[] memberStatus, int[] keyProtectLevel, int[] keyDownloadLevel) throws SecurityEngineException {
        checkPassword(serverIP, memberID, memberPassword);
        memberStatus[0] = 1;
        keyProtectLevel[0] = level(serverIP, memberID);
        keyDownloadLevel[0] = keyProtectLevel[0];
    }

    public String GetMemberFactor(String memberID, String memberPassword) throws SecurityEngineException {
        return GetMemberFactorEx2(server(), memberID, memberPassword);
    }

    public String GetMemberFactorEx2(String serverIP, String memberID, String memberPassword) throws SecurityEngineException {
        checkPassword(serverIP, memberID, memberPassword);
        String factor = registry().get(record("factor", serverIP, memberID));
        return factor == null ? "" : factor;
    }

    /** Records the factor and sends a code to it. */
    public void StartTwoFactorAuth(String memberID, String memberPassword, int opType, int factorType, String factorString, String extractInfo) throws SecurityEngineException {
        checkPassword(server(), memberID, memberPassword);
        put(record("factor", server(), memberID), factorType + ":" + factorString);
        issueCode(server(), memberID);
    }

    public void StartTwoFactorAuthEx2(String serverIP, String memberID, String memberPassword, int protectLevel, int cmd, String authCode, String password2) throws SecurityEngineException {
        checkPassword(serverIP, memberID, memberPassword);
        put(record("factor", serverIP, memberID), cmd + ":" + password2);
        issueCode(serverIP, memberID);
    }

    /** With the code sent to the factor, sets the protection level; returns the factor. */
    public String SetKeyProtection(String memberID, String memberPassword, int opType, int factorType, String factorString, String factorCode) throws SecurityEngineException {
        return SetKeyProtectionEx2(server(), memberID, memberPassword, opType, factorType, factorString, factorCode);
    }

    public String SetKeyProtectionEx2(String serverIP, String memberID, String memberPassword, int protectType, int cmd, String info, String authCode) throws SecurityEngineException {
        checkPassword(serverIP, memberID, memberPassword);
        checkCode(serverIP, memberID, authCode);
        put(record("level", serverIP, memberID), String.valueOf(protectType));
        put(record("factor", serverIP, memberID), cmd + ":" + info);
        return cmd + ":" + info;
    }

    public void ChangeMemberPwd(String memberID, String oldPassword, String newPassword, int factorType, String factorString, String factorCode) throws SecurityEngineException {
        ChangeMemberPwdEx2(server(), memberID, oldPassword, newPassword, factorType, factorString, factorCode);
    }

    /** A protected member also needs the code sent to the factor. */
    public void ChangeMemberPwdEx2(String serverIP, String memberID, String oldPassword, String newPassword, int protectLevel, String info, String authCode) throws SecurityEngineException {
        checkPassword(serverIP, memberID, oldPassword);
        if (level(serverIP, memberID) > 0) {
            checkCode(serverIP, memberID, authCode);
        }
        setPassword(serverIP, memberID, newPassword);
    }

    public void SetPasswordProtection(String userID, String password, String question, String answer) throws SecurityEngineException {
        checkPassword(server(), userID, password);
        put(record("question", server(), userID), question);
        put(record("answer", server(), userID), answer);
    }

    public void ResetPasswordByProtection(String userID, String question, String answer, String password) throws SecurityEngineException {
        Map<String, String> registry = registry();
        if (!question.equals(registry.get(record("question", server(), userID)))
                || !answer.equals(registry.get(record("answer", server(), userID)))) {
            throw new SecurityEngineException(WRONG_SERVER_PASSWORD);
        }
        setPassword(server(), userID, password);
    }

    /** Sends a code for a password reset; level gets the member's protection level. */
    public void ForgetPassword(String memberID, String extractInfo, int[] level) throws SecurityEngineException {
        ForgetPasswordEx2(server(), memberID, extractInfo, level);
    }

    public void ForgetPasswordEx2(String serverIP, String memberID, String clientIP, int[] protectLevel) throws SecurityEngineException {
        password(serverIP, memberID);
        protectLevel[0] = level(serverIP, memberID);
        issueCode(serverIP, memberID);
    }

    public void ResetMemberPwdByAuthCode(String memberID, String newPassword, int factorType, String factorString, String factorCode) throws SecurityEngineException {
        ResetMemberPwdByAuthCodeEx2(server(), memberID, newPassword, factorType, factorString, factorCode, 0, "", "");
    }

    public void ResetMemberPwdByAuthCodeEx(String memberID, String newPassword, int factorType1, String factorString1, String factorCode1, int factorType2, String factorString2, String factorCode2) throws SecurityEngineException {
        ResetMemberPwdByAuthCodeEx2(server(), memberID, newPassword, factorType1, factorString1, factorCode1, factorType2, factorString2, factorCode2);
    }

    /** The first code must be the one sent; a second one, when given, too. */
    public void ResetMemberPwdByAuthCodeEx2(String serverIP, String memberID, String newPassword, int protectLevel1, String info1, String authCode1, int protectLevel2, String info2, String authCode2) throws SecurityEngineException {
        checkCode(serverIP, memberID, authCode1);
        if (authCode2 != null && !authCode2.isEmpty()) {
            checkCode(serverIP, memberID, authCode2);
        }
        setPassword(serverIP, memberID, newPassword);
    }

    /** A protected member also needs the code sent to the factor. */
    public void DownloadPrivateKey(String memberID, String memberPassword, String domain, int version, int factorType, String factorString, String factorCode) throws SecurityEngineException {
        if (level(server(), memberID) > 0) {
            checkCode(server(), memberID, factorCode);
        }
        download(server(), memberID, memberPassword);
    }

    // ---- mail ----

    public void EncryptSignMailFile(String inputFileName, int flag, String outputFileName, String configPathName) throws SecurityEngineException {
        EncryptSignMailFileEx(user(), inputFileName, flag, outputFileName, configPathName);
    }

    /**
     * Writes a MIME message that keeps the addressing headers and carries the original, signed by
     * the sender and encrypted for the sender and every To, Cc and Bcc address.
     */
    public void EncryptSignMailFileEx(String sender, String inputFileName, int flag, String outputFileName, String configPathName) throws SecurityEngineException {
        write(outputFileName, encryptMail(sender, read(inputFileName)));
    }

    /** Writes the original message for a recipient logged in as the current user; returns the signer. */
    public String DecryptSignMailFile(String inputFileName, String outputFileName) throws SecurityEngineException {
        ByteArrayOutputStream original = new ByteArrayOutputStream();
        String signer = decryptMail(read(inputFileName), original);
        write(outputFileName, original.toByteArray());
        return signer;
    }

    /** status gets 1 when the message decrypted and verified, else the error status. */
    public String DecryptSignMailFileEx(String inputFileName, String outputFileName, int[] status) {
        try {
            String signer = DecryptSignMailFile(inputFileName, outputFileName);
            status[0] = 1;
            return signer;
        } catch (SecurityEngineException e) {
            status[0] = e.getStatus();
            return null;
        }
    }

    /** The encrypted message, or null when it can't be made. */
    public String EncryptSignMailStringEx(String fromName, String data, int flag, String fileName) {
        try {
            return new String(encryptMail(fromName, data.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
        } catch (SecurityEngineException e) {
            return null;
        }
    }

    /** The original goes into buffer; status gets 1, or the error status and null is returned. */
    public String DecryptSignMailStringEx(String data, byte[] buffer, int[] bufferLen, int[] status) {
        try {
            ByteArrayOutputStream original = new ByteArrayOutputStream();
            String signer = decryptMail(data.getBytes(StandardCharsets.UTF_8), original);
            output(original.toByteArray(), buffer, bufferLen);
            status[0] = 1;
            return signer;
        } catch (SecurityEngineException e) {
            status[0] = e.getStatus();
            return null;
        }
    }

    // ---- data ----

    public void SMRand(byte[] randBuf, int randSize) throws SecurityEngineException {
        byte[] random = new byte[randSize];
        RANDOM.nextBytes(random);
        System.arraycopy(random, 0, randBuf, 0, randSize);
    }

    public void EncryptP7Data(String recpList, byte[] inputData, int inputLen, byte[] outputData, int[] outputLen) throws SecurityEngineException {
        output(envelope(recipients(recpList), Arrays.copyOf(inputData, inputLen)), outputData, outputLen);
    }

    public void DecryptP7Data(byte[] inputData, int inputLen, byte[] outputData, int[] outputLen) throws SecurityEngineException {
        output(openEnvelope(Arrays.copyOf(inputData, inputLen)), outputData, outputLen);
    }

    public void CryptExportData(String recpList, byte[] inputData, int inputLen, byte[] outputData, int[] outputLen) throws SecurityEngineException {
        EncryptP7Data(recpList, inputData, inputLen, outputData, outputLen);
    }

    public void CryptImportData(byte[] inputData, int inputLen, byte[] outputData, int[] outputLen) throws SecurityEngineException {
        DecryptP7Data(inputData, inputLen, outputData, outputLen);
    }

    /** A signature of the current user that carries the data. */
    public void SignData(byte[] inputData, int inputLen, int operationFlag, byte[] outputData, int[] outputLen) throws SecurityEngineException {
        output(sign(Arrays.copyOf(inputData, inputLen), true), outputData, outputLen);
    }

    /** Verifies a signature, on the data it carries or else on oriData; returns the signer. */
    public String VerifySignData(byte[] oriData, int oriDataLen, byte[] signedData, int signedLen, byte[] outputData, int[] outputLen) throws SecurityEngineException {
        ByteArrayOutputStream data = new ByteArrayOutputStream();
        String signer = verify(Arrays.copyOf(signedData, signedLen), oriData == null ? null : Arrays.copyOf(oriData, oriDataLen), data);
        output(data.toByteArray(), outputData, outputLen);
        return signer;
    }

    /** A signature of the current user without the data. */
    public void CryptSignData(byte[] inputData, int inputLen, byte[] outputData, int[] outputLen) throws SecurityEngineException {
        output(sign(Arrays.copyOf(inputData, inputLen), false), outputData, outputLen);
    }

    /** Verifies a signature without the data; a given signer must be the one who signed. */
    public void CryptVerifySignData(byte[] inputData, int inputLen, byte[] signerData, int signerLen, String signer) throws SecurityEngineException {
        String signedBy = verify(Arrays.copyOf(signerData, signerLen), Arrays.copyOf(inputData, inputLen), new ByteArrayOutputStream());
        if (signer != null && !signer.isEmpty() && !signer.equalsIgnoreCase(signedBy)) {
            throw new SecurityEngineException(BAD_SIGNATURE);
        }
    }

    public void EncryptSignData(String recpList, byte[] inputData, int inputLen, byte[] outputData, int[] outputLen) throws SecurityEngineException {
        output(envelope(recipients(recpList), sign(Arrays.copyOf(inputData, inputLen), true)), outputData, outputLen);
    }

    public String DecryptVerifyData(byte[] inputData, int inputLen, byte[] outputData, int[] outputLen) throws SecurityEngineException {
        ByteArrayOutputStream data = new ByteArrayOutputStream();
        String signer = verify(openEnvelope(Arrays.copyOf(inputData, inputLen)), null, data);
        output(data.toByteArray(), outputData, outputLen);
        return signer;
    }

    public void CryptEncrypt(int algType, byte[] keyBuf, int keyLen, byte[] outBuf, int[] outLen, byte[] inBuf, int inLen) throws SecurityEngineException {
        output(symmetric(true, keyBuf, keyLen, Arrays.copyOf(inBuf, inLen)), outBuf, outLen);
    }

    public void CryptDecrypt(int algType, byte[] keyBuf, int keyLen, byte[] outBuf, int[] outLen, byte[] inBuf, int inLen) throws SecurityEngineException {
        output(symmetric(false, keyBuf, keyLen, Arrays.copyOf(inBuf, inLen)), outBuf, outLen);
    }

    public void P7CryptEncrypt(int algType, byte[] keyBuf, int keyLen, byte[] outBuf, int[] outLen, byte[] inBuf, int inLen) throws SecurityEngineException {
        CryptEncrypt(algType, keyBuf, keyLen, outBuf, outLen, inBuf, inLen);
    }

    public void P7CryptDecrypt(byte[] keyBuf, int keyLen, byte[] outBuf, int[] outLen, byte[] inBuf, int inLen) throws SecurityEngineException {
        CryptDecrypt(0, keyBuf, keyLen, outBuf, outLen, inBuf, inLen);
    }

    /** The recipients of an envelope, separated by ";". */
    public String GetStringRecpList(byte[] inputData, int inputLen) throws SecurityEngineException {
        try {
            return String.join(";", readEnvelope(Arrays.copyOf(inputData, inputLen)).keySet());
        } catch (IOException e) {
            throw new SecurityEngineException(BAD_DATA);
        }
    }

    /** PBKDF2 (HMAC-SHA256, iter rounds) of the password and salt, then AES-CBC with the IV. */
    public void CryptPBEncrypt(byte[] passwd, int passwdLen, byte[] salt, int saltLen, int iter, int algType, byte[] iv, int ivLen, byte[] outData, int[] outLen, byte[] inData, int inLen) throws SecurityEngineException {
        output(passwordCipher(Cipher.ENCRYPT_MODE, passwd, passwdLen, salt, saltLen, iter, iv, Arrays.copyOf(inData, inLen)), outData, outLen);
    }

    public void CryptPBDecrypt(byte[] passwd, int passwdLen, byte[] salt, int saltLen, int iter, int algType, byte[] iv, int ivLen, byte[] outData, int[] outLen, byte[] inData, int inLen) throws SecurityEngineException {
        output(passwordCipher(Cipher.DECRYPT_MODE, passwd, passwdLen, salt, saltLen, iter, iv, Arrays.copyOf(inData, inLen)), outData, outLen);
    }

    // ---- files: the data calls on whole files ----

    public void EncryptP7File(String recpList, String inputFileName, String outputFileName) throws SecurityEngineException {
        write(outputFileName, envelope(recipients(recpList), read(inputFileName)));
    }

    public void DecryptP7File(String inputFileName, String outputFileName) throws SecurityEngineException {
        write(outputFileName, openEnvelope(read(inputFileName)));
    }

    public void SignFile(String inputFileName, int operationFlag, String outputFileName) throws SecurityEngineException {
        write(outputFileName, sign(read(inputFileName), true));
    }

    /** Verifies a signed file, on the data it carries or else on dataFileName; returns the signer. */
    public String VerifySignFile(String signedFileName, String dataFileName, String outputFileName) throws SecurityEngineException {
        ByteArrayOutputStream data = new ByteArrayOutputStream();
        String signer = verify(read(signedFileName), dataFileName == null || dataFileName.isEmpty() ? null : read(dataFileName), data);
        write(outputFileName, data.toByteArray());
        return signer;
    }

    public String GetFileRecpList(String fileName) throws SecurityEngineException {
        byte[] data = read(fileName);
        return GetStringRecpList(data, data.length);
    }

    public void EncryptSignFile(String recpList, String inputFileName, String outputFileName) throws SecurityEngineException {
        write(outputFileName, envelope(recipients(recpList), sign(read(inputFileName), true)));
    }

    public String DecryptVerifyFile(String inputFileName, String outputFileName) throws SecurityEngineException {
        ByteArrayOutputStream data = new ByteArrayOutputStream();
        String signer = verify(openEnvelope(read(inputFileName)), null, data);
        write(outputFileName, data.toByteArray());
        return signer;
    }

    public void P7CryptEncryptFile(int algType, byte[] keyBuf, int keyLen, String inputFileName, String outputFileName) throws SecurityEngineException {
        write(outputFileName, symmetric(true, keyBuf, keyLen, read(inputFileName)));
    }

    public void P7CryptDecryptFile(byte[] keyBuf, int keyLen, String inputFileName, String outputFileName) throws SecurityEngineException {
        write(outputFileName, symmetric(false, keyBuf, keyLen, read(inputFileName)));
    }

    /** Refuses a file that is not a valid signature carrying its data. */
    public void P7CheckFile(String checkFileName) throws SecurityEngineException {
        verify(read(checkFileName), null, new ByteArrayOutputStream());
    }

    // ---- NTLS and P2P: handles, attributes and routes only (see the top of the file) ----

    public int ConnectNTLSServerEx(int proxyHandle, String serverIP, int serverPort, String serverCert, int cipherAlg, boolean compressed, String userID, int protocol) throws SecurityEngineException {
        return (int) connect(null);
    }

    public long ConnectNTLSServer(int proxyHandle, String serverIP, int serverPort, String serverCert, int cipherAlg, boolean compressed, String userID) throws SecurityEngineException {
        return connect(null);
    }

    public long Connect2ServerSRP5Ex(String serverIP, int serverPort, String userName, String password, int paramType, String paramFile, int paramLen, int cipherAlg, boolean compressed, int protocol) throws SecurityEngineException {
        return connect(password);
    }

    public void DisconnectNTLSServer(int proxyHandle, long connection) throws SecurityEngineException {
        connections.remove(connection);
        routes.remove(connection);
    }

    public void DestroyNTLSProxy(int proxyHandle) throws SecurityEngineException {
        connections.clear();
        routes.clear();
        intAttributes.remove(16);
    }

    /** Keeps the tunnel descriptor that the proxy module would read. */
    public void AddNTLSProxyModuleEx2(int proxyHandle, int moduleType, int protocol, String host, int port, int localPort, int flags, int fd, String extra) throws SecurityEngineException {
        intAttributes.put(19, fd);
    }

    /** 36: the connection's routes, one a line; 37: the tunnel address the server assigned. */
    public String GetStringGlobalStringAttributeNew(int iAttribute, int connection) throws SecurityEngineException {
        Map<Integer, String> attributes = connection(connection);
        if (iAttribute == 36 && !routes.get((long) connection).isEmpty()) {
            return String.join("\r\n", routes.get((long) connection)) + "\r\n";
        }
        if (attributes.get(iAttribute) == null) {
            throw new SecurityEngineException(NEEDS_REAL_SERVER);
        }
        return attributes.get(iAttribute);
    }

    public int GetPolicyFromServer(String serverIP, int serverPort) {
        return NEEDS_REAL_SERVER;
    }

    public int GetNTLSServerPortWithApp(String applicationID) {
        return NEEDS_REAL_SERVER;
    }

    public int GetNTLSConnectedCount(int proxyHandle) {
        return connections.size();
    }

    /** 1 when the old SRP password was the connection's, else the status. */
    public int ProxyChangeSrpPasswd(long connection, String oldPassword, String newPassword) {
        Map<Integer, String> attributes = connections.get(connection);
        if (attributes == null) {
            return NO_HANDLE;
        }
        if (oldPassword == null || !oldPassword.equals(attributes.get(1))) {
            return WRONG_SERVER_PASSWORD;
        }
        attributes.put(1, newPassword);
        return 1;
    }

    public int reportDeviceId(long connection, String deviceID, int idLen) {
        if (!connections.containsKey(connection)) {
            return NO_HANDLE;
        }
        connections.get(connection).put(2, deviceID.substring(0, Math.min(idLen, deviceID.length())));
        return 1;
    }

    public int addRoutePolicy(String policy, long connection) {
        return routes.containsKey(connection) && routes.get(connection).add(policy) ? 1 : NO_HANDLE;
    }

    public int delRoutePolicy(String policy, long connection) {
        return routes.containsKey(connection) && routes.get(connection).remove(policy) ? 1 : NO_HANDLE;
    }

    public void clearRoute(long connection) {
        if (routes.containsKey(connection)) {
            routes.get(connection).clear();
        }
    }

    /** The routes of the latest connection, one a line. */
    public String serverRoute() {
        List<String> last = routes.get(lastConnection);
        return last == null ? "" : String.join("\r\n", last);
    }

    public long CreateTunnel(String friendID) throws SecurityEngineException {
        return connect(null);
    }

    public void CloseTunnel(long tunnel) throws SecurityEngineException {
        if (connections.remove(tunnel) == null) {
            throw new SecurityEngineException(NO_HANDLE);
        }
        routes.remove(tunnel);
    }

    public int CheckProbeNatType() throws SecurityEngineException {
        return BINDER_UNREACHABLE;
    }

    public void FindFriendListEx2(int mode, String filter, byte[] outBuf, int[] outLen) throws SecurityEngineException {
        throw new SecurityEngineException(BINDER_UNREACHABLE);
    }

    private static synchronized long connect(String srpPassword) {
        lastConnection = ++lastHandle;
        Map<Integer, String> attributes = new HashMap<>();
        attributes.put(1, srpPassword);
        connections.put(lastConnection, attributes);
        routes.put(lastConnection, new ArrayList<String>());
        return lastConnection;
    }

    private static Map<Integer, String> connection(long handle) throws SecurityEngineException {
        Map<Integer, String> attributes = connections.get(handle);
        if (attributes == null) {
            throw new SecurityEngineException(NO_HANDLE);
        }
        return attributes;
    }

    // ---- session, device and registry helpers ----

    private static String user() throws SecurityEngineException {
        if (currentUser == null) {
            throw new SecurityEngineException(NOT_LOGGED_IN);
        }
        return currentUser;
    }

    private static String server() throws SecurityEngineException {
        if (ibcServer == null || ibcServer.isEmpty()) {
            throw new SecurityEngineException(NO_IBC_SERVER);
        }
        return ibcServer;
    }

    private static File deviceDir() throws SecurityEngineException {
        getInstance();
        return new File(keyPath, "softkey");
    }

    private static File keyFile(String userID) {
        return new File(new File(keyPath, "softkey"), userID.toLowerCase(Locale.ROOT) + ".key");
    }

    private static File[] listFiles(File dir) {
        File[] files = dir.listFiles();
        return files == null ? new File[0] : files;
    }

    private static Properties deviceKey(String userID) throws SecurityEngineException {
        getInstance();
        File file = keyFile(userID);
        if (!file.isFile()) {
            throw new SecurityEngineException(NO_KEY);
        }
        Properties key = new Properties();
        try (FileInputStream in = new FileInputStream(file)) {
            key.load(in);
        } catch (IOException e) {
            throw new SecurityEngineException(FILE_ERROR);
        }
        return key;
    }

    /** The private key (base64 PKCS#8) that the key password opens. */
    private static String openKey(Properties key, String password) throws SecurityEngineException {
        try {
            Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
            cipher.init(Cipher.DECRYPT_MODE, passwordKey(password, base64(key.getProperty("salt")), 10000),
                    new GCMParameterSpec(128, base64(key.getProperty("iv"))));
            return new String(cipher.doFinal(base64(key.getProperty("key"))), StandardCharsets.UTF_8);
        } catch (GeneralSecurityException e) {
            throw new SecurityEngineException(WRONG_KEY_PASSWORD);
        }
    }

    private static void storeKey(Properties key, String privateKey, String password) throws SecurityEngineException {
        byte[] salt = new byte[16];
        byte[] iv = new byte[12];
        RANDOM.nextBytes(salt);
        RANDOM.nextBytes(iv);
        try {
            Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
            cipher.init(Cipher.ENCRYPT_MODE, passwordKey(password, salt, 10000), new GCMParameterSpec(128, iv));
            key.setProperty("salt", base64(salt));
            key.setProperty("iv", base64(iv));
            key.setProperty("key", base64(cipher.doFinal(privateKey.getBytes(StandardCharsets.UTF_8))));
        } catch (GeneralSecurityException e) {
            throw new SecurityEngineException(BAD_DATA);
        }
        File file = keyFile(key.getProperty("user"));
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            key.store(out, "soft key device");
        } catch (IOException e) {
            throw new SecurityEngineException(FILE_ERROR);
        }
    }

    private static SecretKeySpec passwordKey(String password, byte[] salt, int rounds) throws GeneralSecurityException {
        byte[] key = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA256")
                .generateSecret(new PBEKeySpec(String.valueOf(password).toCharArray(), salt, rounds, 256)).getEncoded();
        return new SecretKeySpec(key, "AES");
    }

    private static synchronized void download(String server, String memberID, String memberPassword) throws SecurityEngineException {
        checkPassword(server, memberID, memberPassword);
        Properties key = new Properties();
        key.setProperty("user", memberID.toLowerCase(Locale.ROOT));
        key.setProperty("server", server);
        key.setProperty("expires", String.valueOf(System.currentTimeMillis() + validDays(server, memberID) * DAY));
        storeKey(key, base64(identityKeys(memberID).getPrivate().getEncoded()), memberPassword);
        currentUser = memberID.toLowerCase(Locale.ROOT);
        loggedIn.put(currentUser, identityKeys(memberID).getPrivate());
    }

    private static File registryFile() {
        return new File(new File(keyPath, "keyserver"), "registry.txt");
    }

    /** The registry's records, "kind server member" (or "exchange centre") to value. */
    private static synchronized Map<String, String> registry() {
        Map<String, String> records = new LinkedHashMap<>();
        try {
            for (String line : Files.readAllLines(registryFile().toPath(), StandardCharsets.UTF_8)) {
                String[] fields = line.trim().split("\\s+", line.trim().startsWith("exchange ") ? 3 : 4);
                if (fields.length > 1 && !fields[0].startsWith("#")) {
                    String value = fields[fields.length - 1];
                    records.put(String.join(" ", Arrays.copyOf(fields, fields.length - 1)).toLowerCase(Locale.ROOT), value);
                }
            }
        } catch (IOException e) {
            // no registry yet: no users
        }
        return records;
    }

    private static synchronized void save(Map<String, String> records) throws SecurityEngineException {
        StringBuilder text = new StringBuilder();
        for (Map.Entry<String, String> record : records.entrySet()) {
            text.append(record.getKey()).append(' ').append(record.getValue()).append('\n');
        }
        registryFile().getParentFile().mkdirs();
        write(registryFile().getPath(), text.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static synchronized void put(String record, String value) throws SecurityEngineException {
        Map<String, String> records = registry();
        records.put(record, value);
        save(records);
    }

    private static String record(String kind, String server, String member) {
        return (kind + " " + server + " " + member).toLowerCase(Locale.ROOT);
    }

    private static String password(String server, String member) throws SecurityEngineException {
        String password = registry().get(record("user", server, member));
        if (password == null) {
            throw new SecurityEngineException(NO_USER);
        }
        return password;
    }

    private static void checkPassword(String server, String member, String password) throws SecurityEngineException {
        if (!password(server, member).equals(password)) {
            throw new SecurityEngineException(WRONG_SERVER_PASSWORD);
        }
    }

    private static void setPassword(String server, String member, String password) throws SecurityEngineException {
        password(server, member);
        put(record("user", server, member), password);
    }

    private static long validDays(String server, String member) {
        String days = registry().get(record("days", server, member));
        return days == null ? 365 : Long.parseLong(days);
    }

    private static int level(String server, String member) {
        String level = registry().get(record("level", server, member));
        return level == null ? 0 : Integer.parseInt(level);
    }

    private static void issueCode(String server, String member) throws SecurityEngineException {
        put(record("code", server, member), String.valueOf(100000 + RANDOM.nextInt(900000)));
    }

    private static void checkCode(String server, String member, String code) throws SecurityEngineException {
        if (code == null || !code.equals(registry().get(record("code", server, member)))) {
            throw new SecurityEngineException(WRONG_CODE);
        }
    }

    /** The key server's RSA key pair of an identity, made when first asked for. */
    private static synchronized KeyPair identityKeys(String identity) throws SecurityEngineException {
        File file = new File(new File(keyPath, "keyserver"), identity.toLowerCase(Locale.ROOT) + ".pair");
        try {
            if (file.isFile()) {
                List<String> lines = Files.readAllLines(file.toPath(), StandardCharsets.UTF_8);
                return new KeyPair(KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(base64(lines.get(1)))),
                        decode(lines.get(0)));
            }
            KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
            generator.initialize(2048);
            KeyPair pair = generator.generateKeyPair();
            file.getParentFile().mkdirs();
            write(file.getPath(), (base64(pair.getPrivate().getEncoded()) + "\n" + base64(pair.getPublic().getEncoded()) + "\n")
                    .getBytes(StandardCharsets.UTF_8));
            return pair;
        } catch (IOException | GeneralSecurityException e) {
            throw new SecurityEngineException(FILE_ERROR);
        }
    }

    private static PrivateKey decode(String privateKey) throws SecurityEngineException {
        try {
            return KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(base64(privateKey)));
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            throw new SecurityEngineException(BAD_DATA);
        }
    }

    // ---- crypto helpers ----

    private static List<String> recipients(String recpList) {
        return new ArrayList<>(Arrays.asList(recpList.trim().toLowerCase(Locale.ROOT).split("[;,\\s]+")));
    }

    /** "IBCE", the recipients with the content key wrapped for each, the IV and the AES-GCM text. */
    private static byte[] envelope(List<String> recipients, byte[] data) throws SecurityEngineException {
        try {
            byte[] contentKey = new byte[32];
            byte[] iv = new byte[12];
            RANDOM.nextBytes(contentKey);
            RANDOM.nextBytes(iv);
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            out.writeUTF("IBCE");
            Set<String> unique = new LinkedHashSet<>(recipients);
            out.writeInt(unique.size());
            for (String recipient : unique) {
                Cipher wrap = Cipher.getInstance("RSA/ECB/OAEPWithSHA-256AndMGF1Padding");
                wrap.init(Cipher.ENCRYPT_MODE, identityKeys(recipient).getPublic());
                out.writeUTF(recipient);
                writeBytes(out, wrap.doFinal(contentKey));
            }
            Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(contentKey, "AES"), new GCMParameterSpec(128, iv));
            writeBytes(out, iv);
            writeBytes(out, cipher.doFinal(data));
            return bytes.toByteArray();
        } catch (IOException | GeneralSecurityException e) {
            throw new SecurityEngineException(BAD_DATA);
        }
    }

    /** The content of an envelope, for the current user only. */
    private static byte[] openEnvelope(byte[] data) throws SecurityEngineException {
        String user = user();
        try {
            DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
            Map<String, byte[]> keys = readRecipients(in);
            byte[] iv = readBytes(in);
            byte[] text = readBytes(in);
            if (!keys.containsKey(user)) {
                throw new SecurityEngineException(NOT_RECIPIENT);
            }
            Cipher unwrap = Cipher.getInstance("RSA/ECB/OAEPWithSHA-256AndMGF1Padding");
            unwrap.init(Cipher.DECRYPT_MODE, loggedIn.get(user));
            Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(unwrap.doFinal(keys.get(user)), "AES"), new GCMParameterSpec(128, iv));
            return cipher.doFinal(text);
        } catch (IOException | GeneralSecurityException e) {
            throw new SecurityEngineException(BAD_DATA);
        }
    }

    private static Map<String, byte[]> readEnvelope(byte[] data) throws IOException {
        return readRecipients(new DataInputStream(new ByteArrayInputStream(data)));
    }

    private static Map<String, byte[]> readRecipients(DataInputStream in) throws IOException {
        if (!"IBCE".equals(in.readUTF())) {
            throw new IOException("not an envelope");
        }
        Map<String, byte[]> keys = new LinkedHashMap<>();
        for (int count = in.readInt(); count > 0; count--) {
            keys.put(in.readUTF(), readBytes(in));
        }
        return keys;
    }

    private static void writeBytes(DataOutputStream out, byte[] bytes) throws IOException {
        out.writeInt(bytes.length);
        out.write(bytes);
    }

    private static byte[] readBytes(DataInputStream in) throws IOException {
        int length = in.readInt();
        if (length < 0 || length > in.available()) {
            throw new IOException("bad length");
        }
        byte[] bytes = new byte[length];
        in.readFully(bytes);
        return bytes;
    }

    /** "IBCS", the signer, the SHA256withRSA signature and, when attached, the data. */
    private static byte[] sign(byte[] data, boolean attached) throws SecurityEngineException {
        return sign(user(), data, attached);
    }

    private static byte[] sign(String signer, byte[] data, boolean attached) throws SecurityEngineException {
        PrivateKey key = loggedIn.get(signer.toLowerCase(Locale.ROOT));
        if (key == null) {
            throw new SecurityEngineException(NOT_LOGGED_IN);
        }
        try {
            Signature signature = Signature.getInstance("SHA256withRSA");
            signature.initSign(key);
            signature.update(data);
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            out.writeUTF("IBCS");
            out.writeUTF(signer.toLowerCase(Locale.ROOT));
            writeBytes(out, signature.sign());
            out.writeBoolean(attached);
            if (attached) {
                writeBytes(out, data);
            }
            return bytes.toByteArray();
        } catch (IOException | GeneralSecurityException e) {
            throw new SecurityEngineException(BAD_DATA);
        }
    }

    /** Checks a signature on its attached data, else on detached; the data goes to out. */
    private static String verify(byte[] signed, byte[] detached, ByteArrayOutputStream out) throws SecurityEngineException {
        try {
            DataInputStream in = new DataInputStream(new ByteArrayInputStream(signed));
            if (!"IBCS".equals(in.readUTF())) {
                throw new SecurityEngineException(BAD_DATA);
            }
            String signer = in.readUTF();
            byte[] signatureBytes = readBytes(in);
            byte[] data = in.readBoolean() ? readBytes(in) : detached;
            if (data == null) {
                throw new SecurityEngineException(BAD_DATA);
            }
            Signature signature = Signature.getInstance("SHA256withRSA");
            signature.initVerify(identityKeys(signer).getPublic());
            signature.update(data);
            if (!signature.verify(signatureBytes)) {
                throw new SecurityEngineException(BAD_SIGNATURE);
            }
            out.write(data);
            return signer;
        } catch (IOException | GeneralSecurityException e) {
            throw new SecurityEngineException(BAD_DATA);
        }
    }

    /** AES-GCM under the key (hashed to 256 bits unless 128, 192 or 256), the IV in front. */
    private static byte[] symmetric(boolean encrypt, byte[] keyBuf, int keyLen, byte[] data) throws SecurityEngineException {
        try {
            byte[] key = Arrays.copyOf(keyBuf, keyLen);
            if (keyLen != 16 && keyLen != 24 && keyLen != 32) {
                key = java.security.MessageDigest.getInstance("SHA-256").digest(key);
            }
            Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
            if (encrypt) {
                byte[] iv = new byte[12];
                RANDOM.nextBytes(iv);
                cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"), new GCMParameterSpec(128, iv));
                byte[] text = cipher.doFinal(data);
                byte[] result = Arrays.copyOf(iv, iv.length + text.length);
                System.arraycopy(text, 0, result, iv.length, text.length);
                return result;
            }
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"), new GCMParameterSpec(128, data, 0, 12));
            return cipher.doFinal(data, 12, data.length - 12);
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            throw new SecurityEngineException(BAD_DATA);
        }
    }

    private static byte[] passwordCipher(int mode, byte[] passwd, int passwdLen, byte[] salt, int saltLen, int iter, byte[] iv, byte[] data) throws SecurityEngineException {
        try {
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(mode, passwordKey(new String(passwd, 0, passwdLen, StandardCharsets.UTF_8), Arrays.copyOf(salt, saltLen), Math.max(iter, 1)),
                    new IvParameterSpec(Arrays.copyOf(iv, 16)));
            return cipher.doFinal(data);
        } catch (GeneralSecurityException e) {
            throw new SecurityEngineException(BAD_DATA);
        }
    }

    private static byte[] encryptMail(String sender, byte[] message) throws SecurityEngineException {
        String[] parts = splitMessage(message);
        StringBuilder head = new StringBuilder();
        List<String> recipients = new ArrayList<>();
        recipients.add(sender.toLowerCase(Locale.ROOT));
        for (String field : fields(parts[0])) {
            String name = field.substring(0, Math.max(field.indexOf(':'), 0)).trim().toLowerCase(Locale.ROOT);
            if (name.equals("to") || name.equals("cc") || name.equals("bcc")) {
                Matcher address = ADDRESS.matcher(field.substring(field.indexOf(':') + 1));
                while (address.find()) {
                    recipients.add(address.group().toLowerCase(Locale.ROOT));
                }
            }
            if (KEPT_HEADERS.contains(name)) {
                head.append(field).append("\r\n");
            }
        }
        byte[] secret = envelope(recipients, sign(sender, message, true));
        head.append("MIME-Version: 1.0\r\nX-IBC-SecMail: 1.0\r\nX-IBC-Domain-Version: ").append(ibcServer)
                .append("\r\nContent-Type: application/octet-stream; name=\"secmail.ibc\"\r\n")
                .append("Content-Transfer-Encoding: base64\r\n\r\n")
                .append(Base64.getMimeEncoder().encodeToString(secret)).append("\r\n");
        return head.toString().getBytes(StandardCharsets.ISO_8859_1);
    }

    private static String decryptMail(byte[] message, ByteArrayOutputStream original) throws SecurityEngineException {
        String[] parts = splitMessage(message);
        boolean secure = false;
        for (String field : fields(parts[0])) {
            secure |= field.toLowerCase(Locale.ROOT).startsWith("x-ibc-secmail:");
        }
        if (!secure) {
            throw new SecurityEngineException(BAD_DATA);
        }
        try {
            return verify(openEnvelope(Base64.getMimeDecoder().decode(parts[1])), null, original);
        } catch (IllegalArgumentException e) {
            throw new SecurityEngineException(BAD_DATA);
        }
    }

    private static final Set<String> KEPT_HEADERS = new LinkedHashSet<>(Arrays.asList("from", "to", "cc", "subject",
            "date", "message-id", "reply-to", "in-reply-to", "references"));

    /** The header and the body of a message, its bytes kept as ISO-8859-1 characters. */
    private static String[] splitMessage(byte[] message) {
        String text = new String(message, StandardCharsets.ISO_8859_1);
        int end = text.indexOf("\r\n\r\n");
        int skip = 4;
        if (end < 0 || (text.indexOf("\n\n") >= 0 && text.indexOf("\n\n") < end)) {
            end = text.indexOf("\n\n");
            skip = 2;
        }
        return end < 0 ? new String[] {text, ""} : new String[] {text.substring(0, end), text.substring(end + skip)};
    }

    /** The header's fields, each with its folded lines. */
    private static List<String> fields(String head) {
        List<String> fields = new ArrayList<>();
        for (String line : head.split("\r?\n")) {
            if (!fields.isEmpty() && (line.startsWith(" ") || line.startsWith("\t"))) {
                fields.set(fields.size() - 1, fields.get(fields.size() - 1) + "\r\n" + line);
            } else if (!line.isEmpty()) {
                fields.add(line);
            }
        }
        return fields;
    }

    private static void output(byte[] result, byte[] out, int[] outLen) throws SecurityEngineException {
        if (out == null || out.length < result.length) {
            throw new SecurityEngineException(BUFFER_TOO_SMALL);
        }
        System.arraycopy(result, 0, out, 0, result.length);
        outLen[0] = result.length;
    }

    private static byte[] read(String fileName) throws SecurityEngineException {
        try {
            return Files.readAllBytes(new File(fileName).toPath());
        } catch (IOException | RuntimeException e) {
            throw new SecurityEngineException(FILE_ERROR);
        }
    }

    private static void write(String fileName, byte[] data) throws SecurityEngineException {
        try {
            Files.write(new File(fileName).toPath(), data);
        } catch (IOException | RuntimeException e) {
            throw new SecurityEngineException(FILE_ERROR);
        }
    }

    private static String base64(byte[] data) {
        return Base64.getEncoder().encodeToString(data);
    }

    private static byte[] base64(String data) {
        return Base64.getDecoder().decode(data);
    }
}
