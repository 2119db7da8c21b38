package com.fsck.k9.mail;

/**
 * An email address with an optional personal name, as the contacts and the compose screen use it.
 */
public class Address {
    private String mAddress;
    private String mPersonal;

    public Address() {
    }

    public Address(String address, String personal) {
        mAddress = address;
        mPersonal = personal;
    }

    public String getAddress() {
        return mAddress;
    }

    public void setAddress(String address) {
        mAddress = address;
    }

    public String getPersonal() {
        return mPersonal;
    }

    public void setPersonal(String personal) {
        mPersonal = personal;
    }

    /**
     * "Name <address>", the name quoted, or the bare address when there is no name.
     */
    @Override
    public String toString() {
        if (mPersonal == null || mPersonal.isEmpty()) {
            return mAddress;
        }
        return "\"" + mPersonal.replace("\\", "\\\\").replace("\"", "\\\"") + "\" <" + mAddress + ">";
    }
}
