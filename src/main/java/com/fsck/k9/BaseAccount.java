package com.fsck.k9;

/**
 * What every account shows in a list: its id, address and description.
 */
public interface BaseAccount {
    String getUuid();

    String getEmail();

    void setEmail(String email);

    String getDescription();

    void setDescription(String description);
}
