/*
 * Holds the error list that init loads from an XML stream. It looks up the Chinese or English text
 * for a numeric error code, returning "" when nothing matches.
 */
package com.velrolor;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

public class SecurityEngineExceptionData {

    private static SecurityEngineExceptionData mSecurityEngineExceptionData = null;

    private List<ErrorMsg> errorMsgs;

    private SecurityEngineExceptionData() {

    }

    public static SecurityEngineExceptionData getInstance() {
        if (mSecurityEngineExceptionData == null) {
            synchronized (SecurityEngineExceptionData.class) {
                if (mSecurityEngineExceptionData == null) {
                    mSecurityEngineExceptionData = new SecurityEngineExceptionData();
                }
            }
        }
        return mSecurityEngineExceptionData;
    }

    /**
     * A parse failure is only printed and leaves errorMsgs unchanged, so lookups keep returning ""
     * until a load succeeds.
     */
    public void init(InputStream inputStream) {
        try {
            errorMsgs = SAXErrorService.getErrors(inputStream);
        } catch (IOException e) {
            e.printStackTrace();
        } catch (ParserConfigurationException e) {
            e.printStackTrace();
        } catch (SAXException e) {
            e.printStackTrace();
        }
    }

    /**
     * Scans in order and compares the decimal form of the code with each stored code string; the
     * first match wins. For example, -3002 matches an item of "-3002".
     */
    public String getChineseDesc(int errorCode) {
        String desc = "";
        if (errorMsgs != null) {
            for (int i = 0; i < errorMsgs.size(); i++) {
                if (String.valueOf(errorCode).equals(errorMsgs.get(i).getErrorCode())) {
                    desc = errorMsgs.get(i).getErrorChinese();
                    break;
                }
            }
        }
        return desc;
    }

    /**
     * Same scan as getChineseDesc, but it returns the English text.
     */
    public String getEnglisDesc(int errorCode) {
        String desc = "";
        if (errorMsgs != null) {
            for (int i = 0; i < errorMsgs.size(); i++) {
                if (String.valueOf(errorCode).equals(errorMsgs.get(i).getErrorCode())) {
                    desc = errorMsgs.get(i).getErrorEnglish();
                    break;
                }
            }
        }
        return desc;
    }
}
