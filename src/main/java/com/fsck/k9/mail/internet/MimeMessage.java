/*
 * Wraps a Jakarta Mail message and turns its checked exceptions into this package's
 * MessagingException. It also keeps a set of Flags beside the message, which writeTo does not
 * write out. Instances come from a parsed stream or from an existing Jakarta message. RemoteStore,
 * LocalStore and Transport reach the headers and body through getMessage.
 */
package com.fsck.k9.mail.internet;

import com.fsck.k9.mail.Flag;
import com.fsck.k9.mail.MessagingException;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.EnumSet;
import java.util.Properties;
import java.util.Set;

import jakarta.mail.Session;

/**
 * A MIME message, held as a Jakarta Mail message. Flags live beside it and are not written out.
 */
public class MimeMessage {
    /**
     * One shared session with no properties, used only for parsing: parsing a stream needs a
     * session but no server connection.
     */
    private static final Session SESSION = Session.getInstance(new Properties());

    private final jakarta.mail.internet.MimeMessage mMessage;
    private final Set<Flag> mFlags = EnumSet.noneOf(Flag.class);

    public MimeMessage(jakarta.mail.internet.MimeMessage message) {
        mMessage = message;
    }

    /**
     * Parses the message in the stream. Jakarta Mail reads nested parts on demand, so recurse
     * changes nothing here.
     */
    public MimeMessage(InputStream in, boolean recurse) throws IOException, MessagingException {
        try {
            mMessage = new jakarta.mail.internet.MimeMessage(SESSION, in);
        } catch (jakarta.mail.MessagingException e) {
            throw new MessagingException(e.getMessage(), e);
        }
    }

    /** The Jakarta Mail message that holds the headers and the body. */
    public jakarta.mail.internet.MimeMessage getMessage() {
        return mMessage;
    }

    @Override
    public MimeMessage clone() {
        try {
            // The copy constructor copies the wrapped message's content, and the flags go into the
            // copy's own set, so changing either message leaves the other alone.
            MimeMessage copy = new MimeMessage(new jakarta.mail.internet.MimeMessage(mMessage));
            copy.mFlags.addAll(mFlags);
            return copy;
        } catch (jakarta.mail.MessagingException e) {
            // clone declares no checked exception, so a failed copy is rethrown unchecked.
            throw new IllegalStateException(e);
        }
    }

    public void writeTo(OutputStream out) throws IOException, MessagingException {
        try {
            mMessage.writeTo(out);
        } catch (jakarta.mail.MessagingException e) {
            throw new MessagingException(e.getMessage(), e);
        }
    }

    public void setHeader(String name, String value) throws MessagingException {
        try {
            mMessage.setHeader(name, value);
        } catch (jakarta.mail.MessagingException e) {
            throw new MessagingException(e.getMessage(), e);
        }
    }

    public void removeHeader(String name) throws MessagingException {
        try {
            mMessage.removeHeader(name);
        } catch (jakarta.mail.MessagingException e) {
            throw new MessagingException(e.getMessage(), e);
        }
    }

    public Set<Flag> getFlags() {
        // This is the live set, not a copy: adding to it or removing from it changes this
        // message's flags.
        return mFlags;
    }

    public void setFlag(Flag flag, boolean set) {
        if (set) {
            mFlags.add(flag);
        } else {
            mFlags.remove(flag);
        }
    }
}
