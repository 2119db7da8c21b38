package com.fsck.k9.mail;

import com.fsck.k9.Account;
import com.fsck.k9.mail.internet.MimeMessage;
import com.fsck.k9.mail.store.RemoteStore;

/**
 * An SMTP server, reached through Jakarta Mail. Transport URIs have the store URIs' format (see
 * RemoteStore).
 */
public class Transport {
    private final ServerSettings mSettings;

    public Transport(ServerSettings settings) {
        mSettings = settings;
    }

    public static Transport getInstance(Account account) {
        return new Transport(decodeTransportUri(account.getTransportUri()));
    }

    public static String createTransportUri(ServerSettings server) {
        return RemoteStore.createStoreUri(server);
    }

    public static ServerSettings decodeTransportUri(String uri) {
        return RemoteStore.decodeStoreUri(uri);
    }

    private jakarta.mail.Transport connect() throws jakarta.mail.MessagingException {
        jakarta.mail.Transport transport = RemoteStore.createSession(mSettings)
                .getTransport(RemoteStore.getProtocol(mSettings));
        transport.connect(mSettings.host, mSettings.port, mSettings.username, mSettings.password);
        return transport;
    }

    /** Logs in and out again; throws when the server or the login is refused. */
    public void checkSettings() throws MessagingException {
        try {
            connect().close();
        } catch (jakarta.mail.MessagingException e) {
            throw new MessagingException(e.getMessage(), e);
        }
    }

    /** Sends the message to the recipients in its headers. */
    public void send(MimeMessage message) throws MessagingException {
        try {
            jakarta.mail.Transport transport = connect();
            try {
                transport.sendMessage(message.getMessage(), message.getMessage().getAllRecipients());
            } finally {
                transport.close();
            }
        } catch (jakarta.mail.MessagingException e) {
            throw new MessagingException(e.getMessage(), e);
        }
    }
}
