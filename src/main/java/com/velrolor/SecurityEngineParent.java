package com.velrolor;

import android.content.Context;
import android.util.Log;

import com.velrolor.api.SecEngineException;

import java.io.IOException;
import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Wraps the native SecurityEngine. Most public methods turn a SecurityEngineException into a
 * SecEngineException with the same status and log it. addNTLSProxyModule, the two Get...Attribute
 * methods and DeletePrivate do not wrap.
 */
public class SecurityEngineParent {

	public static String TAG = "SecurityEngine_Method";

	/**
	 * Null until initSecurityEngine has run SecurityEngine.Init, and again after
	 * freeSecurityEngine. Only getDevicePrivateInfo,
	 * logoutDevice and freeSecurityEngine check it for null first.
	 */
	public SecurityEngine mSecurityEngine;

	public final int ERROR_REMOTE_EXCEPTION = -101;

	public final int RET_SUCCESS = 1;

	/**
	 * These two fields are written during init but never read here. The port getters ask the
	 * engine again on every call.
	 */
	@Deprecated
	private int m_HttpProxyPort = 0;

	@Deprecated
	private int m_SocksProxyPort = 0;

	/**
	 * Returns the HTTP proxy port of the engine.
	 * 
	 * @return
	 * @throws SecEngineException
	 */
	public int getM_HttpProxyPort() throws SecEngineException {
		try {
			// Reads the engine on every call, so it still works when init ran with initProxy false
			// and this field stayed 0.
			return mSecurityEngine.GetEngineIntegerAttribute(17);
		} catch (SecurityEngineException e) {
			SecEngineException mSecEngineException = new SecEngineException(e.getStatus());
			Log.e(TAG, "getM_HttpProxyPort", mSecEngineException);
			throw mSecEngineException;
		}
	}

	/**
	 * Returns the SOCKS proxy port of the engine.
	 * 
	 * @return
	 * @throws SecEngineException
	 */
	public int getM_SocksProxyPort() throws SecEngineException {
		try {
			return mSecurityEngine.GetEngineIntegerAttribute(18);
		} catch (SecurityEngineException e) {
			SecEngineException mSecEngineException = new SecEngineException(e.getStatus());
			Log.e(TAG, "getM_SocksProxyPort", mSecEngineException);
			throw mSecEngineException;
		}
	}

	/**
	 * Initializes the engine with the proxy enabled.
	 * 
	 * @param context
	 * @throws SecEngineException
	 */
	public void initSecurityEngine(Context context) throws SecEngineException {
		initSecurityEngine(context, true);
	}

	/**
	 * Initializes the engine once.
	 * 
	 * @param context
	 * @param initProxy
	 *            whether to start the proxy
	 * @throws SecEngineException
	 */
	public void initSecurityEngine(Context context, boolean initProxy) throws SecEngineException {

		// The unlocked check spares already-initialized callers the lock. The second check under
		// the class lock stops a waiting thread from running Init a second time.
		if (mSecurityEngine == null) {
			synchronized (SecurityEngineParent.class) {
				if (mSecurityEngine == null) {

					try {
						// If ErrorMsg.xml cannot be opened, the stack trace is printed and engine
						// setup goes on anyway.
						SecurityEngineExceptionData.getInstance().init(context.getAssets().open("ErrorMsg.xml"));
					} catch (IOException e1) {
						e1.printStackTrace();
					}

					// key path is the parent directory of the app's files dir
					String setKeyPath = context.getApplicationContext().getFilesDir().getAbsolutePath();
					if (setKeyPath != null) {
						// Drops the last path segment, for example "/data/data/app/files" becomes
						// "/data/data/app". With no "/" in the path, lastIndexOf gives -1 and
						// substring throws.
						setKeyPath = setKeyPath.substring(0, setKeyPath.lastIndexOf("/"));
					}
					try {

						// Init must run before getInstance. If Init throws, mSecurityEngine stays
						// null and a later call tries again. Once the field is assigned, a failure
						// in ProxyInit or the attribute reads is not retried.
						SecurityEngine.Init(setKeyPath);
						mSecurityEngine = SecurityEngine.getInstance();
						if (initProxy) {
							// m_proxyHandle is set here only when initProxy is true, after
							// ProxyInit.
							mSecurityEngine.ProxyInit();

							// proxy handle and ports
							mSecurityEngine.m_proxyHandle = mSecurityEngine
									.GetEngineIntegerAttribute(16);
							m_HttpProxyPort = mSecurityEngine.GetEngineIntegerAttribute(17);
							m_SocksProxyPort = mSecurityEngine.GetEngineIntegerAttribute(18);

						}
						Log.i(TAG, "initSecurityEngine...");
					} catch (SecurityEngineException e) {
						SecEngineException mSecEngineException = new SecEngineException(e.getStatus());
						Log.e(TAG, "initSecurityEngine", mSecEngineException);
						throw mSecEngineException;
					}

				}
			}
		}
	}

	/**
	 * Adds an NTLS proxy module for the given socket descriptor.
	 * 
	 * @param fd
	 *            socket descriptor
	 */
	public void addNTLSProxyModule(int fd) throws SecurityEngineException {
		// Needs an engine initialized with initProxy true, because m_proxyHandle is read from it.
		// Engine errors reach the caller unwrapped.
		mSecurityEngine.AddNTLSProxyModuleEx2(mSecurityEngine.m_proxyHandle, 0, 5, "", 0, 0, 0, fd, "");
	}

	public String GetGlobalAddressAttribute(int handle) throws SecurityEngineException {

		// Unlike most methods here, engine errors pass through as SecurityEngineException with no
		// logging.
		return mSecurityEngine.GetStringGlobalStringAttributeNew(37, handle);

	}

	public String GetGlobalRouteAttribute(int handle) throws SecurityEngineException {

		return mSecurityEngine.GetStringGlobalStringAttributeNew(36, handle);

	}

	/**
	 * Sets the IBC server address.
	 * 
	 * @param ibcServerAddr
	 *            String server address
	 * @return
	 * @throws SecEngineException
	 */
	public int setIBCServer(String ibcServerAddr) throws SecEngineException {
		// A normal return always yields RET_SUCCESS; every failure is thrown.
		int ret = RET_SUCCESS;
		try {
			mSecurityEngine.SetIBCServer(ibcServerAddr);
			Log.i(TAG, "setIBCServer...");
			return ret;
		} catch (SecurityEngineException e) {
			Log.i(TAG, "setIBCServer", e);
			SecEngineException mSecEngineException = new SecEngineException(e.getStatus());
			Log.e(TAG, "setIBCServer", mSecEngineException);
			throw mSecEngineException;
		}
	}

	/**
	 * Changes the password on the server and locally; the server password is
	 * restored if the local change fails.
	 * 
	 * @param oldPassword
	 * @param newPassword
	 * @throws SecEngineException
	 */
	public void changePassword(String oldPassword, String newPassword) throws SecEngineException {
		try {
			String currentUser = mSecurityEngine.GetEngineStringAttribute(7);
			// The server password changes first. A local failure then reverts it by calling again
			// with old and new swapped.
			mSecurityEngine.ModifyServerPassword(currentUser, oldPassword, newPassword);
			try {
				mSecurityEngine.ChangePassword(oldPassword, newPassword);
			} catch (SecurityEngineException e) {
				// If this revert throws, the outer catch reports the revert's status and the
				// server keeps the new password.
				mSecurityEngine.ModifyServerPassword(currentUser, newPassword, oldPassword);
				SecEngineException mSecEngineException = new SecEngineException(e.getStatus());
				Log.e(TAG, "changePassword", mSecEngineException);
				throw mSecEngineException;
			}
			Log.i(TAG, "changePassword done");
		} catch (SecurityEngineException e) {
			SecEngineException mSecEngineException = new SecEngineException(e.getStatus());
			Log.e(TAG, "changePassword", mSecEngineException);
			throw mSecEngineException;
		}
	}

	/**
	 * Resets the device PIN.
	 * 
	 * @param deviceSlot
	 *            device slot
	 * @param managerPinCode
	 *            String manager PIN
	 * @param userPinCode
	 *            String new user PIN
	 * @throws SecEngineException
	 */
	public void resetDevicePin(int deviceSlot, String managerPinCode, String userPinCode) throws SecEngineException {
		try {
			mSecurityEngine.ResetDevicePin(deviceSlot, managerPinCode, userPinCode);
			Log.i(TAG, "resetDevicePin done");
		} catch (SecurityEngineException e) {
			SecEngineException mSecEngineException = new SecEngineException(e.getStatus());
			Log.e(TAG, "resetDevicePin", mSecEngineException);
			throw mSecEngineException;
		}
	}

	/**
	 * Returns the private key info of a user.
	 * 
	 * @param userID
	 *            String user id
	 * @return String private key info
	 * @throws SecEngineException
	 */
	public String getPrivateInfo(String userID) throws SecEngineException {
		String retStr = null;
		try {
			retStr = mSecurityEngine.GetPrivateInfo(userID);
			Log.i(TAG, "getPrivateInfo done");
			return retStr;
		} catch (SecurityEngineException e) {
			SecEngineException mSecEngineException = new SecEngineException(e.getStatus());
			Log.e(TAG, "getPrivateInfo", mSecEngineException);
			throw mSecEngineException;
		}
	}

	/**
	 * Lists the user ids whose keys are on the device, in lower case.
	 * 
	 * @return String[] user ids
	 * @throws SecEngineException
	 */
	public String[] enumUsers() throws SecEngineException {
		String[] privKeyArray = null;
		String devicePrivateInfo = null;
		// Null here means the engine was never initialized, and then this method returns null.
		devicePrivateInfo = getDevicePrivateInfo();

		if (devicePrivateInfo == null) {
			privKeyArray = null;
		} else {
			// format: initialized;?;keyCount;id1;id2;...
			String[] devicePrivateInfoArray = devicePrivateInfo.split(";");
			// A first field below 1 throws status -2013. Non-numeric fields throw
			// NumberFormatException.
			if (Integer.parseInt(devicePrivateInfoArray[0]) < 1) {
				Log.i(TAG, "enumUsers[\u8bf7\u521d\u59cb\u5316\u8bbe\u5907]");
				throw new SecEngineException(-2013);
			} else {
				// For example "1;0;2;Alice;Bob" gives {"alice", "bob"}. If fewer ids follow than
				// keyNum says, the loop throws ArrayIndexOutOfBoundsException.
				int keyNum = Integer.parseInt(devicePrivateInfoArray[2]);
				if (keyNum >= 1) {
					privKeyArray = new String[keyNum];
					for (int i = 0; i < keyNum; i++) {
						privKeyArray[i] = devicePrivateInfoArray[i + 3].toString().toLowerCase();
					}
				} else {
					// With no keys the result is a one-element array holding "", never an empty
					// array.
					privKeyArray = new String[] { "" };
				}
				Log.i(TAG, "enumUsers" + Arrays.toString(privKeyArray));
			}
		}
		return privKeyArray;
	}

	/**
	 * Returns the device private info string, or null if the engine is not
	 * initialized.
	 * 
	 * @return String device private info
	 * @throws SecEngineException
	 */
	public String getDevicePrivateInfo() throws SecEngineException {
		String devicePrivateInfo = null;
		// Returns null instead of throwing when the engine is not initialized.
		if (mSecurityEngine != null) {
			try {
				devicePrivateInfo = mSecurityEngine.GetDevicePrivateInfo();
				Log.i(TAG, "getDevicePrivateInfo done");
			} catch (SecurityEngineException e) {
				SecEngineException mSecEngineException = new SecEngineException(e.getStatus());
				Log.e(TAG, "getDevicePrivateInfo", mSecEngineException);
				throw mSecEngineException;
			}
		}
		return devicePrivateInfo;
	}

	/**
	 * Requests a verification code.
	 * 
	 * @param memberID
	 *            member id
	 * @param memberPassword
	 *            member password
	 * @throws SecEngineException
	 */
	public void getVerifyCode(String memberID, String memberPassword) throws SecEngineException {
		try {
			mSecurityEngine.GetVerifyCode(memberID, memberPassword);
			Log.i(TAG, "getVerifyCode...");
		} catch (SecurityEngineException e) {
			SecEngineException mSecEngineException = new SecEngineException(e.getStatus());
			Log.e(TAG, "getVerifyCode", mSecEngineException);
			throw mSecEngineException;
		}
	}

	/**
	 * Activates a mobile id and downloads its key.
	 * 
	 * @param memberID
	 *            member id
	 * @param memberPassword
	 *            member password
	 * @param verifyCode
	 *            verification code
	 * @throws SecEngineException
	 */
	public void activeMobileIdAndDownloadKey(String memberID, String memberPassword, String verifyCode) throws SecEngineException {

		try {
			// A failed logout is only printed, so this also works when no one is logged in.
			mSecurityEngine.Logout();
		} catch (SecurityEngineException e1) {
			e1.printStackTrace();
		}

		try {
			// The device session is opened before activation, with slot 0 and empty credentials.
			mSecurityEngine.LoginLocalDevice(0, "", "");

			mSecurityEngine.ActiveMobileIdAndDownloadKey(memberID, memberPassword, verifyCode);

			Log.i(TAG, "activeMobileIdAndDownloadKey...");

		} catch (SecurityEngineException e) {
			SecEngineException mSecEngineException = new SecEngineException(e.getStatus());
			Log.e(TAG, "activeMobileIdAndDownloadKey", mSecEngineException);
			throw mSecEngineException;
		}
	}

	/**
	 * Downloads the key of a mail id.
	 * 
	 * @param memberID
	 *            member id
	 * @param memberPassword
	 *            member password
	 * @throws SecEngineException
	 */
	public void downloadMailKey(String memberID, String memberPassword) throws SecEngineException {

		try {
			mSecurityEngine.Logout();
		} catch (SecurityEngineException e1) {
			e1.printStackTrace();
		}

		try {
			mSecurityEngine.LoginLocalDevice(0, "", "");

			mSecurityEngine.DownloadMailKey(memberID, memberPassword);

			Log.i(TAG, "downloadMailKey...");

		} catch (SecurityEngineException e) {
			SecEngineException mSecEngineException = new SecEngineException(e.getStatus());
			Log.e(TAG, "downloadMailKey", mSecEngineException);
			throw mSecEngineException;
		}
	}

	/**
	 * Registers a mail id.
	 * 
	 * @param memberID
	 *            member id
	 * @param memberPassword
	 *            member password
	 * @throws SecEngineException
	 */
	public void registerMailId(String memberID, String memberPassword) throws SecEngineException {
		try {
			mSecurityEngine.RegisterMailId(memberID, memberPassword);
			Log.i(TAG, "registerMailId...");
		} catch (SecurityEngineException e) {
			SecEngineException mSecEngineException = new SecEngineException(e.getStatus());
			Log.e(TAG, "registerMailId", mSecEngineException);
			throw mSecEngineException;
		}
	}

	/**
	 * Remove key of user that had added
	 * 
	 * @param identity
	 *            User id ,provided by Getprivateinfo()
	 * @return int; result of the engine call
	 */
	public int DeletePrivate(String identity) throws SecEngineException {
		int ret;
		// Returns the engine's result unchanged. Nothing is caught or wrapped here.
		ret = mSecurityEngine.DeletePrivate(identity);
		Log.i(TAG, "DeletePrivate...");
		return ret;
	}

	/**
	 * Encrypts data with a password.
	 * 
	 * @param passwd
	 *            [in] reference,password
	 * @param passwdLen
	 *            [in] password'length
	 * @param salt
	 *            [in] salt
	 * @param saltLen
	 *            [in] salt's length
	 * @param iter
	 *            [in] iteration count
	 * @param algType
	 *            [in] Algorithm designator
	 * @param iv
	 *            [in] IV
	 * @param ivLen
	 *            [in] IV's length
	 * @param outData
	 *            [out] Shall providing cache
	 * @param outLen
	 *            [out] length of the encrypted data
	 * @param inData
	 *            [in] data to encrypt
	 * @param inLen
	 *            [in] length of inData in bytes
	 * @exception SecEngineException
	 *                if the engine reports an error
	 */
	public void CryptPBEncrypt(byte[] passwd, int passwdLen, byte[] salt, int saltLen, int iter, int algType, byte[] iv, int ivLen, byte[] outData, int[] outLen, byte[] inData, int inLen) throws SecEngineException {
		try {
			mSecurityEngine.CryptPBEncrypt(passwd, passwdLen, salt, saltLen, iter, algType, iv, ivLen, outData, outLen, inData, inLen);
			Log.i(TAG, "CryptPBEncrypt...");
		} catch (SecurityEngineException e) {
			SecEngineException mSecEngineException = new SecEngineException(e.getStatus());
			Log.e(TAG, "CryptPBEncrypt", mSecEngineException);
			throw mSecEngineException;
		}
	}

	/**
	 * Decrypts data with a password.
	 * 
	 * @param passwd
	 *            [in] reference,password
	 * @param passwdLen
	 *            [in] password,s length
	 * @param salt
	 *            [in] salt
	 * @param saltLen
	 *            [in] salt,s length
	 * @param iter
	 *            [in] iteration count
	 * @param algType
	 *            [in] Algorithm designator
	 * @param iv
	 *            [in] IV
	 * @param ivLen
	 *            [in] IV's length
	 * @param outData
	 *            [out] Shall provide cache
	 * @param outLen
	 *            [out] length of the decrypted data
	 * @param inData
	 *            [in] data to decrypt
	 * @param inLen
	 *            [in] length of inData in bytes
	 * @exception SecEngineException
	 *                if the engine reports an error
	 */
	public void CryptPBDecrypt(byte[] passwd, int passwdLen, byte[] salt, int saltLen, int iter, int algType, byte[] iv, int ivLen, byte[] outData, int[] outLen, byte[] inData, int inLen) throws SecEngineException {
		try {
			mSecurityEngine.CryptPBDecrypt(passwd, passwdLen, salt, saltLen, iter, algType, iv, ivLen, outData, outLen, inData, inLen);
			Log.i(TAG, "CryptPBDecrypt...");
		} catch (SecurityEngineException e) {
			SecEngineException mSecEngineException = new SecEngineException(e.getStatus());
			Log.e(TAG, "CryptPBDecrypt", mSecEngineException);
			throw mSecEngineException;
		}
	}

	public static boolean isMobileNO(String mobiles) {
		// Matches exactly 11 digits starting with 1, for example "13800000000". A "+" prefix,
		// spaces or a null argument do not pass; null throws.
		Pattern p = Pattern.compile("^1\\d{10}$");
		Matcher m = p.matcher(mobiles);
		System.out.println(m.matches());
		return m.matches();
	}

	/**
	 * Logs in with a key on the device; if the user has no key there, a
	 * verification code is requested (returns 2) or the key is downloaded
	 * (returns 1).
	 */
	public int loginLocalDeviceMultiEx(String userID, String password, String domain, int version) throws SecEngineException {

		try {
			try {
				// Statuses -2002, -93 and -45 fall back to the key-fetch path below. Any other
				// status is thrown.
				mSecurityEngine.LoginLocalDeviceMultiEx(1, userID, password, domain, version);
				int[] leaveDay = { 0 };
				try {
					// Failures here are only printed, and leaveDay is not used afterwards.
					mSecurityEngine.CheckPrivatePeriod("", leaveDay);
				} catch (Exception e) {
					e.printStackTrace();
				}

			} catch (SecurityEngineException e) {
				if (-2002 != (e.getStatus())
						&& -93 != (e.getStatus())
						&& -45 != (e.getStatus())) {
					SecEngineException mSecEngineException = new SecEngineException(e.getStatus());
					Log.e(TAG, "loginDevice", mSecEngineException);
					throw mSecEngineException;
				}
				try {
					// Opens the device without credentials before fetching. Errors are printed and
					// do not stop the fetch.
					mSecurityEngine.LoginLocalDevice(1, "", "");
				} catch (Exception e1) {
					e1.printStackTrace();
				}

				// Mobile ids get a verification code and return 2. Other ids download the key with
				// DownloadMailKeyEx and return 1. Errors from either call are wrapped by the outer
				// catch.
				if (isMobileNO(userID) == true) {
					mSecurityEngine.GetVerifyCode(userID, password);
					return 2;
				} else {
					mSecurityEngine.DownloadMailKeyEx(userID, password, domain, version);
				}

				return 1;

			}
			Log.i(TAG, "loginDevice...");
			return 1;
		} catch (SecurityEngineException e) {
			SecEngineException mSecEngineException = new SecEngineException(e.getStatus());
			Log.e(TAG, "loginDevice", mSecEngineException);
			throw mSecEngineException;
		}
	}

	/**
	 * Logs in to the device.
	 * 
	 * @param userID
	 *            user id
	 * @param password
	 *            password
	 * @return 2 if a verification code was requested, otherwise 1
	 * @throws SecEngineException
	 */

	public int loginLocalDevice(String userID, String password) throws SecEngineException {
		try {

			String[] privKeyArray = null;
			// A null result, meaning no engine, is treated the same as an id that is not on the
			// device.
			privKeyArray = enumUsers();

			boolean deviceHasLoginId = false;

			if (privKeyArray != null) {
				for (int i = 0; i < privKeyArray.length; i++) {
					// Ids from enumUsers are lower case, so userID is lowered to match, and a null
					// userID throws. With no keys the array holds only "", so nothing matches.
					if (privKeyArray[i].equals(userID.toLowerCase())) {

						deviceHasLoginId = true;

						break;
					}
				}
			}

			if (deviceHasLoginId == true) {
				try {
					mSecurityEngine.LoginLocalDeviceMulti(1, userID, password);
					int[] leaveDay = { 0 };
					try {
						mSecurityEngine.CheckPrivatePeriod("", leaveDay);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				catch (SecurityEngineException e) {
					// Same three fallback statuses as loginLocalDeviceMultiEx, but this path uses
					// DownloadMailKey without domain and version.
					if (-2002 != (e.getStatus())
							&& -93 != (e.getStatus())
							&& -45 != (e.getStatus())) {

						SecEngineException mSecEngineException = new SecEngineException(e.getStatus());
						Log.e(TAG, "loginDevice", mSecEngineException);
						throw mSecEngineException;
					}

					try {
						mSecurityEngine.LoginLocalDevice(1, "", "");
					} catch (Exception e1) {
						e1.printStackTrace();
					}

					if (isMobileNO(userID) == true) {

						mSecurityEngine.GetVerifyCode(userID, password);

						return 2;

					} else {

						mSecurityEngine.DownloadMailKey(userID, password);
					}

				}
			}
			else {
				// The id has no key on the device, so the key is fetched without first trying a
				// login.
				try {
					mSecurityEngine.LoginLocalDevice(1, "", "");
				} catch (Exception e) {
					e.printStackTrace();
				}

				// mobile numbers get a verification code; return 2 tells the
				// caller to continue with the code
				if (isMobileNO(userID) == true) {
					mSecurityEngine.GetVerifyCode(userID, password);
					return 2;
				} else {
					mSecurityEngine.DownloadMailKey(userID, password);
				}
			}
			Log.i(TAG, "loginDevice...");
			return 1;
		} catch (SecurityEngineException e) {
			SecEngineException mSecEngineException = new SecEngineException(e.getStatus());
			Log.e(TAG, "loginDevice", mSecEngineException);
			throw mSecEngineException;
		}
	}

	/**
	 * Logs out of the device.
	 * 
	 * @throws SecEngineException
	 */
	public void logoutDevice() throws SecEngineException {
		if (mSecurityEngine != null) {
			try {
				mSecurityEngine.Logout();
				Log.i(TAG, "logoutDevice...");
			} catch (SecurityEngineException e) {
				SecEngineException mSecEngineException = new SecEngineException(e.getStatus());
				Log.e(TAG, "logoutDevice", mSecEngineException);
				throw mSecEngineException;
			}
		}
	}

	/**
	 * Releases the engine.
	 * 
	 * @throws SecEngineException
	 */
	public void freeSecurityEngine() throws SecEngineException {
		// The field is cleared afterwards, so a later initSecurityEngine call initializes again.
		if (mSecurityEngine != null) {
			try {
				mSecurityEngine.exitInstance();
				mSecurityEngine = null;
				Log.i(TAG, "freeSecurityEngine...");
			} catch (SecurityEngineException e) {
				SecEngineException mSecEngineException = new SecEngineException(e.getStatus());
				Log.e(TAG, "freeSecurityEngine", mSecEngineException);
				throw mSecEngineException;
			}
		}
	}

}
