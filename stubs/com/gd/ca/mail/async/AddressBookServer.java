package com.gd.ca.mail.async;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamWriter;
import javax.xml.stream.XMLOutputFactory;

/**
 * Stand-in for the mail provider's address-book web service that HttpRequest reads: on GET
 * /contacts it answers the address book of the user named by HTTP basic auth, as XML in
 * ContactService's format (contacts, address, personal, email), or 401 for an unknown user or a
 * wrong password. Users and their contacts are added with addContact; it listens on loopback.
 */
public class AddressBookServer {
    private final HttpServer mServer;
    private final Map<String, String> mPasswords = new HashMap<String, String>();
    private final Map<String, List<String[]>> mBooks = new HashMap<String, List<String[]>>();

    /** Listens on the loopback port given, or a free one for 0. */
    public AddressBookServer(int port) throws IOException {
        mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        mServer.createContext("/contacts", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                byte[] body = answer(exchange.getRequestHeaders().getFirst("Authorization"));
                exchange.sendResponseHeaders(body == null ? 401 : 200, body == null ? -1 : body.length);
                if (body != null) {
                    OutputStream out = exchange.getResponseBody();
                    out.write(body);
                    out.close();
                }
                exchange.close();
            }
        });
    }

    public void start() {
        mServer.start();
    }

    public void stop() {
        mServer.stop(0);
    }

    public int getPort() {
        return mServer.getAddress().getPort();
    }

    /** Adds a contact to the user's address book, making the user with this password if new. */
    public synchronized void addContact(String user, String password, String personal, String email) {
        mPasswords.put(user, password);
        if (!mBooks.containsKey(user)) {
            mBooks.put(user, new ArrayList<String[]>());
        }
        mBooks.get(user).add(new String[] {personal, email});
    }

    private synchronized byte[] answer(String authorization) throws IOException {
        if (authorization == null || !authorization.startsWith("Basic ")) {
            return null;
        }
        String[] login = new String(Base64.getDecoder().decode(authorization.substring(6)),
                StandardCharsets.UTF_8).split(":", 2);
        if (login.length < 2 || !login[1].equals(mPasswords.get(login[0]))) {
            return null;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            XMLStreamWriter xml = XMLOutputFactory.newInstance().createXMLStreamWriter(out, "UTF-8");
            xml.writeStartDocument("UTF-8", "1.0");
            xml.writeStartElement("contacts");
            for (String[] contact : mBooks.get(login[0])) {
                xml.writeStartElement("address");
                xml.writeStartElement("personal");
                xml.writeCharacters(contact[0]);
                xml.writeEndElement();
                xml.writeStartElement("email");
                xml.writeCharacters(contact[1]);
                xml.writeEndElement();
                xml.writeEndElement();
            }
            xml.writeEndElement();
            xml.writeEndDocument();
            xml.close();
        } catch (XMLStreamException e) {
            throw new IOException(e);
        }
        return out.toByteArray();
    }
}
