/*
 * Writes a list of mail Address objects to a UTF-8 XML stream and reads such a stream back into
 * Address objects. save writes a contacts root with one address element per entry, each holding an
 * optional personal element and an email element. getPersons walks the pull-parser events and
 * builds one Address each time an address element closes. The two methods share no state, and the
 * reader expects the element names that the writer produces.
 */
package com.gd.ca.mail.contact;

import android.util.Xml;

import com.fsck.k9.mail.Address;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlSerializer;

public class ContactService {
    /**
     * 保存联系人到本地xml
     *
     * @param persons
     * @param outStream
     */
    public static void save(List<Address> persons, OutputStream outStream) throws Exception {
        // 通过android给我们提供的专门生成xml的工具 得到xml的生成器

        XmlSerializer serializer = Xml.newSerializer();

        // 设置生成xml的流向以及编码方式 UTF-8
        serializer.setOutput(outStream, "UTF-8");

        // 开始生成 standalone:true表示生成独立文件
        serializer.startDocument("UTF-8", true);

        // 跟标签<contacts>
        serializer.startTag(null, "contacts");

        // An empty list still gives a well-formed document with an empty contacts root.
        for (Address p : persons) {
            // 开启标签---<address>
            serializer.startTag(null, "address");

            // 开启标签---<personal>
            // An address without a name gets no personal element. A null address throws before
            // the stream is closed.
            if (p.getPersonal() != null) {
                serializer.startTag(null, "personal");
                serializer.text(p.getPersonal().toString());
                serializer.endTag(null, "personal");
            }

            // 开启标签---<email>
            serializer.startTag(null, "email");
            serializer.text(p.getAddress().toString());
            serializer.endTag(null, "email");

            // 结束标签---</address>
            serializer.endTag(null, "address");
        }

        // 结束标签---</contacts>
        serializer.endTag(null, "contacts");

        // 结束文档
        serializer.endDocument();

        // save closes the caller's stream itself, so the caller can't write to it afterwards. If
        // an exception is thrown before this point, the stream stays open.
        outStream.flush();
        outStream.close();
    }

    /**
     * 读取本地xml进行解析
     *
     * @param xml
     * @return 集合数据
     */
    public static List<Address> getPersons(InputStream xml) throws Exception {

        // persons is created on START_DOCUMENT, which the pull parser reports as its first event,
        // so the list exists before the first address closes.
        List<Address> persons = null;
        Address person = null;
        // 通过android的api拿到pull解析器
        XmlPullParser parser = Xml.newPullParser();
        // 设置参数 参数分别为：xml 流 , 流的编码格式
        parser.setInput(xml, "UTF-8");

        // 得到事件类型 得到当前开始读取标签节点类型
        int eventType = parser.getEventType();

        // 通过循环对xml的事件处理 遇到Document结束的时候标记为一次读取结束
        while (eventType != XmlPullParser.END_DOCUMENT) {

            switch (eventType) {

                case XmlPullParser.START_DOCUMENT: // 文档开始
                    // 构建一个xml返回集合
                    persons = new ArrayList<Address>();
                    break;
                case XmlPullParser.START_TAG: // 开始读取xml标签节点
                    if ("address".equals(parser.getName())) {
                        // 构建一个address节点
                        person = new Address();
                    }
                    // Precondition: personal and email appear only inside an address element,
                    // because person is null outside one.
                    if ("personal".equals(parser.getName())) {
                        // 将读取的节点数据写入节点
                        String name = parser.nextText();
                        person.setPersonal(name);
                    }
                    if ("email".equals(parser.getName())) {
                        // 将读取的节点数据写入节点
                        String email = parser.nextText();
                        person.setAddress(email);
                    }

                    break;
                case XmlPullParser.END_TAG: // xml标签节点读取结束
                    // 当标签节点读取结束的同时将record加入集合
                    if ("address".equals(parser.getName())) {
                        // The entry is added when its end tag arrives, so it already holds its
                        // personal and email values. Resetting person stops a later stray child
                        // element from changing an entry that is already in the list.
                        persons.add(person);
                        person = null;
                    }
                    break;
                default:
                    break;
            }
            // 继续扫描下一个标签
            eventType = parser.next();
        }
        // 返回节点集合
        return persons;
    }

}
