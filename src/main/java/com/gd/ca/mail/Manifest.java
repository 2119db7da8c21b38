/*
 * Defines permission name strings as compile-time constants in a nested class: four use this
 * package's name as prefix, and two name standard Android storage permissions.
 */
package com.gd.ca.mail;

public final class Manifest {
    public static final class permission {
        public static final String DELETE_MESSAGES = "com.gd.ca.mail.permission.DELETE_MESSAGES";
        public static final String READ_ATTACHMENT = "com.gd.ca.mail.permission.READ_ATTACHMENT";
        public static final String READ_MESSAGES  = "com.gd.ca.mail.permission.READ_MESSAGES";

        public static final String REMOTE_CONTROL = "com.gd.ca.mail.permission.REMOTE_CONTROL";

        /**
         * These two are platform permission names, not ones under this package's prefix.
         */
        public static final String  READ_EXTERNAL_STORAGE = "android.permission.READ_EXTERNAL_STORAGE";
        public static final String WRITE_EXTERNAL_STORAGE = "android.permission.WRITE_EXTERNAL_STORAGE";

    }
}
