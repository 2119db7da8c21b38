/*
 * Runs mail through the SecurityEngine and EncryptMail library by way of temporary files, and
 * derives a key-store password from device traits, a gesture code and a random string. Both mail
 * methods write the message to old.eml under the given directory, let the library write new.eml,
 * parse it back, report through the Handler and delete both files. Decryption runs on its own
 * thread; encryption runs on the caller's. The password helpers hash a device material string into
 * a device id and two protection keys. A 32-character random string is encrypted under one key and
 * kept as hex ciphertext, and a hash of the gesture code, that string and the other key becomes
 * the engine password. The static RandomPass caches the random string once checkFinger recovers
 * it, and changePass reuses it, so initRandomPass must run before changePass.
 */
package com.gd.ca.mail.crypt;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.fsck.k9.Preferences;
import com.fsck.k9.mail.Flag;
import com.fsck.k9.mail.MessagingException;
import com.fsck.k9.mail.internet.MimeMessage;
import com.gd.ca.mail.activity.key.InternalCipher;
import com.gd.ca.mail.activity.key.InternalHash;
import com.velrolor.EncryptMail;
import com.velrolor.SecurityEngine;
import com.velrolor.SecurityEngineException;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.SecureRandom;
import java.util.Iterator;
import java.util.Random;
import java.util.Set;

public class CryptUtils {
    /**
     * Holds the random string that checkFinger recovers from a stored ciphertext. It stays null
     * until a decrypt succeeds, and changePass uses it instead of a fresh string.
     */
    public static String RandomPass = null;

    /**
     * 解密邮件
     *
     */
    public static void DoDecryptEmail(final String path, final MimeMessage oldMessage, final Handler handler) {
        // The work runs on a new thread, so the result reaches the caller only through the
        // handler. Success sends what 6 with the decrypted message, and every failure sends what 8
        // with the exception text, which may be null.
        new Thread() {
            public void run() {
                // Both file names are fixed. Only one encrypt or decrypt may use a given path at a
                // time, or they write over each other's files.
                String OldFile = path + "/old.eml";
                String NewFile = path + "/new.eml";

                MimeMessage message = oldMessage.clone();

                try {
                    SecurityEngine se = SecurityEngine.getInstance();
                    se.SetGlobalStringAttribute(31, path);

                    try (FileOutputStream fileOutputStream = new FileOutputStream(OldFile)) {
                        message.writeTo(fileOutputStream);
                    }
                    // 解密
                    EncryptMail.getInstance().DecryptSignMailFile(OldFile, NewFile);

                    MimeMessage decryptedMessage;
                    try (FileInputStream fileInputStream = new FileInputStream(
                            new File(NewFile))) {
                        decryptedMessage = new MimeMessage(fileInputStream, false);
                    }

                    decryptedMessage.setHeader("Email-Type", "encrypt");

                    // The parsed file carries none of the local flags, so each flag set on the
                    // original message is set again on the result.
                    Set<Flag> set = oldMessage.getFlags();
                    Iterator<Flag> iterator = set.iterator();
                    while (iterator.hasNext()) {
                        decryptedMessage.setFlag(iterator.next(), true);
                    }

                    // Removes these two headers from the result, while the Email-Type header set
                    // above stays.
                    decryptedMessage.removeHeader("X-IBC-SecMail");
                    decryptedMessage.removeHeader("X-IBC-Domain-Version");

                    Message msg = handler.obtainMessage(6);
                    msg.obj = decryptedMessage;
                    handler.sendMessage(msg);
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                    handler.obtainMessage(8, e.getMessage()).sendToTarget();
                } catch (MessagingException e) {
                    e.printStackTrace();
                    handler.obtainMessage(8, e.getMessage()).sendToTarget();
                } catch (IOException e) {
                    e.printStackTrace();
                    handler.obtainMessage(8, e.getMessage()).sendToTarget();
                } catch (SecurityEngineException e) {
                    e.printStackTrace();
                    Message msg = handler.obtainMessage(8);
                    msg.obj = e.getMessage();
                    handler.sendMessage(msg);
                } finally {
                    // Runs after success or any caught failure, so neither temporary file is left
                    // behind. A failed delete is ignored.
                    new File(OldFile).delete();
                    new File(NewFile).delete();
                }
            }
        }.start();
    }

    /**
     * 加密邮件
     */
    public static void DoEncryptEmail(final String sPath, MimeMessage oldMessage,
                                      Handler handler) {
        // Unlike DoDecryptEmail, this blocks the calling thread until the library finishes. The
        // result goes to the handler as what 263, and failures go as what 8 with the exception
        // text.
        String OldFile = sPath + "/old.eml";
        String NewFile = sPath + "/new.eml";

        try {
            try (FileOutputStream fileOutputStream = new FileOutputStream(OldFile)) {
                oldMessage.writeTo(fileOutputStream);
            }
            SecurityEngine se = SecurityEngine.getInstance();
            se.SetGlobalStringAttribute(31, sPath);
            // Reads old.eml and writes its output to new.eml, which is parsed back below.
            EncryptMail.getInstance().EncryptSignMailFile(OldFile, 0x10000003, NewFile, sPath);

            MimeMessage newMessage;
            try (FileInputStream fileInputStream = new FileInputStream(new File(
                    NewFile))) {
                newMessage = new MimeMessage(fileInputStream, false);
            }

            Message msg = handler.obtainMessage(263);
            msg.obj = newMessage;
            handler.sendMessage(msg);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            handler.obtainMessage(8, e.getMessage()).sendToTarget();
        } catch (MessagingException e) {
            e.printStackTrace();
            handler.obtainMessage(8, e.getMessage()).sendToTarget();
        } catch (IOException e) {
            e.printStackTrace();
            handler.obtainMessage(8, e.getMessage()).sendToTarget();
        } catch (SecurityEngineException e) {
            e.printStackTrace();
            Message msg = handler.obtainMessage(8);
            msg.obj = e.getMessage();
            handler.sendMessage(msg);
        } finally {
            new File(OldFile).delete();
            new File(NewFile).delete();
        }
    }

    // 将字节转换成16进制字符串
    public static String toString(byte[] b, int iLen) {
        // Turns each of the first iLen bytes into two lowercase hex digits, so {0x0A, 0xFF} with
        // iLen 2 gives "0aff". An iLen larger than b.length throws.
        StringBuffer sb = new StringBuffer();
        for (int n = 0; n < iLen; n++) {
            // Masking with 0xff turns a negative byte such as -1 into 255, so toHexString gives
            // "ff" and not "ffffffff".
            String stmp = Integer.toHexString(b[n] & 0xff);
            // Pads single-digit values, so 5 becomes "05" and every byte takes exactly two
            // characters.
            if (stmp.length() == 1) {
                sb.append("0" + stmp);
            } else {
                sb.append(stmp);
            }
        }
        return sb.toString();
    }

    // 将字节转换成16进制字符串
    public static String toString(byte[] b) {
        // Same as the two-argument form with iLen equal to b.length. A 64-byte array gives 128
        // characters.
        StringBuffer sb = new StringBuffer();
        for (int n = 0; n < b.length; n++) {
            String stmp = Integer.toHexString(b[n] & 0xff);
            if (stmp.length() == 1) {
                sb.append("0" + stmp);
            } else {
                sb.append(stmp);
            }
        }
        return sb.toString();
    }

    // 将一个16进制字符串转换成byte数组
    public static byte[] toByte(String string) {
        // Reverses toString, so "0aff" gives {0x0A, (byte) 0xFF}. Null, blank, odd-length or
        // non-hex input yields null.
        byte[] b;
        if (string == null) {
            b = null;
        } else {
            String s = string.trim();
            int len = s.length();
            // An odd length such as "abc" cannot split into byte pairs.
            if (len == 0 || len % 2 == 1) {
                b = null;
            } else {
                b = new byte[len / 2];
                try {
                    for (int i = 0; i < s.length(); i += 2) {
                        // Integer.decode reads the "0x"-prefixed pair, so "ff" becomes 255, which
                        // the cast stores as -1.
                        b[i / 2] = (byte) Integer.decode(
                                "0x" + s.substring(i, i + 2)).intValue();
                    }
                } catch (Exception e) {
                    // A bad pair such as "zz" makes decode throw, and the whole array is dropped
                    // rather than returned half-filled.
                    b = null;
                }
            }
        }
        return b;
    }

    /**
     * 添加或重新设置密码。原密码，指纹串
     *
     */
    public static String changePass(Context context, String plainPass, String fingerCoder) {
        // Commas are stripped as in checkFinger and decryptPass, so all three hash the same code
        // for the same input.
        String fcode = fingerCoder.replace(",", "");
        if (TextUtils.isEmpty(fcode))
            fcode = "";
        // 获取deviceId原料
        String material = deviceIdMaterial(context);
        // 计算deviceId
        byte[] devid = InternalHash.InternalHash(material.getBytes(), 1);
        // 生成密文保护密钥
        byte[] keyProtect = InternalHash.InternalHash(devid, 3);
        // 生成随机数保护密钥
        byte[] randProtect = InternalHash.InternalHash(devid, 4);
        // Once initRandomPass has filled RandomPass, the same random string is kept, so only the
        // gesture part of the password changes.
        String strRanPwd = getStringRandom(32);
        if (RandomPass != null) {
            strRanPwd = RandomPass;
        }
        // 计算哈希摘要
        String stradigest = fcode + strRanPwd + toString(keyProtect);
        // The engine password is the first 64 hex characters of this hash. For the gesture
        // "1,2,3", the hashed text is "123", then the random string, then keyProtect in hex.
        byte[] hashpass = InternalHash.InternalHash(stradigest.getBytes(), 5);
        String password = toString(hashpass).substring(0, 64);// 软锁口令

        // 密文
        byte[] epass = new byte[64];
        // The 32 random characters are encrypted under randProtect into a 64-byte buffer. All 64
        // bytes are hex-encoded into the 128-character string that decryptPass and checkFinger
        // read back.
        new InternalCipher().InternalEncrypt(strRanPwd.getBytes(),
                32, randProtect, epass);
        // 新密文
        String newSoftKeyPass = toString(epass);

        try {
            // 软锁修改密码
            SecurityEngine.getInstance().ChangePassword(plainPass, password);
            System.out.println("success change pass ");
        } catch (SecurityEngineException e) {
            e.printStackTrace();
            System.out.println("faile change pass ");
            // The engine keeps the old password, so "" leaves no key password stored.
            return "";
        }
        return newSoftKeyPass;
    }

    // 解密
    public static String decryptPass(Context context, String softKeyPwd, String fcode) {
        // Reverses changePass: it decrypts the stored ciphertext with randProtect to recover the
        // random string and redoes the same hash. For the same gesture code on the same device, it
        // yields the password the engine was given.
        String fingerCoder;
        if (TextUtils.isEmpty(fcode))
            fingerCoder = "";
        else
            fingerCoder = fcode;
        fingerCoder = fingerCoder.replace(",", "");
        // 获取deviceId原料
        String material = deviceIdMaterial(context);
        // 计算deviceId
        byte[] devid = InternalHash.InternalHash(material.getBytes(), 1);
        // 生成密文保护密钥
        byte[] keyProtect = InternalHash.InternalHash(devid, 3);
        // 生成随机数保护密钥
        byte[] randProtect = InternalHash.InternalHash(devid, 4);

        String fpass = null;
        byte[] deRanPwd = new byte[32];//随机软锁口令

        byte[] ebyte = toByte(softKeyPwd);

        int n = new InternalCipher().InternalDecrypt(ebyte, ebyte.length, randProtect, deRanPwd);
        // A result of -1 means decryption failed, and the method returns an empty string.
        if (n == -1) {
            fpass = "";
        } else {
            // 计算哈希摘要
            String stradigest = fingerCoder + new String(deRanPwd).trim() + toString(keyProtect);

            byte[] hashpass = InternalHash.InternalHash(stradigest.getBytes(), 5);
            fpass = toString(hashpass, n).substring(0, 64);
        }

        return fpass;
    }

    /**
     * Uses the same material and first hash as the password helpers, then a second hash. The first
     * 20 bytes give a 40-character hex id that stays the same while the device traits do.
     */
    public static String getDeviceId(Context context) {

        // 获取原料
        String material = deviceIdMaterial(context);
        // 计算哈希摘要
        byte[] h1 = InternalHash.InternalHash(material.getBytes(), 1);
        byte[] h2 = InternalHash.InternalHash(h1, 2);

        return toString(h2, 20);
    }

    /**
     * 获取随机字母
     *
     * @param length 随机字母的长度
     * @return 生成的随机字母
     */
    public static String getStringRandom(int length) {

        // Each position is a letter or a digit with equal chance, and a letter is upper or lower
        // case with equal chance. So about half the characters are digits.
        String val = "";
        // SecureRandom keeps later output from being predictable from earlier output.
        Random random = new SecureRandom();
        // 参数length，表示生成几位随机数
        for (int i = 0; i < length; i++) {
            String charOrNum = (random.nextInt(2) % 2 == 0) ? "char" : "num";
            // 输出字母還是數字
            if ("char".equalsIgnoreCase(charOrNum)) {
                // 輸出是大寫字母還是小寫字母
                int temp = (random.nextInt(2) % 2 == 0) ? 65 : 97;
                val += (char) (random.nextInt(26) + temp);
            } else if ("num".equalsIgnoreCase(charOrNum)) {
                val += String.valueOf(random.nextInt(10));
            }
        }
        return val;
    }

    // 取wifi的mac地址对应的序列
    public static String getMacAddress(Context context) {
        // Returns the Wi-Fi MAC as twelve hex characters without colons. It returns "" when there
        // is no Wi-Fi service, no connection info or an empty address.
        WifiManager wm = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        // 获取Mac 地址
        WifiInfo wi = wm == null ? null : wm.getConnectionInfo();
        String wlanMac = "";
        if (wi != null && !TextUtils.isEmpty(wi.getMacAddress())) {
            wlanMac = wi.getMacAddress().replace(":", "");
        }
        return wlanMac;
    }

    // 获取设备信息原料
    public static String deviceIdMaterial(Context context) {
        // Joins screen size, ANDROID_ID, the Wi-Fi and Bluetooth addresses and seven Build fields
        // with no separators. A change to any of them changes the device id and both protection
        // keys, so ciphertext made before then decrypts under a different key.
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        int heightPixels = dm.heightPixels;
        int widthPixels = dm.widthPixels;

        String HP = String.valueOf(heightPixels);
        String WP = String.valueOf(widthPixels);
        // 获取ANDROID_ID
        String ANDROID_ID = Settings.Secure.getString(
                context.getContentResolver(), Settings.Secure.ANDROID_ID);

        // 获取Mac地址
        String wlanMac = getMacAddress(context);
        // 获取蓝牙地址
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        // A missing Bluetooth adapter adds an empty string. A null ANDROID_ID would be appended as
        // the text "null".
        String bluetoothAddr = bluetoothAdapter == null ? "" : bluetoothAdapter.getAddress();
        String gBoard = Build.BOARD;
        String gBrand = Build.BRAND;
        String gDevice = Build.DEVICE;
        String gDisplay = Build.DISPLAY;
        String gHardware = Build.HARDWARE;
        String gManufacturer = Build.MANUFACTURER;
        String gSerial = Build.SERIAL;
        // 拼接Material
        return HP + WP + ANDROID_ID + wlanMac + bluetoothAddr + gBoard
                + gBrand + gDevice + gDisplay + gHardware + gManufacturer
                + gSerial;
    }

    /**
     * 如果 RandomPass 为空，那么先用手势密码初始化校验，再计算随机数。
     */
    public static void initRandomPass(Context context, String fcode) {
        Preferences preferences = Preferences.getPreferences(context);
        // Does nothing once RandomPass is set. Otherwise, with no stored ciphertext, checkFinger
        // first makes and saves one, and the second check then decrypts it into RandomPass.
        if (RandomPass == null) {
            if (TextUtils.isEmpty(preferences.getNewTempPass())) {
                checkFinger(context, fcode, null); //初始化 手势密码校验
                System.out.println("没有初始化随机数，先计算一次");
            }
            // This is not an else, so it also runs right after the branch above has saved a
            // ciphertext.
            if (!TextUtils.isEmpty(preferences.getNewTempPass())) {
                checkFinger(context, fcode, preferences.getNewTempPass()); //初始化 手势密码校验
                System.out.println("算出随机数");
            }
        }
    }

    /**
     * Protects the stored key password again, under newCode instead of oldCode; with none stored,
     * nothing changes.
     */
    public static void changeStoredPassGesture(Context context, String oldCode, String newCode) {
        Preferences preferences = Preferences.getPreferences(context);
        String keyPass = preferences.getNewPrivateKey();
        if (!keyPass.isEmpty()) {
            // RandomPass must hold the random string before changePass runs, or changePass would
            // pick a new one. decryptPass gives the current engine password from oldCode, and
            // changePass switches to newCode and returns the ciphertext saved in its place.
            initRandomPass(context, oldCode);
            preferences.saveNewPrivateKey(changePass(context, decryptPass(context, keyPass, oldCode), newCode));
        }
    }

    /**
     * 入注指纹。指纹串，原密文
     **/
    public static String checkFinger(Context context, String fcoder,
                                     String softKeyPwd) {
        String fpass = "";

        String fcode;
        // Unlike changePass, this accepts a null code and treats it as empty.
        if (TextUtils.isEmpty(fcoder))
            fcode = "";
        else
            fcode = fcoder.replace(",", "");

        // 获取deviceId原料
        String material = deviceIdMaterial(context);
        // 计算deviceId
        byte[] devid = InternalHash.InternalHash(material.getBytes(), 1);
        // 生成密文保护密钥
        byte[] keyProtect = InternalHash.InternalHash(devid, 3);
        // 生成随机数保护密钥
        byte[] randProtect = InternalHash.InternalHash(devid, 4);

        // This fresh string is used only when no ciphertext is given or the given one fails to
        // decrypt.
        String strRanPwd = getStringRandom(32);

        if (!TextUtils.isEmpty(softKeyPwd)) {
            byte[] deRanPwd = new byte[32];//随机软锁口令
            byte[] ebyte = toByte(softKeyPwd);
            int n = new InternalCipher().InternalDecrypt(ebyte, ebyte.length, randProtect, deRanPwd);
            if (n != -1) {
                // The n decrypted bytes give the random string, which is cached for changePass.
                RandomPass = new String(deRanPwd, 0, n).trim();
                strRanPwd = RandomPass;
            }
        }
        // 计算哈希摘要
        String stradigest = fcode + strRanPwd + toString(keyProtect);
        byte[] hashpass = InternalHash.InternalHash(stradigest.getBytes(), 5);
        fpass = toString(hashpass).substring(0, 64);// 软锁口令

        // With no ciphertext given, the fresh string is encrypted and saved as the temporary
        // ciphertext, so the returned password matches what is stored. If a given ciphertext fails
        // to decrypt, a fresh string is hashed and nothing is saved.
        if (TextUtils.isEmpty(softKeyPwd)) {
            // 密文
            byte[] epass = new byte[64];
            int n = new InternalCipher().InternalEncrypt(strRanPwd.getBytes(), 32, randProtect, epass);
            // Only the n bytes the cipher reports are hex-encoded, whereas changePass encodes all
            // 64.
            softKeyPwd = toString(epass, n);
            Preferences.getPreferences(context).saveNewTempPass(softKeyPwd);
        }
        return fpass;
    }
}
