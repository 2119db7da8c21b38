package com.fsck.k9;

/**
 * How an account announces new mail: with a sound, a vibration, both or neither.
 */
public class NotificationSetting {
    private boolean mRing = true;
    private boolean mVibrate = false;

    public synchronized boolean shouldRing() {
        return mRing;
    }

    public synchronized void setRing(boolean ring) {
        mRing = ring;
    }

    public synchronized boolean shouldVibrate() {
        return mVibrate;
    }

    public synchronized void setVibrate(boolean vibrate) {
        mVibrate = vibrate;
    }
}
