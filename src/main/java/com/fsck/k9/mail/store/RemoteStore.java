/*
 * Turns ServerSettings into store URIs and back, and talks to IMAP and POP3 servers through
 * Jakarta Mail. Each server call builds a session from the settings, connects, does its work and
 * closes the store, so no connection outlives the call. Jakarta Mail's checked exceptions are
 * rewrapped as MessagingException. Transport reuses the URI coding, createSession and getProtocol
 * for SMTP.
 */
package com.fsck.k9.mail.store;

import com.fsck.k9.Account;
import com.fsck.k9.mail.AuthType;
import com.fsck.k9.mail.ConnectionSecurity;
import com.fsck.k9.mail.MessagingException;
import com.fsck.k9.mail.ServerSettings;
import com.fsck.k9.mail.Store;
import com.fsck.k9.mail.internet.MimeMessage;

import org.eclipse.angus.mail.pop3.POP3Folder;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import jakarta.mail.Folder;
import jakarta.mail.Message;
import jakarta.mail.Session;
import jakarta.mail.UIDFolder;

/**
 * An IMAP or POP3 store, reached through Jakarta Mail.
 *
 * Store and transport URIs look like {@code imap+ssl+://PLAIN:user:password@host:993/1%7Cprefix}:
 * the scheme is the type, with "+ssl+" for SSL/TLS; the user info is
 * the auth type, user and password; the port is left out when it is -1; an IMAP URI's path holds
 * its extras, "1" or "0" for autoDetectNamespace and then "|" and the pathPrefix.
 */
public class RemoteStore extends Store {
    private final ServerSettings mSettings;

    public RemoteStore(ServerSettings settings) {
        mSettings = settings;
    }

    public static RemoteStore getInstance(Account account) {
        return new RemoteStore(decodeStoreUri(account.getStoreUri()));
    }

    public static String createStoreUri(ServerSettings server) {
        // The lowercased type name becomes the scheme: IMAP gives imap, and with SSL/TLS it gives
        // imap+ssl+.
        String scheme = server.type.name().toLowerCase();
        if (server.connectionSecurity == ConnectionSecurity.SSL_TLS_REQUIRED) {
            scheme += "+ssl+";
        }
        // The auth type's name comes first so that decodeStoreUri can read it back with
        // AuthType.valueOf.
        String userInfo = server.authenticationType + ":" + server.username + ":" + server.password;
        String path = null;
        Map<String, String> extra = server.extra;
        if (server.type == ServerSettings.Type.IMAP && !extra.isEmpty()) {
            path = "/" + (Boolean.parseBoolean(extra.get("autoDetectNamespace")) ? "1" : "0") + "|"
                    + extra.get("pathPrefix");
        }
        try {
            // This URI constructor quotes the characters each part does not allow, which turns the
            // | into %7C. It also leaves the port out when it is -1.
            return new URI(scheme, userInfo, server.host, server.port, path, null, null).toString();
        } catch (URISyntaxException e) {
            throw new IllegalArgumentException("Can't create the URI for " + server.host, e);
        }
    }

    public static ServerSettings decodeStoreUri(String uri) {
        URI parsed;
        try {
            parsed = new URI(uri);
        } catch (URISyntaxException e) {
            throw new IllegalArgumentException("Invalid URI " + uri, e);
        }
        String scheme = parsed.getScheme();
        // The type is the part of the scheme before its first +, so imap+ssl+ gives IMAP; an
        // unknown type makes valueOf throw IllegalArgumentException.
        ServerSettings.Type type = ServerSettings.Type.valueOf(scheme.split("\\+")[0].toUpperCase());
        ConnectionSecurity security = scheme.contains("+ssl+")
                ? ConnectionSecurity.SSL_TLS_REQUIRED : ConnectionSecurity.NONE;
        AuthType authType = AuthType.PLAIN;
        String username = null;
        String password = null;
        if (parsed.getUserInfo() != null) {
            // getUserInfo has already decoded escapes. The limit of 3 keeps any colons after the
            // second in the password, so PLAIN:user:a:b gives the password a:b.
            String[] userInfo = parsed.getUserInfo().split(":", 3);
            authType = AuthType.valueOf(userInfo[0]);
            username = userInfo[1];
            password = userInfo.length > 2 ? userInfo[2] : null;
        }
        Map<String, String> extra = null;
        String path = parsed.getPath();
        // Only an IMAP path longer than a bare / holds extras. For example, /1|INBOX splits into 1
        // and INBOX, which gives autoDetectNamespace true and pathPrefix INBOX. Anything other
        // than 1 gives false, and a path without | gives an empty pathPrefix.
        if (type == ServerSettings.Type.IMAP && path != null && path.length() > 1) {
            String[] parts = path.substring(1).split("\\|", 2);
            extra = new HashMap<String, String>();
            extra.put("autoDetectNamespace", Boolean.toString("1".equals(parts[0])));
            extra.put("pathPrefix", parts.length > 1 ? parts[1] : "");
        }
        return new ServerSettings(type, parsed.getHost(), parsed.getPort(), security, authType,
                username, password, null, extra);
    }

    /** A Jakarta Mail session that logs in to the server these settings name. */
    public static Session createSession(ServerSettings server) {
        Properties properties = new Properties();
        String protocol = getProtocol(server);
        // Turns on authentication for the protocol in use; for IMAP over SSL/TLS the key is
        // mail.imaps.auth.
        properties.put("mail." + protocol + ".auth", "true");
        return Session.getInstance(properties);
    }

    public static String getProtocol(ServerSettings server) {
        String protocol = server.type.name().toLowerCase();
        // The s suffix picks Jakarta Mail's SSL/TLS provider, giving imaps, pop3s or smtps.
        return server.connectionSecurity == ConnectionSecurity.SSL_TLS_REQUIRED ? protocol + "s" : protocol;
    }

    private jakarta.mail.Store connect() throws MessagingException {
        try {
            jakarta.mail.Store store = createSession(mSettings).getStore(getProtocol(mSettings));
            store.connect(mSettings.host, mSettings.port, mSettings.username, mSettings.password);
            return store;
        } catch (jakarta.mail.MessagingException e) {
            throw new MessagingException(e.getMessage(), e);
        }
    }

    @Override
    public void checkSettings() throws MessagingException {
        try {
            // connect already rewraps its own failures, so this catch is for a failing close.
            connect().close();
        } catch (jakarta.mail.MessagingException e) {
            throw new MessagingException(e.getMessage(), e);
        }
    }

    @Override
    public boolean isPushCapable() {
        return mSettings.type == ServerSettings.Type.IMAP;
    }

    /**
     * The messages of the folder whose UIDs are not among knownUids, by UID, in the server's order.
     * knownUids is left holding those of its UIDs that the server no longer has.
     */
    public Map<String, MimeMessage> getNewMessages(String folderName, Set<String> knownUids)
            throws MessagingException {
        Map<String, MimeMessage> messages = new LinkedHashMap<String, MimeMessage>();
        jakarta.mail.Store store = connect();
        try {
            try {
                Folder folder = store.getFolder(folderName);
                folder.open(Folder.READ_ONLY);
                for (Message message : folder.getMessages()) {
                    // IMAP folders give numeric UIDs through UIDFolder, and these are turned into
                    // strings. Any other folder is treated as a POP3 folder, whose UIDs are
                    // already strings.
                    String uid = folder instanceof UIDFolder
                            ? Long.toString(((UIDFolder) folder).getUID(message))
                            : ((POP3Folder) folder).getUID(message);
                    // remove both tests and consumes: a known UID is taken out of knownUids and
                    // skipped. After the loop, knownUids holds only the UIDs the server no longer
                    // lists, which synchronizeMailbox may then delete locally.
                    if (!knownUids.remove(uid)) {
                        // The message is copied so its content can still be read after the store
                        // is closed below.
                        messages.put(uid, new MimeMessage(
                                new jakarta.mail.internet.MimeMessage((jakarta.mail.internet.MimeMessage) message)));
                    }
                }
            } finally {
                // Closing in finally ends the connection even when opening the folder or fetching
                // a message fails.
                store.close();
            }
        } catch (jakarta.mail.MessagingException e) {
            throw new MessagingException(e.getMessage(), e);
        }
        return messages;
    }
}
