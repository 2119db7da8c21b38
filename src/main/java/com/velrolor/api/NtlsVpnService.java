/*
 * Runs a VpnService that returns a binder only for the system VPN action. When that binder
 * receives the last-call transaction code, it stops the service through onRevoke, then invokes the
 * NtlsForTun singleton's broken callback if one is set.
 */
package com.velrolor.api;

import android.content.Intent;
import android.net.VpnService;
import android.os.Binder;
import android.os.IBinder;
import android.os.Parcel;

import com.velrolor.NtlsForTun;

public class NtlsVpnService  extends VpnService {
    @Override
    public IBinder onBind(Intent intent) {
        // A null intent or any other action gets null, which refuses the bind.
        if (intent != null && VpnService.SERVICE_INTERFACE.equals(intent.getAction())) {
            return new ServiceBinder();
        } else {
            return null;
        }
    }

    @Override
    public void onRevoke() {
        stopSelf();
    }

    private class ServiceBinder extends Binder {
        public NtlsVpnService getService() {
            return NtlsVpnService.this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply,
                                     int flags) {
            // The system revokes the VPN with this transaction code
            if (code == IBinder.LAST_CALL_TRANSACTION) {
                NtlsVpnService.this.onRevoke();
                try {
                    if(NtlsForTun.getInstance().getNtlsBrokenCallBack() != null)
                    {
                        NtlsForTun.getInstance().getNtlsBrokenCallBack().ntlsBrokenCallBack();
                        return true;
                    }
                } catch (SecEngineException e) {
                    e.printStackTrace();
                }
            }
            // Reached for other codes, when no callback is set, or after a SecEngineException is
            // printed.
            return false;
        }
    }
}
