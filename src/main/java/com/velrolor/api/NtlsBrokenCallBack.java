package com.velrolor.api;

/**
 * Told by NtlsEvent (and NtlsVpnService for the tunnel) when an NTLS session is destroyed.
 */
public interface NtlsBrokenCallBack {
	void ntlsBrokenCallBack();
}
