/*
 * Exposes the NTLS connection features of NTLSInterface as a lazily created single instance. Its
 * methods forward to the superclass with unchanged arguments, except connectNTLSServerWithSRP5,
 * which reorders them.
 */
package com.velrolor;

import com.velrolor.api.NtlsBrokenCallBack;
import com.velrolor.api.SecEngineException;

/**
 * 第三方应用链接的NTLS
 */
public class NtlsForApp extends NTLSInterface {

    private static volatile NtlsForApp ntlsForApp = null;

    /**
     * 获取第三方应用调用的链接NTLS类的实例
     *
     * @return [参数说明] NtlsForApp类的实例
     * @throws SecEngineException xml解析异常或引擎初始化异常
     */
    public static NtlsForApp getInstance() throws SecEngineException {
        if (ntlsForApp == null) {
            synchronized (NTLSInterface.class) {
                if (ntlsForApp == null) {
                    // Calls the parent's getInstance for its side effects and discards the result
                    // before creating this subclass instance, under the same class lock.
                    NTLSInterface.getInstance();
                    ntlsForApp = new NtlsForApp();

                }
            }
        }
        return ntlsForApp;
    }

    @Override
    public void setNtlsBrokenCallBack(NtlsBrokenCallBack mNtlsBrokenCallBack) {
        super.setNtlsBrokenCallBack(mNtlsBrokenCallBack);
    }

    @Override
    public int getM_HttpProxyPort() throws SecEngineException {
        return super.getM_HttpProxyPort();
    }

    @Override
    public int getM_SocksProxyPort() throws SecEngineException {
        return super.getM_SocksProxyPort();
    }

    public void connectNTLSServerEx(String serverIP, int serverPort, String userId,
                                    int attribtype, boolean bMostSuite, String cser, int timeOut)
            throws SecEngineException {
        super.ConnectNTLSServerEx(serverIP, serverPort, userId, attribtype, bMostSuite, cser, timeOut);
    }

    public int getPolicyFromServer(String vpnSrvUrl, int vpnSrvPort) {
        return super.GetPolicyFromServer(vpnSrvUrl, vpnSrvPort);
    }

    public int getNTLSServerPortWithApp(String appId) {
        return super.GetNTLSServerPortWithApp(appId);
    }

    public void connectNTLSServerWithSRP5(String host, int port, String userId,
                                          String pwd, int attribtype, boolean bMostSuite, int timeout)
            throws SecEngineException {
        // Parameter order differs from the superclass call: the public signature takes host and
        // port first, while ConnectNTLSServerWithSRP5 receives userId and pwd before host and
        // port.
        super.ConnectNTLSServerWithSRP5(userId, pwd, host, port, attribtype, bMostSuite, timeout);
    }

    @Override
    public void disConnectNtlsServer() throws SecEngineException {
        super.disConnectNtlsServer();
    }
}
