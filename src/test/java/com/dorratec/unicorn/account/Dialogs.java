package com.dorratec.unicorn.account;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;

import org.robolectric.shadows.ShadowAlertDialog;

/** The dialogs of the account screens (loading dialogs are AlertDialogs too). */
final class Dialogs {

    private Dialogs() {
    }

    /** The latest shown AlertDialog when its message contains the text, else null. */
    static AlertDialog saying(String text) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        CharSequence message = dialog == null || !dialog.isShowing() ? null : shadowOf(dialog).getMessage();
        return message != null && message.toString().contains(text) ? dialog : null;
    }
}
