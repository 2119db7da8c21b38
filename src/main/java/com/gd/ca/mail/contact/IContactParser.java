/*
 * Declares one operation that turns an input stream into a list of SortModel contacts and throws
 * any failure to the caller.
 */
package com.gd.ca.mail.contact;

import com.gd.ca.mail.contact.pinyin.SortModel;

import java.io.InputStream;
import java.util.List;

public interface IContactParser {
    /**
     * 解析本地导入的xml数据
     * 
     * @param inputStream
     * @return
     * @throws Exception 
     */
	List<SortModel> parse(InputStream inputStream) throws Exception;
}
