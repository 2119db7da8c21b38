package com.velrolor;

/**
 * Holds nothing: GlobalSecurityEngine locks its class while it creates its instance.
 */
public class EncryptSMS {
}
