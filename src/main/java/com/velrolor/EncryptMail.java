package com.velrolor;

/**
 * Lazily created singleton forwarding mail operations unchanged to the shared SecurityEngine.
 */
public class EncryptMail {

    private static volatile EncryptMail encryptMail = null;

    private static SecurityEngine mSecurityEngine = null;

    /**
     * 获取加密邮件类的实例
     *
     * @return [参数说明] EncryptMail类的实例
     * @throws SecurityEngineException xml解析异常或引擎初始化异常
     */
    public static EncryptMail getInstance() throws SecurityEngineException {


        if (encryptMail == null) {
            // The lock is UKeyManageInterface.class, not EncryptMail.class. Creation here
            // therefore shares its monitor with any other code synchronizing on that class.
            synchronized (UKeyManageInterface.class){
                if (encryptMail == null) {
                    mSecurityEngine = SecurityEngine.getInstance();
                    encryptMail = new EncryptMail();
                }
            }
        }
        return encryptMail;
    }

    /**
     * 加密签名邮件文件--无附件
     *
     * @param inputFileName  欲加密的文件
     * @param flag           操作标志
     * @param outputFileName 输出的文件
     * @param configPathName 配置路径
     * @throws SecurityEngineException xml解析异常或引擎初始化异常
     */
    public void EncryptSignMailFile(String inputFileName, int flag, String outputFileName,
                                    String configPathName) throws SecurityEngineException {
        mSecurityEngine.EncryptSignMailFile(inputFileName, flag, outputFileName, configPathName);
    }

    /**
     * 解密验签邮件文件--无附件
     *
     * @param inputFileName  欲解密的文件
     * @param outputFileName 输出的文件
     * @return 签名者证书
     * @throws SecurityEngineException xml解析异常或引擎初始化异常
     */
    public String DecryptSignMailFile(String inputFileName, String outputFileName) throws SecurityEngineException {
        return mSecurityEngine.DecryptSignMailFile(inputFileName, outputFileName);
    }

    /**
     * 解密验签邮件文件--有附件
     *
     * @param inputFileName  欲解密的文件
     * @param outputFileName 输出的文件
     * @param status         验证状态
     * @return 签名者证书
     */
    public String DecryptSignMailFileEx(String inputFileName, String outputFileName, int status[]) {
        // Declares no checked exception. The verification state comes back only through the
        // caller-supplied status array.
        return mSecurityEngine.DecryptSignMailFileEx(inputFileName, outputFileName, status);
    }

    /**
     * 加密签名邮件文件--有附件
     *
     * @param sender         发送方
     * @param inputFileName  欲加密的文件
     * @param flag           操作标志
     * @param outputFileName 输出的文件
     * @param configPathName 配置路径
     * @throws SecurityEngineException xml解析异常或引擎初始化异常
     */
    public void EncryptSignMailFileEx(String sender, String inputFileName, int flag,
                                      String outputFileName, String configPathName)
            throws SecurityEngineException {
        // The Ex variant adds sender ahead of the other arguments; otherwise it keeps the order of
        // EncryptSignMailFile.
        mSecurityEngine.EncryptSignMailFileEx(sender, inputFileName,
                flag, outputFileName, configPathName);
    }

}
