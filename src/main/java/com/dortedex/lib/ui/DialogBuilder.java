package com.dortedex.lib.ui;

import android.app.AlertDialog;
import android.content.Context;

/**
 * Builder for the app's alert dialogs: title, message or view, and buttons.
 */
public class DialogBuilder extends AlertDialog.Builder {

    public DialogBuilder(Context context) {
        super(context);
    }
}
