/*
 * Manages the process-wide security engine: it loads the error table, initialises the engine under
 * a lock, optionally starts its proxy and records the proxy ports, and later frees it. Instance
 * methods forward to the engine held in the static mSecurityEngine and rethrow each
 * SecurityEngineException as a SecEngineException with the same status. The static
 * global-attribute and debug-mode methods call SecurityEngine directly. Callers must run
 * initSecurityEngine before any instance method, and after freeSecurityEngine until the next
 * initialisation; otherwise mSecurityEngine is null and the call throws NullPointerException.
 */
package com.velrolor;

import android.content.Context;
import android.util.Log;

import com.velrolor.api.SecEngineException;

import java.io.IOException;

public class GlobalSecurityEngine {

    private static volatile GlobalSecurityEngine globalSecurityEngine = null;

    private static SecurityEngine mSecurityEngine = null;

    public static String TAG = "SecurityEngine_Method";

    /**
     * Http服务端口
     */
    public static int m_HttpProxyPort = 0;

    /**
     * Soket服务端口
     */
    public static int m_SocksProxyPort = 0;
    /**
     * 远程调用异常
     */
    public final int ERROR_REMOTE_EXCEPTION = -101;

    /**
     * 功能完成正常返回
     */
    public final int RET_SUCCESS = 1;

    /**
     * 获取全局安全引擎类的实例
     *
     * @return [参数说明] GlobalSecurityEngine类的实例
     */
    public static GlobalSecurityEngine getInstance() {
        // Lazily creates the single wrapper under a class lock; creating it does not touch the
        // engine, which is only set up by initSecurityEngine.
        if (globalSecurityEngine == null) {
            synchronized (EncryptSMS.class) {
                if (globalSecurityEngine == null) {
                    globalSecurityEngine = new GlobalSecurityEngine();
                }
            }
        }
        return globalSecurityEngine;
    }

    /**
     * 初始化安全引擎并初始化代理
     *
     * @param context 当前上下文
     * @throws SecEngineException xml解析异常或引擎初始化异常
     */
    public void initSecurityEngine(Context context) throws SecEngineException {
        // Defaults to initialising the proxy as well.
        initSecurityEngine(context, true);
    }

    /**
     * 初始化安全引擎
     *
     * @param context  当前上下文
     * @param initProxy 是否初始化代理
     * @throws SecEngineException xml解析异常或引擎初始化异常
     */
    public void initSecurityEngine(Context context, boolean initProxy)
            throws SecEngineException {
        // Only the first successful call, or the first after a free, initialises. Later calls
        // return at once whatever initProxy they pass, so the proxy choice of that call sticks.
        if (mSecurityEngine == null) {
            // The null check is repeated inside the lock so that two threads racing past the outer
            // check initialise the engine only once.
            synchronized (SecurityEngineParent.class) {
                if (mSecurityEngine == null) {
                    try {
                        // Loads the error-message table from the app asset "ErrorMsg.xml"; if the
                        // asset can't be opened the IOException is only printed and initialisation
                        // carries on.
                        SecurityEngineExceptionData.getInstance().init(
                                context.getAssets().open("ErrorMsg.xml"));
                    } catch (IOException e1) {
                        e1.printStackTrace();
                    }
                    // The key path is the parent of the app's files directory: everything after
                    // the last "/" is dropped, so "/data/data/app/files" becomes "/data/data/app".
                    String setKeyPath = context.getApplicationContext()
                            .getFilesDir().getAbsolutePath();
                    if (null != setKeyPath) {
                        setKeyPath = setKeyPath.substring(0,
                                setKeyPath.lastIndexOf("/"));
                    }
                    try {

                        // WITHNTLS is set before SecurityEngine.Init runs; this method only ever
                        // sets it to true, never back to false.
                        if (initProxy) {
                            SecurityEngine.WITHNTLS = true;//是否支持ntls
                        }

                        SecurityEngine.Init(setKeyPath);
                        // The field is assigned right after Init succeeds. A failure inside Init
                        // leaves it null, so the next call retries. A failure in the proxy steps
                        // below leaves it set, so later calls skip initialisation.
                        mSecurityEngine = SecurityEngine.getInstance();

                        if (initProxy) {
                            // The proxy is started first, then its handle is read from engine
                            // attribute 16 into the engine, and the HTTP and SOCKS ports from
                            // attributes 17 and 18 into the static fields. When initProxy is
                            // false, the ports keep whatever value they already held, initially 0.
                            mSecurityEngine.ProxyInit();//初始化NTLS

                            mSecurityEngine.m_proxyHandle = mSecurityEngine.GetEngineIntegerAttribute(16);
                            m_HttpProxyPort = mSecurityEngine.GetEngineIntegerAttribute(17);
                            m_SocksProxyPort = mSecurityEngine.GetEngineIntegerAttribute(18);
                        }

                        Log.i(TAG, "initSecurityEngine...");
                    } catch (SecurityEngineException e) {
                        // Translates the engine exception into the public API type, keeping its
                        // status code, logs it and rethrows; no partial state is rolled back.
                        SecEngineException mSecEngineException = new SecEngineException(
                                e.getStatus());
                        Log.e(TAG, "initSecurityEngine", mSecEngineException);
                        throw mSecEngineException;
                    }
                }
            }
        }
    }

    /**
     * 设置IBC服务器的地址
     *
     * @param ibcServerAddr IBC服务器的地址
     * @return 1：成功；
     * @throws SecEngineException xml解析异常或引擎初始化异常
     */
    public int setIBCServer(String ibcServerAddr) throws SecEngineException {
        // The return value is always RET_SUCCESS; a failure is reported only by the thrown
        // exception.
        int iRet = RET_SUCCESS;
        try {
            mSecurityEngine.SetIBCServer(ibcServerAddr);
            Log.i(TAG, "setIBCServer...");
        } catch (SecurityEngineException e) {
            SecEngineException mSecEngineException = new SecEngineException(e.getStatus());
            Log.e(TAG, "setIBCServer", mSecEngineException);
            throw mSecEngineException;
        }
        return iRet;
    }

    /**
     * 安全环境关闭，内存释放接口
     *
     */
    public void freeSecurityEngine() throws SecEngineException {
        // A no-op if the engine was never initialised. mSecurityEngine is cleared afterwards, so a
        // later initSecurityEngine initialises again.
        if (mSecurityEngine != null) {
            try {
                // The field is cleared only after exitInstance returns normally; if it throws, the
                // field stays set and freeSecurityEngine can be called again.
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

    /**
     * 配置安全引擎属性值为String类型的服务函数
     *
     * @param iAttribute   属性的编号（整型）
     * @param sAttribValue 属性的值
     * @throws SecEngineException
     */
    public void SetEngineStringAttribute(int iAttribute, String sAttribValue) throws SecEngineException {
        // Forwards identically to setEngineStringAttribute below; the two differ only in the tag
        // they log on failure.
        try {
            mSecurityEngine.SetEngineStringAttribute(iAttribute, sAttribValue);
        } catch (SecurityEngineException e) {
            SecEngineException mSecEngineException = new SecEngineException(e.getStatus());
            Log.e(TAG, "SetEngineStringAttribute", mSecEngineException);
            throw mSecEngineException;
        }
    }

    /**
     * 安全引擎的退出接口
     *
     * @throws SecurityEngineException xml解析异常或引擎初始化异常
     */
    public void exitInstance() throws SecurityEngineException {
        // Unlike freeSecurityEngine, this leaves mSecurityEngine set, so a later
        // initSecurityEngine will not reinitialise. Any SecurityEngineException propagates without
        // translation.
        mSecurityEngine.exitInstance();
    }

    /**
     * 获取安全引擎属性值为Integer类型的服务函数
     *
     * @param iAttribute 属性的编号
     * @return 整型类型的属性值
     * @throws SecEngineException 获取失败
     */
    public int getEngineIntegerAttribute(int iAttribute) throws SecEngineException {
        try {
            return mSecurityEngine.GetEngineIntegerAttribute(iAttribute);

        } catch (SecurityEngineException e) {
            SecEngineException mSecEngineException = new SecEngineException(e.getStatus());
            Log.e(TAG, "getEngineIntegerAttribute", mSecEngineException);
            throw mSecEngineException;
        }
    }

    /**
     * 获取安全引擎属性值为String类型的服务函数
     *
     * @param iAttribute 属性的编号
     * @return 字符串类型的属性值
     * @throws SecEngineException 获取失败
     */
    public String getEngineStringAttribute(int iAttribute) throws SecEngineException {
        try {
            return mSecurityEngine.GetEngineStringAttribute(iAttribute);
        } catch (SecurityEngineException e) {
            SecEngineException mSecEngineException = new SecEngineException(e.getStatus());
            Log.e(TAG, "getEngineStringAttribute", mSecEngineException);
            throw mSecEngineException;
        }
    }

    /**
     * 配置环境数据为Integer类型的服务函数
     *
     * @param iAttribute   属性的编号
     * @param lAttribValue 属性的值
     * @throws SecurityEngineException
     */
    public static void setGlobalIntegerAttribute(int iAttribute, int lAttribValue) throws SecurityEngineException {
        // This static method calls SecurityEngine directly rather than through mSecurityEngine,
        // and lets SecurityEngineException propagate unwrapped.
        SecurityEngine.SetGlobalIntegerAttribute(iAttribute, lAttribValue);
    }

    /**
     * 配置环境数据值为String类型的服务函数
     *
     * @param iAttribute   属性的编号
     * @param sAttribValue 属性的值
     * @throws SecurityEngineException
     */
    public static void setGlobalStringAttribute(int iAttribute, String sAttribValue) throws SecurityEngineException {
        SecurityEngine.SetGlobalStringAttribute(iAttribute, sAttribValue);
    }

    /**
     * 配置安全引擎属性值为Integer类型的服务函数
     *
     * @param iAttribute   属性的编号
     * @param lAttribValue 属性的值
     * @throws SecEngineException
     */
    public void setEngineIntegerAttribute(int iAttribute, int lAttribValue) throws SecEngineException {
        try {
            // Returns nothing; the engine's failure status travels only in the rethrown
            // SecEngineException.
            mSecurityEngine.SetEngineIntegerAttribute(iAttribute, lAttribValue);
        } catch (SecurityEngineException e) {
            SecEngineException mSecEngineException = new SecEngineException(e.getStatus());
            Log.e(TAG, "setEngineIntegerAttribute", mSecEngineException);
            throw mSecEngineException;
        }
    }

    /**
     * 配置安全引擎属性值为String类型的服务函数
     *
     * @param iAttribute   属性的编号
     * @param sAttribValue 属性的值
     * @throws SecEngineException
     */
    public void setEngineStringAttribute(int iAttribute, String sAttribValue) throws SecEngineException {
        try {
            mSecurityEngine.SetEngineStringAttribute(iAttribute, sAttribValue);
        } catch (SecurityEngineException e) {
            SecEngineException mSecEngineException = new SecEngineException(e.getStatus());
            Log.e(TAG, "setEngineStringAttribute", mSecEngineException);
            throw mSecEngineException;
        }
    }

    /**
     * 设置调试日志
     *
     * @param debugMode  日志模式
     * @param debugLevel 日志级别
     * @param debugFile  日志文件
     * @throws SecEngineException xml解析异常或引擎初始化异常
     */
    public static void setDebugMode(int debugMode, int debugLevel, String debugFile) throws SecEngineException {
        try {
            // Logs a failure at info level rather than error level, then rethrows it with the same
            // status.
            SecurityEngine.SetDebugMode(debugMode, debugLevel, debugFile);
            Log.i(TAG, "SetDebugMode...");
        } catch (SecurityEngineException e) {
            Log.i(TAG, "SetDebugMode", e);
            throw new SecEngineException(e.getStatus());
        }
    }

}
