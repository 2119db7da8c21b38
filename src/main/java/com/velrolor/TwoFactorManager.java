/*
 * Gives callers one shared object whose methods forward member-status, two-factor, key-protection,
 * password-reset and key-download requests straight to the SecurityEngine instance. getInstance
 * must be called first: it fetches the engine and creates the manager in one locked step, and
 * every method then reads that static engine. SecurityEngineException from the engine reaches the
 * caller unwrapped, and results come back as return values or through caller-supplied int arrays.
 */
package com.velrolor;

public class TwoFactorManager {

	/**
	 * Assigned only inside getInstance, just before the manager is created, so it is set whenever
	 * a TwoFactorManager exists.
	 */
	private static SecurityEngine mSecurityEngine;

	/**
	 * Volatile so a thread that sees a non-null value in the unlocked check also sees the object
	 * fully built.
	 */
	private static volatile TwoFactorManager twoFactorManager = null;

	public static TwoFactorManager getInstance() throws SecurityEngineException {

		if (twoFactorManager == null) {

			synchronized (UKeyManageInterface.class) {

				// Second check under the lock stops two threads that both passed the first check
				// from each creating a manager.
				if (twoFactorManager == null) {

					// If SecurityEngine.getInstance throws, no manager is stored and the next call
					// tries again.
					mSecurityEngine = SecurityEngine.getInstance();
					twoFactorManager = new TwoFactorManager();
				}
			}
		}
		return twoFactorManager;
	}

	/**
	 * The three int arrays are handed over as-is, so anything the engine writes into them is
	 * visible to the caller afterwards.
	 */
	public void GetMemberStatusEx(String memberID, String memberPassword, int[] memberStatus, int[] keyProtectLevel, int[] keyDownloadLevel) throws SecurityEngineException {
		mSecurityEngine.GetMemberStatusEx(memberID, memberPassword, memberStatus, keyProtectLevel, keyDownloadLevel);
	}

	public String GetMemberFactor(String memberID, String memberPassword) throws SecurityEngineException {
		return mSecurityEngine.GetMemberFactor(memberID, memberPassword);
	}

	public void StartTwoFactorAuth(String memberID, String memberPassword, int opType, int factorType, String factorString, String extractInfo) throws SecurityEngineException {
		mSecurityEngine.StartTwoFactorAuth(memberID, memberPassword, opType,factorType,factorString,extractInfo);
	}

	public String SetKeyProtection(String memberID, String memberPassword, int opType, int factorType, String factorString, String factorCode) throws SecurityEngineException {
		return mSecurityEngine.SetKeyProtection(memberID, memberPassword, opType, factorType, factorString, factorCode);
	}

	public void ChangeMemberPwd(String memberID, String oldPassword, String newPassword, int factorType, String factorString, String factorCode) throws SecurityEngineException {
		mSecurityEngine.ChangeMemberPwd(memberID, oldPassword, newPassword, factorType, factorString, factorCode);
	}

	public void ResetPasswordByProtection(String userID, String question, String answer, String password) throws SecurityEngineException {
		mSecurityEngine.ResetPasswordByProtection(userID, question, answer, password);
	}

	/**
	 * As with the other array parameters, the caller reads the result from level after the call.
	 */
	public void ForgetPassword(String memberID, String extractInfo, int[] level) throws SecurityEngineException {
		mSecurityEngine.ForgetPassword(memberID, extractInfo, level);
	}

	public void ResetMemberPwdByAuthCode(String memberID, String newPassword, int factorType, String factorString, String factorCode) throws SecurityEngineException {
		mSecurityEngine.ResetMemberPwdByAuthCode(memberID, newPassword, factorType, factorString, factorCode);
	}

	/**
	 * Carries two factor type, string and code sets, where ResetMemberPwdByAuthCode carries one.
	 */
	public void ResetMemberPwdByAuthCodeEx(String memberID, String newPassword, int factorType1, String factorString1, String factorCode1, int factorType2, String factorString2, String factorCode2) throws SecurityEngineException {
		mSecurityEngine.ResetMemberPwdByAuthCodeEx(memberID, newPassword, factorType1, factorString1, factorCode1, factorType2, factorString2, factorCode2);
	}

	public void DownloadPrivateKey(String memberID, String memberPassword, String domain, int version, int factorType, String factorString, String factorCode) throws SecurityEngineException {
		mSecurityEngine.DownloadPrivateKey(memberID, memberPassword, domain, version, factorType, factorString, factorCode);
	}

	public void SetPasswordProtection(String userID, String password, String question, String answer) throws SecurityEngineException {
		mSecurityEngine.SetPasswordProtection(userID, password, question, answer);
	}
}
