/*
 * A Tun-mode facade over NTLSInterface. getInstance makes sure the base NTLSInterface is
 * initialised before this singleton is created. Most methods pass their calls straight to the
 * inherited ones. The class adds text views of the current router list and IP, and one argument
 * reordering for the SRP5 connect call.
 */
package com.velrolor;

import android.content.Context;

import com.velrolor.api.NtlsBrokenCallBack;
import com.velrolor.api.SecEngineException;

import java.util.ArrayList;

/**
 * NTLS类Tun模式主要操作
 */
public class NtlsForTun extends NTLSInterface {

    /**
     * Volatile for the double-checked locking in getInstance.
     */
    private static volatile NtlsForTun ntlsForTun = null;

    /**
     * 初始化对象，获取实例
     *
     * @throws SecEngineException
     */
    public static NtlsForTun getInstance() throws SecEngineException {
        if (ntlsForTun == null) {
            // Locks the same monitor as NtlsForP2P.getInstance, so the two singletons are never
            // created at the same time.
            synchronized (NTLSInterface.class) {
                if (ntlsForTun == null) {
                    // Called for its setup only; the result is discarded. If it throws, ntlsForTun
                    // stays null and a later call retries.
                    NTLSInterface.getInstance();
                    ntlsForTun = new NtlsForTun();
                }
            }
        }
        return ntlsForTun;
    }

    /**
     * 设置断链监听对象
     *
     * @param mNtlsBrokenCallBack
     */
    @Override
    public void setNtlsBrokenCallBack(NtlsBrokenCallBack mNtlsBrokenCallBack) {
        // Like the other overrides here, this only calls super, so the behaviour is the same as
        // the base class.
        super.setNtlsBrokenCallBack(mNtlsBrokenCallBack);
    }

    public String getCurrentRouterString() {
        StringBuffer stringBuffer = new StringBuffer();
        // Fetches the router list again on each pass and appends "(ip) " per entry. For example,
        // entries a and b give "(a) (b) ", and an empty list gives "".
        for (int i = 0; i < super.getCurrentRouterArray().size(); i++) {
            stringBuffer.append("(" + super.getCurrentRouterArray().get(i).getIp()
                    + ") ");
        }
        return stringBuffer.toString();
    }

    public String getCurrentIpString() {
        // ipString is inherited state filled in by NTLSInterface.
        return ipString;
    }


    /**
     * 与服务器建立ntls链接
     *
     * @param context
     * @param serverIP         服务器IP
     * @param serverPort       服务器端口
     * @param userName         用户名
     * @param passWord         密码
     * @param cipherAlg        加密套件
     * @param compressed       是否压缩
     * @throws SecEngineException
     */
    public void connectNTLSServerWithSRP5(Context context, String serverIP,
                                          int serverPort, String userName, String passWord,
                                          int cipherAlg, boolean compressed) throws SecEngineException {
        // The base method takes the credentials before the server address and port, so the
        // arguments are reordered here.
        super.ConnectNTLSServerWithSRP5Ex(context, userName, passWord,
                serverIP, serverPort, cipherAlg, compressed);
    }

    /**
     * 创建虚拟网卡及虚拟网络
     *
     * @param context
     * @param connectIp
     * @param connectPort
     * @throws SecEngineException
     */
    @Override
    public void createNtlsByTun(Context context, String connectIp,
                                int connectPort) throws SecEngineException {
        super.createNtlsByTun(context, connectIp, connectPort);
    }

    /**
     * 将应用添加到NTLS
     *
     * @param appList 应用的包名
     */
    @Override
    public void AddAppToNtls(Context context, ArrayList<String> appList) {
        super.AddAppToNtls(context, appList);
    }

    /**
     * 获取NTLS连接数量
     */
    public int GetNTLSConnectedCount() {
        // Fixes the base method's argument to 0.
        return super.GetNTLSConnectedCount(0);
    }


    /**
     * 上报设备ID
     *
     * @param pDevId
     * @param iIdlen
     */
    @Override
    public int reportDeviceId(String pDevId, int iIdlen) {
        return super.reportDeviceId(pDevId, iIdlen);
    }

    /**
     * 添加路由条目
     *
     * @param policy
     */
    @Override
    public int addRoutePolicy(String policy) {
        return super.addRoutePolicy(policy);
    }

    /**
     * 删除路由条目
     *
     * @param policy
     */
    @Override
    public int delRoutePolicy(String policy) {
        return super.delRoutePolicy(policy);
    }

    /**
     * 获取服务端路由
     */
    @Override
    protected String getServerRoute() {
        return super.getServerRoute();
    }

    @Override
    public void disConnectNtlsServer() throws SecEngineException {
        super.disConnectNtlsServer();
    }

}
