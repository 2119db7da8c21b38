package com.velrolor;

/**
 * 单点式密码USBKEY接口
 * 
 */
public class UKeyManageEx {
	/**
	 * Single shared instance. It is volatile so the unlocked first check sees the write made
	 * inside the lock.
	 */
	private static volatile UKeyManageEx uKeyManageEx = null;
	/**
	 * This is static and assigned only in getInstance. Every method here, including the static
	 * ForceExchangeParameters, needs getInstance to have run first.
	 */
	private static SecurityEngine mSecurityEngine;

	/**
	 * A SecurityEngineException from SecurityEngine.getInstance reaches the caller unchanged.
	 * UKeyManageInterface.getInstance maps the same failure to status -3007.
	 */
	public static UKeyManageEx getInstance() throws SecurityEngineException {
		if (uKeyManageEx == null) {
			// Locks on UKeyManageInterface.class, the same monitor UKeyManageInterface.getInstance
			// uses, so the two singletons are never created at the same time.
			synchronized (UKeyManageInterface.class) {
				if (uKeyManageEx == null) {
					mSecurityEngine = SecurityEngine.getInstance();
					uKeyManageEx = new UKeyManageEx();
				}
			}
			return uKeyManageEx;
		}
		return uKeyManageEx;
	}

	/**
	 * 根据密码方式下载安全信息
	 * 
	 * @param memberID
	 *            在单点式密码系统中注册的用户
	 * @param memberPassword
	 *            单点式密码注册用户的密码
	 * @param domain
	 *            域
	 * @param version
	 *            版本号
	 */
	public void DownloadMailKeyEx(String memberID, String memberPassword,
			String domain, int version) throws SecurityEngineException {
		// Pure pass-through. Failures arrive as SecurityEngineException with the engine's own
		// status, not wrapped in SecEngineException as in UKeyManageInterface.
		mSecurityEngine.DownloadMailKeyEx(memberID, memberPassword, domain,
				version);
	}

	/**
	 * 获取对应的安全信息
	 * 
	 * @param memberID
	 * @param memberPassword
	 * @param infoType
	 *            信息类型
	 * @return
	 * @throws SecurityEngineException
	 */
	public String GetInformation(String memberID, String memberPassword, int infoType)
			throws SecurityEngineException {
		return mSecurityEngine.GetInformation(memberID,memberPassword,infoType);
	}

	/**
	 * 设置密码交换服务器地址 , 密码交换时会使用到
	 * 
	 * @param parameterExChangeServer
	 *            服务器地址 IP:PORT或者域名
	 * @param SSLPort
	 *            密码交换服务器的端口号
	 * @throws SecurityEngineException
	 */
	public void SetParameterExChangeServer(String parameterExChangeServer,
			int SSLPort) throws SecurityEngineException {
		mSecurityEngine.SetParameterExChangeServer(parameterExChangeServer,
				SSLPort);
	}

	/**
	 * 设置验证密码交换服务器ssl证书
	 * 
	 * @param CAPath
	 *            证书所在的目录
	 * @throws SecurityEngineException
	 */
	public void SetExchangeCAPath(String CAPath)
			throws SecurityEngineException {

		mSecurityEngine.SetExchangeCAPath(CAPath);

	}

	public void SetExchangeCAFile(String CAFile)
			throws SecurityEngineException {

		mSecurityEngine.SetExchangeCAFile(CAFile);

	}

	/**
	 * 强制交换参数
	 * @param force
	 * @return
	 */
	public static int ForceExchangeParameters(int force) {
		// Static, yet it reads the field that only getInstance assigns.
		return mSecurityEngine.ForceExchangeParameters(force);

	}

	/**
	 * 注册单点密码用户
	 * @param memberID 发件人邮箱
	 * @param memberPassword  邮件服务器密码
	 * @param guid
	 */
	public void RegisterMailIdEx(String memberID, String memberPassword,
			String guid) throws SecurityEngineException {
		mSecurityEngine.RegisterMailIdEx(memberID, memberPassword, guid);
	}

	/**
	 *  使用多设备特征码登录
	 * @param unUsedLocalDevice
	 * @param memberid
	 * @param loginpassword
	 * @param domain
	 * @param version
	 * @throws SecurityEngineException
	 */
	public void LoginLocalDeviceMultiEx(int unUsedLocalDevice, String memberid,
			String loginpassword, String domain, int version)
			throws SecurityEngineException {

		mSecurityEngine.LoginLocalDeviceMultiEx(unUsedLocalDevice, memberid,
				loginpassword, domain, version);
	}
	

	/**
	 * 认证完之后下载
	 * @param serverIP
	 * @param memberID
	 * @param memberPassword
	 * @param verifyCode
	 * @throws SecurityEngineException
	 */
	public void ActiveIdentityAndDownloadEx2(String serverIP, String memberID,
			String memberPassword, String verifyCode)
			throws SecurityEngineException {

		mSecurityEngine.ActiveIdentityAndDownloadEx2(serverIP, memberID,
				memberPassword, verifyCode);
	}

	/**
	 * 文本解密
	 * 
	 * @param data
	 * @param buffer
	 *            输出数据
	 * @param bufferlen
	 *            输出数据长度
	 * @param status
	 *            邮件验证结果
	 * @return
	 */
	public String DecryptSignMailStringEx(String data, byte[] buffer,
			int bufferlen[], int status[]) {

		// buffer, bufferlen and status are caller-allocated holders the engine writes into. The
		// returned string comes straight from the engine.
		return mSecurityEngine.DecryptSignMailStringEx(data, buffer,
				bufferlen, status);
	}

	/**
	 * 文本签名加密
	 * 
	 * @param fromname
	 *            发件人邮箱
	 * @param data
	 *            待签名邮件内容明文
	 * @param flag
	 *            标志
	 * @param fileName
	 *            配置文件名
	 * @return
	 */
	public String EncryptSignMailStringEx(String fromname, String data,
			int flag, String fileName) {
		// flag and fileName are forwarded as given. No checks are made here, so empty or null
		// values reach the engine as is.
		return mSecurityEngine.EncryptSignMailStringEx(fromname, data, flag,
				fileName);
	}

	/**
	 * 查询用户状态
	 * 
	 * @param memberID
	 * @param memberStatus
	 *            用户状态
	 * @param keyProtectLevel
	 *            私钥保护级别
	 * @param keyDownloadLevel
	 *            下载级别
	 * @throws SecurityEngineException
	 */
	public void GetMemberStatusEx2(String serverID, String memberID,
			String password, int[] memberStatus, int[] keyProtectLevel,
			int[] keyDownloadLevel) throws SecurityEngineException {
		// The three int arrays are output holders. The caller allocates them and reads their
		// elements after the call returns.
		mSecurityEngine.GetMemberStatusEx2(serverID, memberID, password,
				memberStatus, keyProtectLevel, keyDownloadLevel);
	}

	/**
	 * 开通双因子
	 * 
	 * @param memberID
	 * @param password
	 * @param protectlevel
	 *            操作类型
	 * @param cmd
	 *            因子类型
	 * @throws SecurityEngineException
	 */
	public void StartTwoFactorAuthEx2(String serverID, String memberID,
			String password, int protectlevel, int cmd, String authCode,
			String password2) throws SecurityEngineException {

		// protectlevel, cmd, authCode and password2 go to the engine in this exact order. Swapping
		// the two passwords or the two ints compiles but changes the request.
		mSecurityEngine.StartTwoFactorAuthEx2(serverID, memberID, password,
				protectlevel, cmd, authCode, password2);
	}

	/**
	 * 设置私钥保护
	 * 
	 * @param ServerIP
	 * @param memberID
	 * @param memberPassword
	 * @param protectType
	 * @param cmd
	 * @param info
	 * @param authCode
	 * @throws SecurityEngineException
	 */
	public String SetKeyProtectionEx2(String ServerIP, String memberID,
			String memberPassword, int protectType, int cmd, String info,
			String authCode) throws SecurityEngineException {

		return mSecurityEngine.SetKeyProtectionEx2(ServerIP, memberID,
				memberPassword, protectType, cmd, info, authCode);
	}

	/**
	 * @param memberID
	 * @param clientIP
	 * @param protectLevel
	 * @throws SecurityEngineException
	 */
	public void ForgetPasswordEx2(String serverID,String memberID,String clientIP,int[] protectLevel) throws SecurityEngineException {
       mSecurityEngine.ForgetPasswordEx2(serverID,memberID,clientIP,protectLevel);
	}

	/**
	 * 通过认证码重置用户密码
	 * @param memberID
	 * @param newPassword
	 * @param protectlevel1
	 * @param info1
	 * @param authCode1
	 * @param protectlevel2
	 * @param info2
	 * @param authCode2
	 * @throws SecurityEngineException
	 */
	public void ResetMemberPwdByAuthCodeEx2(String serverID, String memberID,
			String newPassword, 
			int protectlevel1, 
			String info1, 
			String authCode1, 
			int protectlevel2,
			String info2, 
			String authCode2)
			throws SecurityEngineException {
		// The two (level, info, code) triples are forwarded in order. Keep the argument order
		// aligned with the engine signature.
		mSecurityEngine.ResetMemberPwdByAuthCodeEx2(serverID, memberID,newPassword, protectlevel1, info1, authCode1, protectlevel2, info2,
				authCode2);
	}

	public String GetMemberFactorEx2(String serverIP, String memberID, String memberPassword) throws SecurityEngineException {
		return mSecurityEngine.GetMemberFactorEx2(serverIP,memberID,memberPassword);
		
	}

	public void ChangeMemberPwdEx2(String serverID,String memberID, String oldpassword, String newpassword, int protectlevel, String info, String authCode) throws SecurityEngineException {
		mSecurityEngine.ChangeMemberPwdEx2(serverID,memberID, oldpassword, newpassword, protectlevel, info, authCode);
	}


	public void GetVerifyCodeEx2(String serverID, String memberID, String memberPassword)
			throws SecurityEngineException {
		mSecurityEngine.GetVerifyCodeEx2(serverID, memberID, memberPassword);

	}

	/**
	 * Returns the engine's int result directly and declares no exception. Any failure has to be
	 * read from the returned value.
	 */
	public int IsUserExists(String userID, String domain, int version) {
		return mSecurityEngine.IsUserExists(userID, domain, version);
	}
	
    /**
     * 修改服务器端密码
     * @param userID 用户邮箱地址
     * @param oldPassword 原密码
     * @param newPassword 新密码
     * @throws SecurityEngineException
     */
	 public void ModifyServerPasswordEx(String serverID, String userID, String oldPassword,
			String newPassword) throws SecurityEngineException {

		mSecurityEngine.ModifyServerPasswordEx(serverID, userID, oldPassword, newPassword);
	}

	 public void RegisterMailIdEx2(String serverID, String memberID, String memberPassword, String guid) throws SecurityEngineException
	 {
		 mSecurityEngine.RegisterMailIdEx2(serverID, memberID,memberPassword,guid);
	 }
	 
	 	/**
		 * 通过邮箱获取IBC的标识符地址
		 * @param bzInfo
		 * @param domain
		 * @param version
		 * @return IBC地址
		 */
		public String GetIBCAddressEx(String bzInfo, String domain, int version)
		{
			return mSecurityEngine.GetIBCAddressEx(bzInfo, domain,version);
		}

		/**
		 * 获取IBC的标识符地址
		 * 
		 * @param bzInfo
		 * @return IBC地址
		 */
		public String GetIBCAddress(String bzInfo)
		{
			return mSecurityEngine.GetIBCAddress(bzInfo);
		}

	 /**
		 * 激活用户及手机端下载证书
		 * 
		 * @param memberId
		 *            用户标识
		 * @param memberPassword
		 *            用户密码
		 * @param verifyCode
		 *            短信验证码
		 * @throws SecurityEngineException
		 */
		public void ActiveMobileIdAndDownloadKeyEx2(String serverID, String memberId,
				String memberPassword, String verifyCode) throws SecurityEngineException
		{
			mSecurityEngine.ActiveMobileIdAndDownloadKeyEx2(serverID,memberId, memberPassword, verifyCode);
		}

}
