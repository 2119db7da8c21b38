package com.velrolor;

/** Stand-in for the vendor's native security engine (skeleton; bodies follow). */
public class SecurityEngine {
    public static boolean WITHNTLS = false;
    public int m_proxyHandle;
    private static SecurityEngine instance;

    public static void Init(String keyPath) throws SecurityEngineException {
        if (instance == null) {
            instance = new SecurityEngine();
        }
    }

    public static SecurityEngine getInstance() throws SecurityEngineException {
        if (instance == null) {
            throw new SecurityEngineException(-1);
        }
        return instance;
    }

    public static void SetGlobalIntegerAttribute(int iAttribute, int lAttribValue) throws SecurityEngineException {
        throw new SecurityEngineException(-3008);
    }

    public static void SetGlobalStringAttribute(int iAttribute, String sAttribValue) throws SecurityEngineException {
        throw new SecurityEngineException(-3008);
    }

    public static void SetDebugMode(int debugMode, int debugLevel, String debugFile) throws SecurityEngineException {
        throw new SecurityEngineException(-3008);
    }

    public static int RefreshDevices() throws SecurityEngineException {
        throw new SecurityEngineException(-3008);
    }

    public static int ForceExchangeParameters(int force) {
        throw new UnsupportedOperationException();
    }

    public static int ForceGetIRLList(int force) throws SecurityEngineException {
        throw new SecurityEngineException(-3008);
    }

    public static void SetDefaultIBCServerWithCrossDomain(String server, int crossDomain) throws SecurityEngineException {
        throw new SecurityEngineException(-3008);
    }

    public void ProxyInit() throws SecurityEngineException {
        throw new SecurityEngineException(-3008);
    }

    public void exitInstance() throws SecurityEngineException {
        throw new SecurityEngineException(-3008);
    }

    public int GetEngineIntegerAttribute(int iAttribute) throws SecurityEngineException {
        throw new SecurityEngineException(-3008);
    }

    public String GetEngineStringAttribute(int iAttribute) throws SecurityEngineException {
        throw new SecurityEngineException(-3008);
    }

    public void SetEngineIntegerAttribute(int iAttribute, int lAttribValue) throws SecurityEngineException {
        throw new SecurityEngineException(-3008);
    }

    public void SetEngineStringAttribute(int iAttribute, String sAttribValue) throws SecurityEngineException {
        throw new SecurityEngineException(-3008);
    }

    public void SetIBCServer(String ibcServerAddr) throws SecurityEngineException {
        throw new SecurityEngineException(-3008);
    }

    public void SetKeyPath(String keyPath) throws SecurityEngineException {
        throw new SecurityEngineException(-3008);
    }

    public void LoginLocalDevice(int slot, String userID, String password) throws SecurityEngineException {
        throw new SecurityEngineException(-3008);
    }

    public void LoginLocalDeviceMulti(int slot, String userID, String password) throws SecurityEngineException {
        throw new SecurityEngineException(-3008);
    }

    public void LoginLocalDeviceMultiEx(int slot, String userID, String password, String domain, int version) throws SecurityEngineException {
        throw new SecurityEngineException(-3008);
    }

    public void Logout() throws SecurityEngineException {
        throw new SecurityEngineException(-3008);
    }

    public void LogoutWithUser(String userStr) {
        throw new UnsupportedOperationException();
    }

    public boolean IsUserLogined(String userID) {
        throw new UnsupportedOperationException();
    }

    public void ChangeCurrentUserEx(String userID, String domain, int version) throws SecurityEngineException {
        throw new SecurityEngineException(-3008);
    }

    public void CheckPrivatePeriod(String userID, int[] leaveDay) throws SecurityEngineException {
        throw new SecurityEngineException(-3008);
    }

    public String GetDevicePrivateInfo() throws SecurityEngineException {
        throw new SecurityEngineException(-3008);
    }

    public String GetPrivateInfo(String userID) throws SecurityEngineException {
        throw new SecurityEngineException(-3008);
    }

    public int DeletePrivate(String userID) {
        throw new UnsupportedOperationException();
    }

    public void ChangePassword(String oldPassword, String newPassword) throws SecurityEngineException {
        throw new SecurityEngineException(-3008);
    }

    public void ResetDevicePin(int slot, String managerPin, String userPin) throws SecurityEngineException {
        throw new SecurityEngineException(-3008);
    }

    public void PrivateContentToDevice(String data, String password) throws SecurityEngineException {
        throw new SecurityEngineException(-3008);
    }

    public void RegisterMailId(String memberID, String memberPassword) throws SecurityEngineException {
        throw new SecurityEngineException(-3008);
    }

    public void RegisterMailIdEx(String memberID, String memberPassword, String guid) throws SecurityEngineException {
        throw new SecurityEngineException(-3008);
    }

    public void RegisterMailIdEx2(String serverIP, String memberID, String memberPassword, String guid) throws SecurityEngineException {
        throw new SecurityEngineException(-3008);
    }

    public void InviteRegisterMailId(String memberID) throws SecurityEngineException {
        throw new SecurityEngineException(-3008);
    }

    public void DownloadMailKey(String memberID, String memberPassword) throws SecurityEngineException {
        throw new SecurityEngineException(-3008);
    }

    public void DownloadMailKeyEx(String memberID, String memberPassword, String domain, int version) throws SecurityEngineException {
        throw new SecurityEngineException(-3008);
    }

    public void ModifyServerPassword(String userID, String oldPassword, String newPassword) throws SecurityEngineException {
        throw new SecurityEngineException(-3008);
    }

    public void ModifyServerPasswordEx(String serverIP, String userID, String oldPassword, String newPassword) throws SecurityEngineException {
        throw new SecurityEngineException(-3008);
    }

    public void GetVerifyCode(String memberID, String memberPassword) throws SecurityEngineException {
        throw new SecurityEngineException(-3008);
    }

    public void GetVerifyCodeEx2(String serverIP, String memberID, String memberPassword) throws SecurityEngineException {
        throw new SecurityEngineException(-3008);
    }

    public void ActiveMobileIdAndDownloadKey(String memberID, String memberPassword, String verifyCode) throws SecurityEngineException {
        throw new SecurityEngineException(-3008);
    }

    public void ActiveMobileIdAndDownloadKeyEx2(String serverIP, String memberID, String memberPassword, String verifyCode) throws SecurityEngineException {
        throw new SecurityEngineException(-3008);
    }

    public void ActiveIdentityAndDownload(String memberID, String memberPassword, String verifyCode) throws SecurityEngineException {
        throw new SecurityEngineException(-3008);
    }

    public void ActiveIdentityAndDownloadEx2(String serverIP, String memberID, String memberPassword, String verifyCode) throws SecurityEngineException {
        throw new SecurityEngineException(-3008);
    }

    public int GetMemberStatus(String memberID) throws SecurityEngineException {
        throw new SecurityEngineException(-3008);
    }

    public String GetInformation(String memberID, String memberPassword, int infoType) throws SecurityEngineException {
        throw new SecurityEngineException(-3008);
    }

    public int IsUserExists(String userID, String domain, int version) {
        throw new UnsupportedOperationException();
    }

    public String GetIBCAddress(String bzInfo) {
        throw new UnsupportedOperationException();
    }

    public String GetIBCAddressEx(String bzInfo, String domain, int version) {
        throw new UnsupportedOperationException();
    }

    public String LoginSystemWithChap(String challengeData) throws SecurityEngineException {
        throw new SecurityEngineException(-3008);
    }

    public void StartPasswordShared() {
        throw new UnsupportedOperationException();
    }

    public void StopPasswordShared() {
        throw new UnsupportedOperationException();
    }

    public void SetParameterExChangeServer(String parameterExChangeServer, int sslPort) throws SecurityEngineException {
        throw new SecurityEngineException(-3008);
    }

    public void SetExchangeCAPath(String caPath) throws SecurityEngineException {
        throw new SecurityEngineException(-3008);
    }

    public void SetExchangeCAFile(String caFile) throws SecurityEngineException {
        throw new SecurityEngineException(-3008);
    }

    public void GetMemberStatusEx(String memberID, String memberPassword, int[] memberStatus, int[] keyProtectLevel, int[] keyDownloadLevel) throws SecurityEngineException {
        throw new SecurityEngineException(-3008);
    }

    public void GetMemberStatusEx2(String serverIP, String memberID, String memberPassword, int[] memberStatus, int[] keyProtectLevel, int[] keyDownloadLevel) throws SecurityEngineException {
        throw new SecurityEngineException(-3008);
    }

    public String GetMemberFactor(String memberID, String memberPassword) throws SecurityEngineException {
        throw new SecurityEngineException(-3008);
    }

    public String GetMemberFactorEx2(String serverIP, String memberID, String memberPassword) throws SecurityEngineException {
        throw new SecurityEngineException(-3008);
    }

    public void StartTwoFactorAuth(String memberID, String memberPassword, int opType, int factorType, String factorString, String extractInfo) throws SecurityEngineException {
        throw new SecurityEngineException(-3008);
    }

    public void StartTwoFactorAuthEx2(String serverIP, String memberID, String memberPassword, int protectLevel, int cmd, String authCode, String password2) throws SecurityEngineException {
        throw new SecurityEngineException(-3008);
    }

    public String SetKeyProtection(String memberID, String memberPassword, int opType, int factorType, String factorString, String factorCode) throws SecurityEngineException {
        throw new SecurityEngineException(-3008);
    }

    public String SetKeyProtectionEx2(String serverIP, String memberID, String memberPassword, int protectType, int cmd, String info, String authCode) throws SecurityEngineException {
        throw new SecurityEngineException(-3008);
    }

    public void ChangeMemberPwd(String memberID, String oldPassword, String newPassword, int factorType, String factorString, String factorCode) throws SecurityEngineException {
        throw new SecurityEngineException(-3008);
    }

    public void ChangeMemberPwdEx2(String serverIP, String memberID, String oldPassword, String newPassword, int protectLevel, String info, String authCode) throws SecurityEngineException {
        throw new SecurityEngineException(-3008);
    }

    public void SetPasswordProtection(String userID, String password, String question, String answer) throws SecurityEngineException {
        throw new SecurityEngineException(-3008);
    }

    public void ResetPasswordByProtection(String userID, String question, String answer, String password) throws SecurityEngineException {
        throw new SecurityEngineException(-3008);
    }

    public void ForgetPassword(String memberID, String extractInfo, int[] level) throws SecurityEngineException {
        throw new SecurityEngineException(-3008);
    }

    public void ForgetPasswordEx2(String serverIP, String memberID, String clientIP, int[] protectLevel) throws SecurityEngineException {
        throw new SecurityEngineException(-3008);
    }

    public void ResetMemberPwdByAuthCode(String memberID, String newPassword, int factorType, String factorString, String factorCode) throws SecurityEngineException {
        throw new SecurityEngineException(-3008);
    }

    public void ResetMemberPwdByAuthCodeEx(String memberID, String newPassword, int factorType1, String factorString1, String factorCode1, int factorType2, String factorString2, String factorCode2) throws SecurityEngineException {
        throw new SecurityEngineException(-3008);
    }

    public void ResetMemberPwdByAuthCodeEx2(String serverIP, String memberID, String newPassword, int protectLevel1, String info1, String authCode1, int protectLevel2, String info2, String authCode2) throws SecurityEngineException {
        throw new SecurityEngineException(-3008);
    }

    public void DownloadPrivateKey(String memberID, String memberPassword, String domain, int version, int factorType, String factorString, String factorCode) throws SecurityEngineException {
        throw new SecurityEngineException(-3008);
    }

    public void EncryptSignMailFile(String inputFileName, int flag, String outputFileName, String configPathName) throws SecurityEngineException {
        throw new SecurityEngineException(-3008);
    }

    public void EncryptSignMailFileEx(String sender, String inputFileName, int flag, String outputFileName, String configPathName) throws SecurityEngineException {
        throw new SecurityEngineException(-3008);
    }

    public String DecryptSignMailFile(String inputFileName, String outputFileName) throws SecurityEngineException {
        throw new SecurityEngineException(-3008);
    }

    public String DecryptSignMailFileEx(String inputFileName, String outputFileName, int[] status) {
        throw new UnsupportedOperationException();
    }

    public String EncryptSignMailStringEx(String fromName, String data, int flag, String fileName) {
        throw new UnsupportedOperationException();
    }

    public String DecryptSignMailStringEx(String data, byte[] buffer, int[] bufferLen, int[] status) {
        throw new UnsupportedOperationException();
    }

    public void SMRand(byte[] randBuf, int randSize) throws SecurityEngineException {
        throw new SecurityEngineException(-3008);
    }

    public void EncryptP7Data(String recpList, byte[] inputData, int inputLen, byte[] outputData, int[] outputLen) throws SecurityEngineException {
        throw new SecurityEngineException(-3008);
    }

    public void DecryptP7Data(byte[] inputData, int inputLen, byte[] outputData, int[] outputLen) throws SecurityEngineException {
        throw new SecurityEngineException(-3008);
    }

    public void CryptExportData(String recpList, byte[] inputData, int inputLen, byte[] outputData, int[] outputLen) throws SecurityEngineException {
        throw new SecurityEngineException(-3008);
    }

    public void CryptImportData(byte[] inputData, int inputLen, byte[] outputData, int[] outputLen) throws SecurityEngineException {
        throw new SecurityEngineException(-3008);
    }

    public void SignData(byte[] inputData, int inputLen, int operationFlag, byte[] outputData, int[] outputLen) throws SecurityEngineException {
        throw new SecurityEngineException(-3008);
    }

    public String VerifySignData(byte[] oriData, int oriDataLen, byte[] signedData, int signedLen, byte[] outputData, int[] outputLen) throws SecurityEngineException {
        throw new SecurityEngineException(-3008);
    }

    public void CryptSignData(byte[] inputData, int inputLen, byte[] outputData, int[] outputLen) throws SecurityEngineException {
        throw new SecurityEngineException(-3008);
    }

    public void CryptVerifySignData(byte[] inputData, int inputLen, byte[] signerData, int signerLen, String signer) throws SecurityEngineException {
        throw new SecurityEngineException(-3008);
    }

    public void EncryptSignData(String recpList, byte[] inputData, int inputLen, byte[] outputData, int[] outputLen) throws SecurityEngineException {
        throw new SecurityEngineException(-3008);
    }

    public String DecryptVerifyData(byte[] inputData, int inputLen, byte[] outputData, int[] outputLen) throws SecurityEngineException {
        throw new SecurityEngineException(-3008);
    }

    public void CryptEncrypt(int algType, byte[] keyBuf, int keyLen, byte[] outBuf, int[] outLen, byte[] inBuf, int inLen) throws SecurityEngineException {
        throw new SecurityEngineException(-3008);
    }

    public void CryptDecrypt(int algType, byte[] keyBuf, int keyLen, byte[] outBuf, int[] outLen, byte[] inBuf, int inLen) throws SecurityEngineException {
        throw new SecurityEngineException(-3008);
    }

    public void P7CryptEncrypt(int algType, byte[] keyBuf, int keyLen, byte[] outBuf, int[] outLen, byte[] inBuf, int inLen) throws SecurityEngineException {
        throw new SecurityEngineException(-3008);
    }

    public void P7CryptDecrypt(byte[] keyBuf, int keyLen, byte[] outBuf, int[] outLen, byte[] inBuf, int inLen) throws SecurityEngineException {
        throw new SecurityEngineException(-3008);
    }

    public String GetStringRecpList(byte[] inputData, int inputLen) throws SecurityEngineException {
        throw new SecurityEngineException(-3008);
    }

    public void CryptPBEncrypt(byte[] passwd, int passwdLen, byte[] salt, int saltLen, int iter, int algType, byte[] iv, int ivLen, byte[] outData, int[] outLen, byte[] inData, int inLen) throws SecurityEngineException {
        throw new SecurityEngineException(-3008);
    }

    public void CryptPBDecrypt(byte[] passwd, int passwdLen, byte[] salt, int saltLen, int iter, int algType, byte[] iv, int ivLen, byte[] outData, int[] outLen, byte[] inData, int inLen) throws SecurityEngineException {
        throw new SecurityEngineException(-3008);
    }

    public void EncryptP7File(String recpList, String inputFileName, String outputFileName) throws SecurityEngineException {
        throw new SecurityEngineException(-3008);
    }

    public void DecryptP7File(String inputFileName, String outputFileName) throws SecurityEngineException {
        throw new SecurityEngineException(-3008);
    }

    public void SignFile(String inputFileName, int operationFlag, String outputFileName) throws SecurityEngineException {
        throw new SecurityEngineException(-3008);
    }

    public String VerifySignFile(String signedFileName, String dataFileName, String outputFileName) throws SecurityEngineException {
        throw new SecurityEngineException(-3008);
    }

    public String GetFileRecpList(String fileName) throws SecurityEngineException {
        throw new SecurityEngineException(-3008);
    }

    public void EncryptSignFile(String recpList, String inputFileName, String outputFileName) throws SecurityEngineException {
        throw new SecurityEngineException(-3008);
    }

    public String DecryptVerifyFile(String inputFileName, String outputFileName) throws SecurityEngineException {
        throw new SecurityEngineException(-3008);
    }

    public void P7CryptEncryptFile(int algType, byte[] keyBuf, int keyLen, String inputFileName, String outputFileName) throws SecurityEngineException {
        throw new SecurityEngineException(-3008);
    }

    public void P7CryptDecryptFile(byte[] keyBuf, int keyLen, String inputFileName, String outputFileName) throws SecurityEngineException {
        throw new SecurityEngineException(-3008);
    }

    public void P7CheckFile(String checkFileName) throws SecurityEngineException {
        throw new SecurityEngineException(-3008);
    }

    public int ConnectNTLSServerEx(int proxyHandle, String serverIP, int serverPort, String serverCert, int cipherAlg, boolean compressed, String userID, int protocol) throws SecurityEngineException {
        throw new SecurityEngineException(-3008);
    }

    public long ConnectNTLSServer(int proxyHandle, String serverIP, int serverPort, String serverCert, int cipherAlg, boolean compressed, String userID) throws SecurityEngineException {
        throw new SecurityEngineException(-3008);
    }

    public long Connect2ServerSRP5Ex(String serverIP, int serverPort, String userName, String password, int paramType, String paramFile, int paramLen, int cipherAlg, boolean compressed, int protocol) throws SecurityEngineException {
        throw new SecurityEngineException(-3008);
    }

    public void DisconnectNTLSServer(int proxyHandle, long connection) throws SecurityEngineException {
        throw new SecurityEngineException(-3008);
    }

    public void DestroyNTLSProxy(int proxyHandle) throws SecurityEngineException {
        throw new SecurityEngineException(-3008);
    }

    public void AddNTLSProxyModuleEx2(int proxyHandle, int moduleType, int protocol, String host, int port, int localPort, int flags, int fd, String extra) throws SecurityEngineException {
        throw new SecurityEngineException(-3008);
    }

    public String GetStringGlobalStringAttributeNew(int iAttribute, int connection) throws SecurityEngineException {
        throw new SecurityEngineException(-3008);
    }

    public int GetPolicyFromServer(String serverIP, int serverPort) {
        throw new UnsupportedOperationException();
    }

    public int GetNTLSServerPortWithApp(String applicationID) {
        throw new UnsupportedOperationException();
    }

    public int GetNTLSConnectedCount(int proxyHandle) {
        throw new UnsupportedOperationException();
    }

    public int ProxyChangeSrpPasswd(long connection, String oldPassword, String newPassword) {
        throw new UnsupportedOperationException();
    }

    public int reportDeviceId(long connection, String deviceID, int idLen) {
        throw new UnsupportedOperationException();
    }

    public int addRoutePolicy(String policy, long connection) {
        throw new UnsupportedOperationException();
    }

    public int delRoutePolicy(String policy, long connection) {
        throw new UnsupportedOperationException();
    }

    public void clearRoute(long connection) {
        throw new UnsupportedOperationException();
    }

    public String serverRoute() {
        throw new UnsupportedOperationException();
    }

    public long CreateTunnel(String friendID) throws SecurityEngineException {
        throw new SecurityEngineException(-3008);
    }

    public void CloseTunnel(long tunnel) throws SecurityEngineException {
        throw new SecurityEngineException(-3008);
    }

    public int CheckProbeNatType() throws SecurityEngineException {
        throw new SecurityEngineException(-3008);
    }

    public void FindFriendListEx2(int mode, String filter, byte[] outBuf, int[] outLen) throws SecurityEngineException {
        throw new SecurityEngineException(-3008);
    }

}
