/*
 * Wraps the shared SecurityEngine singleton for USB-key and mobile key management: registration,
 * certificate download, device login and logout, password and PIN changes, and listing the users
 * whose keys are stored on the device. Some methods pass SecurityEngineException straight through,
 * while others catch it, log it and rethrow a SecEngineException carrying the same status. The
 * login methods chain several calls. They list stored users through getDevicePrivateInfo and
 * enumUsers and try a real login. On selected failure statuses they fall back to an
 * empty-credential login followed by either a verify-code request or a key download. getInstance
 * must succeed before any instance method is used, because it sets the engine field they all call.
 */
package com.velrolor;

import android.util.Log;

import com.velrolor.api.SecEngineException;

import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/*
 *  UKey管理类
 *  主要实现
 *   单点式USB-KEY的注册、下载、登录等功能
 */

public class UKeyManageInterface {
	/**
	 * Lazily created instance; it is volatile so the double-checked read in getInstance sees a
	 * fully constructed object.
	 */
	private static volatile UKeyManageInterface uKeyManageInterface = null;
	/**
	 * Engine used by every instance method. It is written in getInstance before the volatile
	 * instance field, so any thread that reads a non-null instance also sees this field set.
	 */
	private static SecurityEngine mSecurityEngine;

	public static UKeyManageInterface getInstance() throws SecEngineException {
		if (uKeyManageInterface == null) {
			synchronized (UKeyManageInterface.class) {
				if (uKeyManageInterface == null) {
					try {
						// If the engine cannot be obtained, the instance stays null so a later
						// call retries. The caller receives status -3007 instead of the engine's
						// own status.
						mSecurityEngine = SecurityEngine.getInstance();
					} catch (SecurityEngineException e) {
						throw new SecEngineException(-3007);
					}
					uKeyManageInterface = new UKeyManageInterface();
				}
			}
			return uKeyManageInterface;
		}
		return uKeyManageInterface;
	}

	/**
	 * 设置面板密钥路径
	 * 
	 * @throws SecEngineException
	 */
	public void setKeyPath(String setkeyPath) throws SecEngineException {
		try {
			mSecurityEngine.SetKeyPath(setkeyPath);
		} catch (SecurityEngineException e) {
			// Converts the engine exception into SecEngineException while keeping its status code,
			// the same pattern used by most methods below.
			throw new SecEngineException(e.getStatus());
		}
	}

	/**
	 * 查询密钥使用时间是否到期
	 * 
	 * @param userID
	 *            用户ID
	 * @param leaveDay
	 *            剩余天数
	 * @throws SecurityEngineException
	 */
	public void checkPrivatePeriod(String userID,
			int[] leaveDay) throws SecurityEngineException {
		// The login methods call this with an empty userID right after a successful login.
		mSecurityEngine.CheckPrivatePeriod(userID, leaveDay);
	}

	/**
	 * 切换当前私钥
	 * 
	 * @param userID
	 *            用户ID
	 * @param domain
	 *            域
	 * @param version
	 *            版本号
	 */
	public void changeCurrentUserEx(String userID, String domain, int version)
			throws SecurityEngineException {
		mSecurityEngine.ChangeCurrentUserEx(userID, domain, version);
	}

	/**
	 * 修改服务器端密码
	 * 
	 * @param userID
	 *            登录系统用户的ID
	 * @param oldPassword
	 *            旧密码
	 * @param newPassword
	 *            新密码
	 */
	public void modifyServerPassword(String userID, String oldPassword,
			String newPassword) throws SecurityEngineException {
		mSecurityEngine.ModifyServerPassword(userID, oldPassword, newPassword);
	}

	/**
	 * 删除指定私钥
	 * 
	 * @param userID
	 *            登录系统用户的ID
	 */
	public int deletePrivate(String userID) {
		return mSecurityEngine.DeletePrivate(userID);
	}

	/**
	 * 查询用户是否已经登录
	 * 
	 * @param userID
	 *            登录系统用户的ID
	 * @return true or false
	 */
	public boolean isUserLogined(String userID) {
		return mSecurityEngine.IsUserLogined(userID);
	}

	/**
	 * 查询用户状态
	 * 
	 * @param memberID
	 *            用户ID
	 * @return 用户状态
	 */
	public int getMemberStatus(String memberID)
			throws SecurityEngineException {
		return mSecurityEngine.GetMemberStatus(memberID);
	}

	/**
	 * CHAP验证登录
	 * 
	 * @param data
	 *            登录时需要进行签名的数据
	 * @return 用户标识
	 */
	public String loginSystemWithChap(String data)
			throws SecurityEngineException {
		return mSecurityEngine.LoginSystemWithChap(data);
	}

	/**
	 * 导入私钥内容到设备
	 * 
	 * @param data
	 *            私钥内容
	 * @param password
	 *            密码
	 */
	public void privateContentToDevice(String data, String password)
			throws SecurityEngineException {
		mSecurityEngine.PrivateContentToDevice(data, password);
	}

	/**
	 * 邮件服务器用户激活
	 * 
	 * @param memberID
	 *            用户id
	 */
	public void inviteRegisterMailId(String memberID)
			throws SecurityEngineException {
		mSecurityEngine.InviteRegisterMailId(memberID);
	}

	/**
	 * 按用户注销解密设备
	 * 
	 * @param userStr
	 *            用户列表
	 */
	public void logoutWithUser(String userStr) {
		mSecurityEngine.LogoutWithUser(userStr);
	}

	/**
	 * 更改UsbKey设备密码
	 * 
	 * @param oldPassword
	 *            旧密码
	 * @param newPassword
	 *            新密码
	 * @throws SecEngineException
	 */
	public void changePassword(String oldPassword, String newPassword)
			throws SecEngineException {
		try {
			// 7: 当前用户ID
			String currentUser = mSecurityEngine
					.GetEngineStringAttribute(7);
			// The server password is changed first and the device password second. If the device
			// change fails, the inner catch changes the server password back by swapping the old
			// and new arguments, so server and device stay in step.
			modifyServerPassword(currentUser, oldPassword, newPassword);
			try {
				mSecurityEngine.ChangePassword(oldPassword, newPassword);
			} catch (SecurityEngineException e) {
				// If this reverting call itself throws SecurityEngineException, that exception
				// leaves the inner catch and reaches the outer catch. The outer catch then reports
				// the revert's status rather than the device failure's.
				modifyServerPassword(currentUser, newPassword, oldPassword);
				SecEngineException mSecEngineException = new SecEngineException(
						e.getStatus());
				Log.e(GlobalSecurityEngine.TAG, "changePassword",
						mSecEngineException);
				throw mSecEngineException;
			}
			Log.i(GlobalSecurityEngine.TAG, "changePassword done");
		} catch (SecurityEngineException e) {
			SecEngineException mSecEngineException = new SecEngineException(e.getStatus());
			Log.e(GlobalSecurityEngine.TAG, "changePassword", mSecEngineException);
			throw mSecEngineException;
		}
	}

	/**
	 * 获取激活验证码
	 * 
	 * @param memberID
	 *            用户id
	 * @param memberPassword
	 *            用户密码
	 * @throws SecEngineException
	 */
	public void getVerifyCode(String memberID, String memberPassword)
			throws SecEngineException {
		try {
			mSecurityEngine.GetVerifyCode(memberID, memberPassword);
			Log.i(GlobalSecurityEngine.TAG, "getVerifyCode...");
		} catch (SecurityEngineException e) {
			SecEngineException mSecEngineException = new SecEngineException(e.getStatus());
			Log.e(GlobalSecurityEngine.TAG, "getVerifyCode", mSecEngineException);
			throw mSecEngineException;
		}
	}

	/**
	 * 激活手机并下载证书
	 * 
	 * @param memberID
	 *            用户id
	 * @param memberPassword
	 *            用户密码
	 * @param verifyCode
	 *            验证码
	 * @throws SecEngineException
	 */
	public void activeMobileIdAndDownloadKey(String memberID,
			String memberPassword, String verifyCode) throws SecEngineException {
		try {
			// Logging out first clears any current login. A logout failure is only printed, so
			// activation still proceeds.
			logoutDevice();
		} catch (SecurityEngineException e1) {
			e1.printStackTrace();
		}
		try {
			// A mode 1 login with empty user and password runs before activation, the same pattern
			// that precedes key downloads elsewhere in this class.
			mSecurityEngine.LoginLocalDevice(1, "", "");
			mSecurityEngine.ActiveMobileIdAndDownloadKey(memberID,
					memberPassword, verifyCode);
			Log.i(GlobalSecurityEngine.TAG, "activeMobileIdAndDownloadKey...");
		} catch (SecurityEngineException e) {
			SecEngineException mSecEngineException = new SecEngineException(e.getStatus());
			Log.e(GlobalSecurityEngine.TAG, "activeMobileIdAndDownloadKey",
					mSecEngineException);
			throw mSecEngineException;
		}
	}

	/**
	 * 下载证书
	 * 
	 * @param memberID
	 *            用户id
	 * @param memberPassword
	 *            密码
	 * @throws SecEngineException
	 */
	public void downloadMailKey(String memberID, String memberPassword)
			throws SecEngineException {
		try {
			// As in activeMobileIdAndDownloadKey, a failed logout is printed and ignored.
			logoutDevice();
		} catch (SecurityEngineException e1) {
			e1.printStackTrace();
		}
		try {
			// The engine login uses an empty user and password before the download.
			mSecurityEngine.LoginLocalDevice(1, "", "");
			mSecurityEngine.DownloadMailKey(memberID, memberPassword);
			Log.i(GlobalSecurityEngine.TAG, "downloadMailKey...");
		} catch (SecurityEngineException e) {
			SecEngineException mSecEngineException = new SecEngineException(e.getStatus());
			Log.e(GlobalSecurityEngine.TAG, "downloadMailKey",
					mSecEngineException);
			throw mSecEngineException;
		}
	}

	/**
	 * 注册单点密码用户
	 * 
	 * @param userID
	 *            注册单点密码用户
	 * @param userPWD
	 *            注册单点密码用户密码
	 * @throws SecEngineException
	 */
	public void registerMailId(String userID, String userPWD)
			throws SecEngineException {
		try {
			mSecurityEngine.RegisterMailId(userID, userPWD);
			Log.i(GlobalSecurityEngine.TAG, "registerMailId...");
		} catch (SecurityEngineException e) {
			SecEngineException mSecEngineException = new SecEngineException(e.getStatus());
			Log.e(GlobalSecurityEngine.TAG, "registerMailId",
					mSecEngineException);
			throw mSecEngineException;
		}
	}

	/**
	 * 获取帐号信息接口
	 * 
	 * @param id
	 * @param memberPassword
	 * @param version
	 *            信息类型
	 * @return 帐号信息
	 * @throws SecurityEngineException
	 */
	public String getInformation(String id, String memberPassword, int version) throws SecurityEngineException {
		return mSecurityEngine.GetInformation(id, memberPassword,version);
	}
	
	public void ActiveIdentityAndDownload(String memberID, String memberPassword, String verifyCode)
			throws SecurityEngineException {
		mSecurityEngine.ActiveIdentityAndDownload(memberID, memberPassword, verifyCode);
	}

	/**
	 * 启动单点密码共享
	 */
	public void startPasswordShared() {
		mSecurityEngine.StartPasswordShared();
	}

	/**
	 * 停止单点密码共享
	 */
	public void stopPasswordShared() {
		mSecurityEngine.StopPasswordShared();
	}

	/**
	 * 重置口令
	 * 
	 * @param unUsedLocalDevice
	 * @param managerPIN
	 *            管理员口令
	 * @param newUserPIN
	 *            用户口令
	 * @throws SecEngineException
	 */
	public void resetDevicePin(int unUsedLocalDevice, String managerPIN,
			String newUserPIN) throws SecEngineException {
		try {
			mSecurityEngine.ResetDevicePin(unUsedLocalDevice, managerPIN,
					newUserPIN);
			Log.i(GlobalSecurityEngine.TAG, "resetDevicePin done");
		} catch (SecurityEngineException e) {
			SecEngineException mSecEngineException = new SecEngineException(e.getStatus());
			Log.e(GlobalSecurityEngine.TAG, "resetDevicePin", mSecEngineException);
			throw mSecEngineException;
		}
	}

	/**
	 * 获取指定账号的私钥信息
	 * 
	 * @param memberID
	 *            用户id
	 * @return 账号信息
	 */
	public String getPrivateInfo(String memberID) throws SecEngineException {
		try {
			String retStr = mSecurityEngine.GetPrivateInfo(memberID);
			Log.i(GlobalSecurityEngine.TAG, "getPrivateInfo done retStr is ["
					+ retStr + "]");
			return retStr;
		} catch (SecurityEngineException e) {
			SecEngineException mSecEngineException = new SecEngineException(e.getStatus());
			Log.e(GlobalSecurityEngine.TAG, "getPrivateInfo", mSecEngineException);
			throw mSecEngineException;
		}
	}

	/**
	 * 枚举出设备中的用户列表
	 * 
	 * @return 用户列表
	 */
	public String[] enumUsers() throws SecEngineException {
		// Parses the ;-separated device record. Field 0 must be at least 1, field 2 gives how many
		// user IDs follow, and fields 3 onward are those IDs. For example "1;x;2;A@b;C@d" yields
		// ["a@b", "c@d"].
		String devicePrivateInfo = getDevicePrivateInfo();
		String[] privKeyArray = null;
		// A null record yields null, which loginLocalDevice treats as no stored users.
		if (devicePrivateInfo == null) {
			return privKeyArray;
		} else {
			String[] devicePrivateInfoArray = devicePrivateInfo.split(";");
			// Non-numeric fields throw NumberFormatException, and too few fields throw
			// ArrayIndexOutOfBoundsException; neither is converted to SecEngineException.
			int privKeyCount = Integer.parseInt(devicePrivateInfoArray[0]);
			if (privKeyCount < 1) {
				Log.i(GlobalSecurityEngine.TAG, "enumUsers[" + "请初始化设备" + "]");
				throw new SecEngineException(-2013);
			}
			int keyNum = Integer.parseInt(devicePrivateInfoArray[2]);
			if (keyNum >= 1) {
				privKeyArray = new String[keyNum];
				for (int i = 0; i < keyNum; i++) {
					// IDs are lowercased so loginLocalDevice can compare them without regard to
					// case.
					privKeyArray[i] = devicePrivateInfoArray[i + 3]
							.toString().toLowerCase();
				}
			} else {
				// With a key count below 1, the result is a one-element array holding an empty
				// string rather than an empty array.
				privKeyArray = new String[1];
				privKeyArray[0] = "";
			}
			Log.i(GlobalSecurityEngine.TAG, "enumUsers" + Arrays.toString(privKeyArray));
		}
		return privKeyArray;
	}

	/**
	 * 获取设备私钥信息，各字段由 ; 分隔
	 * 
	 * @return 设备信息
	 * @throws SecEngineException
	 */
	public String getDevicePrivateInfo() throws SecEngineException {
		String retStr = null;
		// When the engine field is unset, null is returned instead of throwing.
		if (mSecurityEngine != null) {
			try {
				retStr = mSecurityEngine.GetDevicePrivateInfo();
				Log.i(GlobalSecurityEngine.TAG, "getDevicePrivateInfo return ["
						+ retStr + "]");
			} catch (SecurityEngineException e) {
				SecEngineException mSecEngineException = new SecEngineException(
						e.getStatus());
				Log.e(GlobalSecurityEngine.TAG, "getDevicePrivateInfo",
						mSecEngineException);
				throw mSecEngineException;
			}
		}
		return retStr;
	}

	/**
	 * True only for exactly 11 digits starting with 1. For example "10000000000" matches, while
	 * the 10-digit "1000000000" does not. The login methods use this to choose between the
	 * verify-code path and the key-download path.
	 */
	public static boolean isMobileNO(String mobiles) {
		Pattern p = Pattern
				.compile("^1\\d{10}$");
		Matcher m = p.matcher(mobiles);
		System.out.println(m.matches());
		return m.matches();
	}

	// Return: 1 邮箱用户登录 2 手机用户登录
	public int loginLocalDeviceMultiEx(String userID, String password,
			String domain, int version) throws SecEngineException {
		try {
			// Mode 1 login with domain and version. If it and the period check complete, the
			// method returns 1.
			mSecurityEngine.LoginLocalDeviceMultiEx(1, userID, password, domain,
					version);
			// 检查密钥使用时间是否到期
			int[] leaveDay = new int[1];
			leaveDay[0] = 0;
			try {
				// The remaining-days value is not read here. Any exception from this check is
				// printed and dropped so it cannot fail the login.
				mSecurityEngine.CheckPrivatePeriod("", leaveDay);
			} catch (Exception e) {
				e.printStackTrace();
			}
		} catch (SecurityEngineException e) {
			try {
				// Only statuses -2002, -93 and -45 trigger the fallback. For example, -93 leads to
				// an empty-credential login. For userID "10000000000" a verify-code request
				// follows and 2 is returned; for any non-matching ID, DownloadMailKeyEx runs with
				// the given domain and version and 1 is returned.
				if (-2002 == e.getStatus()
						|| -93 == e.getStatus()
						|| -45 == e.getStatus()) {
					try {
						// A failure of this empty-credential login is printed and ignored, so the
						// fallback continues.
						mSecurityEngine.LoginLocalDevice(1, "", "");
					} catch (Exception e1) {
						e1.printStackTrace();
					}

					// 私钥状态返回2级别的错误码，下载证书
					if (isMobileNO(userID)) {
						mSecurityEngine.GetVerifyCode(userID, password);
						return 2;
					} else {
						mSecurityEngine.DownloadMailKeyEx(userID, password,domain,version);
						return 1;
					}
				} else {
					SecEngineException mSecEngineException = new SecEngineException(
							e.getStatus());
					Log.e(GlobalSecurityEngine.TAG, "loginDevice",
							mSecEngineException);
					throw mSecEngineException;
				}
			} catch (SecurityEngineException e2) {
				SecEngineException mSecEngineException = new SecEngineException(
						e2.getStatus());
				Log.e(GlobalSecurityEngine.TAG, "loginDevice",
						mSecEngineException);
				throw mSecEngineException;
			}
		}
		Log.i(GlobalSecurityEngine.TAG, "loginDevice...");
		return 1;
	}

	/**
	 * 退出当前已经登录的设备
	 * 
	 * @throws SecEngineException
	 */
	public void logoutDevice() throws SecEngineException {
		if (mSecurityEngine != null) {
			try {
				mSecurityEngine.Logout();
				Log.i(GlobalSecurityEngine.TAG, "logoutDevice...");
			} catch (SecurityEngineException e) {
				SecEngineException mSecEngineException = new SecEngineException(
						e.getStatus());
				Log.e(GlobalSecurityEngine.TAG, "logoutDevice",
						mSecEngineException);
				throw mSecEngineException;
			}
		}
	}

	/**
	 * 通过用户ID登录设备 PKI 不判断私钥是否存在
	 * 
	 * @param userID
	 * @param password
	 * @return 固定返回1
	 * @throws SecEngineException
	 */
	public int loginLocalDevicePKI(String userID, String password)
			throws SecEngineException {
		try {
			// Mode -1 login, unlike the mode 1 used elsewhere in this class. No stored-user check
			// is made first, and success always returns 1.
			mSecurityEngine.LoginLocalDevice(-1, userID, password);
		} catch (SecurityEngineException e) {
			SecEngineException mSecEngineException = new SecEngineException(e.getStatus());
			Log.e(GlobalSecurityEngine.TAG, "loginLocalDevicePKI",
					mSecEngineException);
			throw mSecEngineException;
		}
		return 1;
	}

	/**
	 * 通过用户ID登录设备
	 * 
	 * @param userID
	 *            用户ID
	 * @param password
	 *            用户锁库密码
	 * @return 状态1表示登录或下载证书成功，2表示需要输入手机验证码下载证书
	 * @throws SecEngineException
	 */
	public int loginLocalDevice(String userID, String password)
			throws SecEngineException {
		try {
			boolean deviceHasLoginId = false;
			// Checks whether the device already holds a key for userID. The login path taken
			// depends on the result.
			String[] privKeyArray = enumUsers();
			if (privKeyArray != null) {
				for (int i = 0; i < privKeyArray.length; i++) {
					// Stored IDs are lowercase, so "User@X" matches a stored "user@x". A null
					// userID throws NullPointerException here whenever at least one ID is listed.
					if (privKeyArray[i].equals(userID.toLowerCase())) {
						deviceHasLoginId = true;
						break;
					}
				}
			}
			if (deviceHasLoginId) {
				try {
					mSecurityEngine.LoginLocalDeviceMulti(1, userID, password);
					// 检查密钥使用时间是否到期
					int[] leaveDay = new int[1];
					leaveDay[0] = 0;
					try {
						// As in loginLocalDeviceMultiEx, the period check's result is ignored and
						// its exceptions are swallowed.
						mSecurityEngine.CheckPrivatePeriod("", leaveDay);
					} catch (Exception e) {
						e.printStackTrace();
					}
				} catch (SecurityEngineException e) {
					// The fallback statuses here are -2002, -93 and -49. Any other status is
					// rethrown as SecEngineException.
					if (-2002 != e.getStatus()
							&& -93 != e
									.getStatus()
							&& -49 != e
									.getStatus()) {
						SecEngineException mSecEngineException = new SecEngineException(
								e.getStatus());
						Log.e(GlobalSecurityEngine.TAG, "loginDevice",
								mSecEngineException);
						throw mSecEngineException;
					} else {
						try {
							 // Failure of this empty-credential login is printed, and the download
							 // or verify-code step still runs.
							 mSecurityEngine.LoginLocalDevice(1, "", "");
						} catch (Exception e1) {
							e1.printStackTrace();
						}
						// 私钥状态返回2级别的错误码，下载证书
						if (isMobileNO(userID)) {
							mSecurityEngine.GetVerifyCode(userID, password);
							return 2;
						} else {
							// This download passes no domain or version, unlike the
							// DownloadMailKeyEx call in loginLocalDeviceMultiEx.
							mSecurityEngine.DownloadMailKey(userID, password);
							return 1;
						}
					}
				}
			} else {
				try {
					// The device holds no key for this user, so it is logged in with empty
					// credentials and a key is fetched. After the download, the e-mail path falls
					// through to return 1.
					mSecurityEngine.LoginLocalDevice(1, "", "");
				} catch (Exception e) {
					e.printStackTrace();
				}
				// 设备中没有该用户，下载证书
				if (isMobileNO(userID)) {
					mSecurityEngine.GetVerifyCode(userID, password);
					return 2;
				} else {
					mSecurityEngine.DownloadMailKey(userID, password);
				}
			}
			Log.i(GlobalSecurityEngine.TAG, "loginDevice...");
		} catch (SecurityEngineException e) {
			SecEngineException mSecEngineException = new SecEngineException(e.getStatus());
			Log.e(GlobalSecurityEngine.TAG, "loginDevice", mSecEngineException);
			throw mSecEngineException;
		}
		return 1;
	}
	
	
	 public int RefreshDevices() throws SecEngineException {
		try {
			// The engine's result is returned unchanged; only failures are converted to
			// SecEngineException.
			return  mSecurityEngine.RefreshDevices();
		} catch (SecurityEngineException e) {
			SecEngineException mSecEngineException = new SecEngineException(e.getStatus());
			Log.e(GlobalSecurityEngine.TAG, "RefreshDevices", mSecEngineException);
			throw mSecEngineException;
		}
	 }
}
