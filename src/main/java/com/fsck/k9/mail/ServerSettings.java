/*
 * Holds one server's connection values, all in final fields set in the constructor, with extras
 * that can't be changed afterwards. RemoteStore builds it when decoding a URI, and reads it back
 * to write a URI and to connect.
 */
package com.fsck.k9.mail;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * One server's connection settings, as a store or transport URI holds them.
 */
public class ServerSettings {

    /**
     * The server types, each with its plain and its SSL/TLS default port.
     */
    public enum Type {
        /**
         * For example, IMAP gives 143 as its plain default and 993 as its SSL/TLS default.
         */
        IMAP(143, 993),
        POP3(110, 995),
        SMTP(25, 465);

        public final int defaultPort;
        public final int defaultTlsPort;

        Type(int defaultPort, int defaultTlsPort) {
            this.defaultPort = defaultPort;
            this.defaultTlsPort = defaultTlsPort;
        }
    }

    public final Type type;
    public final String host;
    /** -1 when the URI names no port. */
    public final int port;
    public final ConnectionSecurity connectionSecurity;
    public final AuthType authenticationType;
    public final String username;
    public final String password;
    public final String clientCertificateAlias;
    /** Store-specific values such as IMAP's "autoDetectNamespace" and "pathPrefix"; never null. */
    public final Map<String, String> extra;

    public ServerSettings(Type type, String host, int port, ConnectionSecurity connectionSecurity,
            AuthType authenticationType, String username, String password, String clientCertificateAlias) {
        // Makes settings without extras; the null passed here makes extra the empty map.
        this(type, host, port, connectionSecurity, authenticationType, username, password,
                clientCertificateAlias, null);
    }

    public ServerSettings(Type type, String host, int port, ConnectionSecurity connectionSecurity,
            AuthType authenticationType, String username, String password, String clientCertificateAlias,
            Map<String, String> extra) {
        this.type = type;
        this.host = host;
        this.port = port;
        this.connectionSecurity = connectionSecurity;
        this.authenticationType = authenticationType;
        this.username = username;
        this.password = password;
        this.clientCertificateAlias = clientCertificateAlias;
        // A null map becomes the empty map, so readers such as createStoreUri can call isEmpty
        // without a null check. Any other map is copied and wrapped, so later changes to the
        // caller's map don't show here and the field can't be changed through it.
        this.extra = (extra == null) ? Collections.<String, String>emptyMap()
                : Collections.unmodifiableMap(new HashMap<String, String>(extra));
    }
}
