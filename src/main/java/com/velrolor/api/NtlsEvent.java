package com.velrolor.api;

import com.velrolor.NtlsForApp;
import com.velrolor.NtlsForP2P;
import com.velrolor.NtlsForTun;

/**
 * This Class is used to Notify App that the NTLS Session has been destroyed.
 * Implement the Callback function ntlsBrokenCallBack ( An Override Method being Called when the Event TRIGGERS).
 * Do the relevant Works when this Event happen.
 *
 * @see NtlsForTun
 * @see NtlsForApp
 *
 */
public class NtlsEvent {
    /**
     *<pre>
     *This Method implements the logic:
     *if the IMP CallBack Function of NtlsForTun ,NtlsForApp or the funtion of NtlsForP2P.setNtlsBrokenCallBack
     *is set by the user , then call Override Method ntlsBrokenCallBack().The user is expected to write the NtlsBrokenCallBack
     *method of each Objects(NtlsForTun,NtlsForApp,NtlsForP2P)
     *</pre>
     * */
    public static void ntlsBroken(long hProxyClient, long hNTLSConnect)
    {
        // One try covers all three callbacks, so a SecEngineException from any call skips the
        // callbacks after it. The exception is only printed and never reaches the native caller.
        try {
            // Callbacks fire in the order Tun, App, P2P, and each one only if it has been set.
            if (NtlsForTun.getInstance().getNtlsBrokenCallBack() != null) {
                NtlsForTun.getInstance().getNtlsBrokenCallBack().ntlsBrokenCallBack();
            }

            if (NtlsForApp.getInstance().getNtlsBrokenCallBack() != null) {
                NtlsForApp.getInstance().getNtlsBrokenCallBack().ntlsBrokenCallBack();
            }

            if (NtlsForP2P.getInstance().getNtlsBrokenCallBack() != null) {
                NtlsForP2P.getInstance().getNtlsBrokenCallBack().ntlsBrokenCallBack();
            }
        } catch (SecEngineException e) {
            e.printStackTrace();
        }
    }
}
