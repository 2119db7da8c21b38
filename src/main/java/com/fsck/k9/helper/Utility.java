package com.fsck.k9.helper;

import android.widget.TextView;

public class Utility {

    /**
     * A required field is valid once it holds at least one character.
     */
    public static boolean requiredFieldValid(TextView view) {
        return view.getText() != null && view.getText().length() > 0;
    }
}
