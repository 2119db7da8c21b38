package com.velrolor;

/**
 * All methods forward their arguments unchanged to the one shared SecurityEngine and let its
 * SecurityEngineException propagate as is. Nothing here checks lengths, nulls or buffer sizes.
 * Results come back only through return values and the caller-supplied output arrays.
 */
public class EncryptData {

    private static volatile EncryptData encryptData = null;

    /**
     * Static, so every EncryptData shares the engine fetched by the first getInstance call that
     * creates the instance.
     */
    private static SecurityEngine mSecurityEngine = null;

    /**
     * 获取加密数据类的实例
     *
     * @return [参数说明] EncryptData类的实例
     * @throws SecurityEngineException xml解析异常或引擎初始化异常
     */
    public static EncryptData getInstance() throws SecurityEngineException {
        // Double-checked creation: the volatile field lets the unlocked read skip the lock once
        // the instance exists. The second check inside the lock stops two threads from both
        // creating it.
        if (encryptData == null) {
            synchronized (EncryptData.class) {
                if (encryptData == null) {
                    // The engine is fetched only on the call that creates the instance, never
                    // again afterwards, and before the instance is published.
                    mSecurityEngine = SecurityEngine.getInstance();
                    encryptData = new EncryptData();
                }
            }
        }

        return encryptData;
    }

    /**
     * 获取随机数
     *
     * @param randBuf  随机数缓冲区
     * @param randSize 欲获取的随机数的大小
     * @throws SecurityEngineException xml解析异常或引擎初始化异常
     */
    public void SMRand(byte[] randBuf, int randSize) throws SecurityEngineException {
        // Returns nothing, so the random bytes can only reach the caller through randBuf, which
        // must be allocated before the call.
        mSecurityEngine.SMRand(randBuf, randSize);
    }

    /**
     * P7标准加密接口
     *
     * @param recpList   接收方证书链列表
     * @param inputData  欲加密的数据
     * @param inputLen   欲加密的数据的长度
     * @param outputData 加密后的数据
     * @param outputLen  加密后的数据的长度
     * @throws SecurityEngineException xml解析异常或引擎初始化异常
     */
    public void EncryptP7Data(String recpList, byte[] inputData, int inputLen, byte[] outputData, int[] outputLen)
            throws SecurityEngineException {
        // This returns void, so the result and its length can only come back through outputData
        // and outputLen. Both must be allocated by the caller.
        mSecurityEngine.EncryptP7Data(recpList, inputData, inputLen, outputData, outputLen);
    }

    /**
     * P7标准解密接口
     *
     * @param inputData  欲解密的数据
     * @param inputLen   欲解密的数据的长度
     * @param outputData 解密后的数据
     * @param outputLen  解密后的数据的长度
     * @throws SecurityEngineException xml解析异常或引擎初始化异常
     */
    public void DecryptP7Data(byte[] inputData, int inputLen, byte[] outputData, int[] outputLen)
            throws SecurityEngineException {
        mSecurityEngine.DecryptP7Data(inputData, inputLen, outputData, outputLen);
    }

    /**
     * 数字信封加密接口
     *
     * @param recpList   接收方证书链列表
     * @param inputData  欲加密的数据
     * @param inputLen   欲加密的数据的长度
     * @param outputData 加密后的数据
     * @param outputLen  加密后的数据的长度
     * @throws SecurityEngineException xml解析异常或引擎初始化异常
     */
    public void CryptExportData(String recpList, byte[] inputData, int inputLen, byte[] outputData, int[] outputLen)
            throws SecurityEngineException {
        mSecurityEngine.CryptExportData(recpList, inputData, inputLen, outputData, outputLen);
    }

    /**
     * 数字信封解密接口
     *
     * @param inputData  欲解密的数据
     * @param inputLen   欲解密的数据的长度
     * @param outputData 解密后的数据
     * @param outputLen  解密后的数据的长度
     * @throws SecurityEngineException xml解析异常或引擎初始化异常
     */
    public void CryptImportData(byte[] inputData, int inputLen, byte[] outputData, int[] outputLen)
            throws SecurityEngineException {
        mSecurityEngine.CryptImportData(inputData, inputLen, outputData, outputLen);
    }

    /**
     * P7标准签名接口
     *
     * @param inputData     带签数据
     * @param inputLen      带签数据的长度
     * @param operationFlag 签名操作标识数据
     * @param outputData    签名后的数据
     * @param outputLen     签名后的数据的长度
     * @throws SecurityEngineException xml解析异常或引擎初始化异常
     */
    public void SignData(byte[] inputData, int inputLen, int operationFlag, byte[] outputData, int[] outputLen)
            throws SecurityEngineException {
        mSecurityEngine.SignData(inputData, inputLen, operationFlag, outputData, outputLen);
    }

    /**
     * P7标准验签接口
     *
     * @param oriData     原文数据
     * @param oriDataLen  原文数据的长度
     * @param signedData  签名数据
     * @param signedLen   签名数据的长度
     * @param outputData  验签后的数据
     * @param outputLen   验签后的数据的长度
     * @return 证书链信息
     * @throws SecurityEngineException xml解析异常或引擎初始化异常
     */
    public String VerifySignData(byte[] oriData, int oriDataLen, byte[] signedData, int signedLen, byte[] outputData, int[] outputLen)
            throws SecurityEngineException {
        // The certificate chain string is returned exactly as the engine gives it.
        return mSecurityEngine.VerifySignData(oriData, oriDataLen, signedData, signedLen, outputData, outputLen);
    }

    /**
     * 分离签名接口
     *
     * @param inputData  待签数据
     * @param inputLen   待签数据的长度
     * @param outputData 签名后的数据
     * @param outputLen  签名后的数据的长度
     * @throws SecurityEngineException xml解析异常或引擎初始化异常
     */
    public void CryptSignData(byte[] inputData, int inputLen, byte[] outputData, int[] outputLen)
            throws SecurityEngineException {
        mSecurityEngine.CryptSignData(inputData, inputLen, outputData, outputLen);
    }

    /**
     * 分离验签接口
     *
     * @param inputData  原文数据
     * @param inputLen   原文数据的长度
     * @param signerData 签名数据
     * @param signerLen  签名数据的长度
     * @param signer     证书
     * @throws SecurityEngineException xml解析异常或引擎初始化异常
     */
    public void CryptVerifySignData(byte[] inputData, int inputLen, byte[] signerData, int signerLen, String signer)
            throws SecurityEngineException {
        // Nothing here can carry a result back: the method returns void and signer is an immutable
        // String. Only a thrown exception can tell outcomes apart.
        mSecurityEngine.CryptVerifySignData(inputData, inputLen, signerData, signerLen, signer);
    }

    /**
     * 签名加密接口
     *
     * @param recpList   接收方证书链列表
     * @param inputData  带签数据
     * @param inputLen   带签数据的长度
     * @param outputData 签名后的数据
     * @param outputLen  签名后的数据的长度
     * @throws SecurityEngineException xml解析异常或引擎初始化异常
     */
    public void EncryptSignData(String recpList, byte[] inputData, int inputLen, byte[] outputData, int[] outputLen)
            throws SecurityEngineException {
        mSecurityEngine.EncryptSignData(recpList, inputData, inputLen, outputData, outputLen);
    }

    /**
     * 签名解密接口
     *
     * @param inputData  解密数据
     * @param inputLen   解密数据的长度
     * @param outputData 原文
     * @param outputLen  原文的长度
     * @return 证书链信息
     * @throws SecurityEngineException xml解析异常或引擎初始化异常
     */
    public String DecryptVerifyData(byte[] inputData, int inputLen, byte[] outputData, int[] outputLen)
            throws SecurityEngineException {
        return mSecurityEngine.DecryptVerifyData(inputData, inputLen, outputData, outputLen);
    }

    /**
     * 对字节流进行对称加密
     *
     * @param algType   对称算法标识
     * @param keyBuf    对称算法密钥
     * @param keyLen    对称算法密钥的长度
     * @param outBuf    加密后的数据
     * @param outLen    加密后的数据的长度
     * @param inBuf     明文数据
     * @param inLen     明文数据的长度
     * @throws SecurityEngineException xml解析异常或引擎初始化异常
     */
    public void CryptEncrypt(int algType, byte[] keyBuf, int keyLen, byte[] outBuf, int[] outLen, byte[] inBuf, int inLen)
            throws SecurityEngineException {
        // Unlike the P7 calls, the output buffer and its length come before the input buffer and
        // its length. Keep this order when calling, since outBuf and inBuf have the same type and
        // a swap still compiles.
        mSecurityEngine.CryptEncrypt(algType, keyBuf, keyLen, outBuf, outLen, inBuf, inLen);
    }

    /**
     * 对字节流进行对称解密
     *
     * @param algType   对称算法标识
     * @param keyBuf    对称算法密钥
     * @param keyLen    对称算法密钥的长度
     * @param outBuf    解密后的数据
     * @param outLen    解密后的数据的长度
     * @param inBuf     密文数据
     * @param inLen     密文数据的长度
     * @throws SecurityEngineException xml解析异常或引擎初始化异常
     */
    public void CryptDecrypt(int algType, byte[] keyBuf, int keyLen, byte[] outBuf, int[] outLen, byte[] inBuf, int inLen)
            throws SecurityEngineException {
        mSecurityEngine.CryptDecrypt(algType, keyBuf, keyLen, outBuf, outLen, inBuf, inLen);
    }

    /**
     * 对称接口
     *
     * @param algType   对称算法标识
     * @param keyBuf    对称算法密钥
     * @param keyLen    对称算法密钥的长度
     * @param outBuf    加密后的数据
     * @param outLen    加密后的数据的长度
     * @param inBuf     明文数据
     * @param inLen     明文数据的长度
     * @throws SecurityEngineException xml解析异常或引擎初始化异常
     */
    public void P7CryptEncrypt(int algType, byte[] keyBuf, int keyLen, byte[] outBuf, int[] outLen, byte[] inBuf, int inLen)
            throws SecurityEngineException {
        // P7CryptEncrypt takes algType, while P7CryptDecrypt takes none. The decrypt side receives
        // no algorithm identifier from the caller.
        mSecurityEngine.P7CryptEncrypt(algType, keyBuf, keyLen, outBuf, outLen, inBuf, inLen);
    }

    /**
     * 对称解密接口
     *
     * @param keyBuf    对称算法密钥
     * @param keyLen    对称算法密钥的长度
     * @param outBuf    解密后的数据
     * @param outLen    解密后的数据的长度
     * @param inBuf     密文数据
     * @param inLen     密文数据的长度
     * @throws SecurityEngineException xml解析异常或引擎初始化异常
     */
    public void P7CryptDecrypt(byte[] keyBuf, int keyLen, byte[] outBuf, int[] outLen, byte[] inBuf, int inLen)
            throws SecurityEngineException {
        // No algType parameter here, in contrast with CryptDecrypt.
        mSecurityEngine.P7CryptDecrypt(keyBuf, keyLen, outBuf, outLen, inBuf, inLen);
    }

    /**
     * 获取接收者列表
     *
     * @param inputData 解析列表的数据
     * @param inputLen  解析列表的数据的长度
     * @return 解析后的证书链信息
     * @throws SecurityEngineException xml解析异常或引擎初始化异常
     */
    public String GetStringRecpList(byte[] inputData, int inputLen)
            throws SecurityEngineException {
        return mSecurityEngine.GetStringRecpList(inputData, inputLen);
    }

    /**
     * 基于口令的密码服务接口(解密)
     *
     * @param passwd  口令
     * @param pwdLen  口令长度
     * @param salt    随机种子
     * @param saltLen 种子长度
     * @param iter    迭代次数
     * @param algType 算法标识
     * @param iv      向量
     * @param ivLen   向量长度
     * @param outData 明文
     * @param outLen  明文长度
     * @param inData  密文
     * @param inLen   密文长度
     * @throws SecurityEngineException xml解析异常或引擎初始化异常
     */
    public void CryptPBDecrypt(byte[] passwd, int pwdLen, byte[] salt, int saltLen, int iter, int algType,
                               byte[] iv, int ivLen, byte[] outData, int[] outLen, byte[] inData, int inLen) throws SecurityEngineException {

        // The output pair precedes the input pair, as in CryptEncrypt. passwd, salt and iv each
        // travel with their own separate length argument.
        mSecurityEngine.CryptPBDecrypt(passwd, pwdLen, salt, saltLen, iter, algType, iv, ivLen, outData, outLen, inData, inLen);
    }

    /**
     * 基于口令的密码服务接口(加密)
     *
     * @param passwd  口令
     * @param pwdLen  口令长度
     * @param salt    随机种子
     * @param saltLen 种子长度
     * @param iter    迭代次数
     * @param algType 算法标识
     * @param iv      向量
     * @param ivLen   向量长度
     * @param outData 密文
     * @param outLen  密文长度
     * @param inData  明文
     * @param inLen   明文长度
     * @throws SecurityEngineException xml解析异常或引擎初始化异常
     */
    public void CryptPBEncrypt(byte[] passwd, int pwdLen, byte[] salt, int saltLen, int iter, int algType, byte[] iv, int ivLen,
                               byte[] outData, int[] outLen, byte[] inData, int inLen) throws SecurityEngineException {

        // Same argument order as CryptPBDecrypt. Only the roles of outData and inData swap between
        // plaintext and ciphertext.
        mSecurityEngine.CryptPBEncrypt(passwd, pwdLen, salt, saltLen, iter, algType, iv, ivLen, outData, outLen, inData, inLen);
    }

}
