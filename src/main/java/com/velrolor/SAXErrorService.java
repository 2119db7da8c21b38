/*
 * Parses an error-message XML stream with SAX into a list of ErrorMsg. Each Error element becomes
 * one ErrorMsg. Its fields are filled from the text of the item, ch-zn, en and ch-zn-desc
 * elements. Between callbacks, the handler keeps the current element name, the object being built
 * and a text buffer.
 */
package com.velrolor;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * 使用SAX解析xml方式，获取错误信息列表
 */
class SAXErrorService {
    /**
     * Closes the stream only after the parse returns normally.
     */
    public static List<ErrorMsg> getErrors(InputStream inStream) throws ParserConfigurationException, SAXException, IOException {
        //获取解析工厂
        SAXParserFactory factory = SAXParserFactory.newInstance();
        // ErrorMsgParser matches local names, which a parser gives only with namespaces on
        factory.setNamespaceAware(true);
        // 不解析外部实体
        factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
        factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        //得到SAX解析器
        SAXParser parser = factory.newSAXParser();

        // A new handler for each call, so results from separate streams never mix.
        ErrorMsgParser errorMsgParser = new ErrorMsgParser();
        parser.parse(inStream, errorMsgParser);
        inStream.close();
        //返回解析后的错误信息列表
        return errorMsgParser.getErrors();
    }


    private static class ErrorMsgParser extends DefaultHandler {
        private List<ErrorMsg> errorMsgs = null;
        private ErrorMsg mErrorMsg = null;
        private String tag = null;
        private StringBuilder text = new StringBuilder();

        public List<ErrorMsg> getErrors() {
            return errorMsgs;
        }

        @Override
        public void startDocument() throws SAXException {
            // The list exists only once parsing has started; before that, getErrors returns null.
            errorMsgs = new ArrayList<ErrorMsg>();
        }

        @Override
        public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
            // Only Error starts a new object; child elements fill the one that is open.
            if ("Error".equals(localName)) {
                mErrorMsg = new ErrorMsg();
            }
            // Every start tag, Error included, resets the name and the buffer, so each element's
            // text starts empty.
            tag = localName;
            text.setLength(0);
        }

        @Override
        public void characters(char[] ch, int start, int length) throws SAXException {
            // tag is null after any end tag, so text between a closing tag and the next opening
            // tag is ignored.
            if (tag != null) {
                // A text may come in several chunks, so each field gets all of it read so far.
                String data = text.append(ch, start, length).toString();
                if ("item".equals(tag)) {
                    mErrorMsg.setErrorCode(data);
                } else if ("ch-zn".equals(tag)) {
                    mErrorMsg.setErrorChinese(data);
                } else if ("en".equals(tag)) {
                    mErrorMsg.setErrorEnglish(data);
                } else if ("ch-zn-desc".equals(tag)) {
                    mErrorMsg.setErrorChineseDesc(data);
                }
            }
        }

        @Override
        public void endElement(String uri, String localName, String qName) throws SAXException {
            // Stores the finished object and clears it, so the next Error starts fresh.
            if ("Error".equals(localName)) {
                errorMsgs.add(mErrorMsg);
                mErrorMsg = null;
            }
            tag = null;
        }


    }
}
