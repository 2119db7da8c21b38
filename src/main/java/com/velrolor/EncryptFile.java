package com.velrolor;

/**
 * Same pattern as EncryptData: a lazily created singleton whose methods forward file names
 * unchanged to the shared SecurityEngine and let SecurityEngineException propagate. No path is
 * checked or opened here.
 */
public class EncryptFile {
    private static volatile EncryptFile encryptFile = null;

    private static SecurityEngine mSecurityEngine = null;

    /**
     * 获取加密文件类的实例
     *
     * @return [参数说明] EncryptFile类的实例
     * @throws SecurityEngineException xml解析异常或引擎初始化异常
     */
    public static EncryptFile getInstance() throws SecurityEngineException {
        // Double-checked creation on the volatile field. The engine is fetched only by the call
        // that creates the instance.
        if (encryptFile == null) {
            synchronized (EncryptFile.class) {
                if (encryptFile == null) {
                    mSecurityEngine = SecurityEngine.getInstance();
                    encryptFile = new EncryptFile();
                }
            }
        }
        return encryptFile;
    }

    /**
     * P7文件加密接口
     *
     * @param recpList       接收方证书链列表
     * @param inputFileName  欲加密的文件
     * @param outputFileName 加密后的文件
     * @throws SecurityEngineException xml解析异常或引擎初始化异常
     */
    public void EncryptP7File(String recpList, String inputFileName, String outputFileName)
            throws SecurityEngineException {
        mSecurityEngine.EncryptP7File(recpList, inputFileName, outputFileName);
    }

    /**
     * P7文件解密接口
     *
     * @param inputFileName  欲解密的文件
     * @param outputFileName 解密后的文件
     * @throws SecurityEngineException xml解析异常或引擎初始化异常
     */
    public void DecryptP7File(String inputFileName, String outputFileName) throws SecurityEngineException {
        mSecurityEngine.DecryptP7File(inputFileName, outputFileName);
    }

    /**
     * P7文件签名接口
     *
     * @param inputFileName  欲签名的文件
     * @param operationFlag  签名标志
     * @param outputFileName 签名后的文件
     * @throws SecurityEngineException xml解析异常或引擎初始化异常
     */
    public void SignFile(String inputFileName, int operationFlag, String outputFileName) throws SecurityEngineException {
        // operationFlag is forwarded unchanged; its values are not interpreted here.
        mSecurityEngine.SignFile(inputFileName, operationFlag, outputFileName);
    }

    /**
     * P7文件验签接口
     *
     * @param signedFileName 被签名文件
     * @param dataFileName   原文数据文件
     * @param outputFileName 结果数据文件
     * @return 证书链信息
     * @throws SecurityEngineException xml解析异常或引擎初始化异常
     */
    public String VerifySignFile(String signedFileName, String dataFileName, String outputFileName)
            throws SecurityEngineException {
        // signedFileName is the signature and dataFileName the original data. Keep that order when
        // calling, as all three are Strings and a swap still compiles.
        return mSecurityEngine.VerifySignFile(signedFileName, dataFileName, outputFileName);
    }

    /**
     * 获取文件的接收者列表
     *
     * @param fileName 文件名
     * @return 接收者列表
     * @throws SecurityEngineException xml解析异常或引擎初始化异常
     */
    public String GetFileRecpList(String fileName) throws SecurityEngineException {
        return mSecurityEngine.GetFileRecpList(fileName);
    }

    /**
     * 加密签名文件
     *
     * @param recpList       接收方证书
     * @param inputFileName  欲加密的文件名
     * @param outputFileName 输出的文件名
     * @throws SecurityEngineException xml解析异常或引擎初始化异常
     */
    public void EncryptSignFile(String recpList, String inputFileName, String outputFileName)
            throws SecurityEngineException {
        mSecurityEngine.EncryptSignFile(recpList, inputFileName, outputFileName);
    }

    /**
     * 解密签名文件
     *
     * @param inputFileName  欲解密的文件名
     * @param outputFileName 输出的文件名
     * @return 签名者证书
     * @throws SecurityEngineException xml解析异常或引擎初始化异常
     */
    public String DecryptVerifyFile(String inputFileName, String outputFileName)
            throws SecurityEngineException {
        return mSecurityEngine.DecryptVerifyFile(inputFileName, outputFileName);
    }

    /**
     * 对文件进行对称加密
     *
     * @param algType        加密算法
     * @param keyBuf         对称密钥
     * @param keyLen         密钥长度
     * @param inputFileName  欲加密的文件
     * @param outputFileName 加密后的文件
     * @throws SecurityEngineException xml解析异常或引擎初始化异常
     */
    public void P7CryptEncryptFile(int algType, byte[] keyBuf, int keyLen, String inputFileName,
                                   String outputFileName) throws SecurityEngineException {
        mSecurityEngine.P7CryptEncryptFile(algType, keyBuf, keyLen, inputFileName, outputFileName);
    }

    /**
     * 对文件进行对称解密
     *
     * @param keyBuf         对称密钥
     * @param keyLen         密钥长度
     * @param inputFileName  欲解密的文件
     * @param outputFileName 解密后的文件
     * @throws SecurityEngineException xml解析异常或引擎初始化异常
     */
    public void P7CryptDecryptFile(byte[] keyBuf, int keyLen, String inputFileName, String outputFileName)
            throws SecurityEngineException {
        // Like P7CryptDecrypt, this takes no algType.
        mSecurityEngine.P7CryptDecryptFile(keyBuf, keyLen, inputFileName, outputFileName);
    }

    /**
     * P7数字签名文件检测
     *
     * @param checkFileName 需检查的文件名
     * @throws SecurityEngineException xml解析异常或引擎初始化异常
     */
    public void P7CheckFile(String checkFileName) throws SecurityEngineException {
        // Returns void, so only a thrown exception can report a failed check.
        mSecurityEngine.P7CheckFile(checkFileName);
    }
}
