/*
 * Wraps a shared SecurityEngine for peer-to-peer tunnels. getInstance creates one instance lazily,
 * after the engine is obtained. checkNatType first points the engine at a binder server, using the
 * custom address and port if an address was set and the defaults otherwise, and then runs the NAT
 * probe. createTunnel stores the engine's handle in m_LastConnection, and closeTunnel later closes
 * that same handle. Engine exceptions are rethrown as SecEngineException carrying the engine's
 * status.
 */
package com.velrolor;

import android.util.Log;

import com.velrolor.api.NtlsBrokenCallBack;
import com.velrolor.api.SecEngineException;

import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.UnknownHostException;

public class NtlsForP2P {

    private static String TAG = "NtlsForSmart_Method";
    /**
     * Volatile so that a thread passing the unlocked null check sees a fully constructed instance.
     */
    private static volatile NtlsForP2P ntlsForP2P = null;
    /**
     * Assigned in getInstance before the instance exists, so every instance method can use it.
     */
    private static SecurityEngine mSecurityEngine = null;
    /**
     * Used together with defaultBinderPort only when no custom binder address has been set.
     */
    private static String defaultBinderAddress = "203.0.113.10";
    private static int defaultBinderPort = 23;
    /**
     * Decides the branch in checkNatType; while it is null, the default address and port are sent.
     */
    private String newBinderAddress;
    private int newBinderPort;
    /**
     * Handle of the most recent createTunnel call; closeTunnel acts only on this one value.
     */
    private long m_LastConnection;
    private NtlsBrokenCallBack mNtlsBrokenCallBack;

    /**
     * 初始化对象，获取实例
     *
     * @throws SecEngineException
     */
    public static NtlsForP2P getInstance() throws SecEngineException {
        // The outer check skips locking once the instance exists; the inner check stops two racing
        // threads from both creating one.
        if (ntlsForP2P == null) {
            synchronized (NTLSInterface.class) {
                if (ntlsForP2P == null) {
                    try {
                        // If the engine cannot be obtained, nothing is stored, so a later call
                        // tries again.
                        mSecurityEngine = SecurityEngine.getInstance();
                    } catch (SecurityEngineException e) {
                        throw new SecEngineException(-3007);
                    }
                    ntlsForP2P = new NtlsForP2P();
                }
            }
        }
        return ntlsForP2P;
    }

    /**
     * 设置自定义绑定服务器端口
     *
     * @param newBinderPort
     */
    public void setBinderPort(int newBinderPort) {
        // Read only when a custom address is also set; an address without a port sends port 0.
        this.newBinderPort = newBinderPort;
    }

    /**
     * 设置自定义绑定服务器地址
     *
     * @param newBinderAddress
     */
    public void setBinderAddress(String newBinderAddress) {
        this.newBinderAddress = newBinderAddress;
    }

    /**
     * 获取最后一次链接
     */
    public long getLastConnection() {
        return m_LastConnection;
    }

    /**
     * 设置断链监听对象
     *
     * @param mNtlsBrokenCallBack
     */
    public void setNtlsBrokenCallBack(NtlsBrokenCallBack mNtlsBrokenCallBack) {
        this.mNtlsBrokenCallBack = mNtlsBrokenCallBack;
    }

    /**
     * 获取断链监听对象
     */
    public NtlsBrokenCallBack getNtlsBrokenCallBack() {
        return mNtlsBrokenCallBack;
    }

    /**
     * 检测网络类型，不支持点对点的网络类型抛出异常
     *
     * @throws SecEngineException
     */
    public int checkNatType() throws SecEngineException {
        // The binder attributes are set before the probe runs, because the probe uses them.
        try {
            // 13: 绑定服务器地址, 14: 绑定服务器端口
            if (newBinderAddress != null) {
                mSecurityEngine.SetEngineStringAttribute(
                        13,
                        getHostByName(newBinderAddress));
                mSecurityEngine.SetEngineIntegerAttribute(
                        14, newBinderPort);
            } else {
                mSecurityEngine.SetEngineStringAttribute(
                        13,
                        getHostByName(defaultBinderAddress));
                mSecurityEngine.SetEngineIntegerAttribute(
                        14, defaultBinderPort);
            }
        } catch (UnknownHostException e) {

            e.getStackTrace();
            // A name that cannot be resolved becomes one fixed error code, not the engine status.
            SecEngineException mSecEngineException = new SecEngineException(
                    -5505);
            Log.e(TAG, "checkNatType", mSecEngineException);
            throw mSecEngineException;
        } catch (SecurityEngineException e) {
            e.getStackTrace();
            SecEngineException mSecEngineException = new SecEngineException(
                    e.getStatus());
            Log.e(TAG, "checkNatType", mSecEngineException);
            throw mSecEngineException;
        }
        try {
            // Only the six listed codes are thrown; any other value, negative or not, is returned.
            // For example, -4503 throws SecEngineException(-4503), while 2 returns 2.
            int point = mSecurityEngine.CheckProbeNatType();
            Log.d(TAG, "checkNatType point is [" + point + "]");
            if ((point == -4501)
                    || (point == -4502)
                    || (point == -4503)
                    || (point == -4504)
                    || (point == -4505)
                    || (point == -4506)) {
                throw new SecEngineException(point);
            }

            return point;
        } catch (SecurityEngineException e) {
            SecEngineException mSecEngineException =
                    new SecEngineException(e.getStatus());
            Log.e(TAG, "checkNatType...", e);
            throw mSecEngineException;
        }
    }

    /**
     * 根据设备id创建点对点传输通道
     *
     * @param friendId
     * @throws SecEngineException
     */
    public void createTunnel(String friendId) throws SecEngineException {
        try {
            // The value is stored before the check, so a failure code stays in m_LastConnection.
            m_LastConnection = mSecurityEngine.CreateTunnel(friendId);
            // Only values strictly between -30000 and 0 count as failure. For example, -1 throws
            // -3002, while -30000, 0 and positive values are kept as the handle.
            if ((m_LastConnection < 0L)
                    && (m_LastConnection > -30000L)) {
                SecEngineException mSecEngineException =
                        new SecEngineException(-3002);
                Log.e(TAG, "createTunnel", mSecEngineException);
                throw mSecEngineException;
            }
        } catch (SecurityEngineException e) {
            SecEngineException mSecEngineException =
                    new SecEngineException(e.getStatus());
            Log.e(TAG, "createTunnel", mSecEngineException);
            throw mSecEngineException;
        }
        Log.d(TAG, "createTunnel handle is [" + m_LastConnection + "]");
    }

    /**
     * 关闭当前链接
     *
     * @throws SecEngineException
     */
    public void closeTunnel() throws SecEngineException {
        try {
            // Passes the stored handle as is; before any createTunnel call, it is 0.
            mSecurityEngine.CloseTunnel(m_LastConnection);
            Log.d(TAG, "closeTunnel...");
        } catch (SecurityEngineException e) {
            SecEngineException mSecEngineException =
                    new SecEngineException(e.getStatus());
            Log.e(TAG, "closeTunnel", mSecEngineException);
            throw mSecEngineException;
        }
    }

    /**
     * 得到朋友列表
     *
     * @param checkType
     * @throws SecEngineException
     */
    public String findFriendList(int checkType) throws SecEngineException {
        String friendStringList = null;
        // outLen is in/out: it carries the buffer capacity in and the number of bytes written out.
        byte[] outBuf = new byte[65535];
        int[] outLen = new int[1];
        outLen[0] = outBuf.length;

        try {
            // checkType 0 sends mode 1, 1 sends mode 2, and any other value sends mode 3.
            if (checkType == 0) {
                mSecurityEngine.FindFriendListEx2(1, "",
                        outBuf, outLen);
            } else if (checkType == 1) {
                mSecurityEngine.FindFriendListEx2(2,
                        "", outBuf, outLen);
            } else {
                mSecurityEngine.FindFriendListEx2(
                        3, "", outBuf, outLen);
            }
        } catch (SecurityEngineException e) {
            throw new SecEngineException(e.getStatus());
        }
        try {
            // Only the first outLen[0] bytes are decoded, which leaves out the unused end of the
            // buffer.
            friendStringList = new String(outBuf, 0, outLen[0], "UTF8");
        } catch (UnsupportedEncodingException e) {
            try {
                friendStringList = new String(outBuf, "gb2312");
            } catch (UnsupportedEncodingException ex) {
                ex.getStackTrace();
            }
        }
        // Returns null if neither decoding succeeds.
        return friendStringList;
    }

    /**
     * Accepts a host name or an IP literal and returns the address text; UnknownHostException goes
     * to the caller.
     */
    private String getHostByName(String ip) throws UnknownHostException {
        return InetAddress.getByName(ip).getHostAddress();
    }
}
