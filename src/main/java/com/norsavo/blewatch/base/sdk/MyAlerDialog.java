/*
 * One shared instance builds and shows a fresh AlertDialog on each call, so it holds no state
 * between dialogs.
 */
package com.norsavo.blewatch.base.sdk;

import android.app.AlertDialog;
import android.content.Context;

/**
 * A two-button alert that tells its callback which button was pressed.
 */
public class MyAlerDialog {

    public interface OnChoice {
        void onChoice(boolean confirmed);
    }

    /**
     * The JVM creates INSTANCE once, when getSingle first loads Holder.
     */
    private static class Holder {
        static final MyAlerDialog INSTANCE = new MyAlerDialog();
    }

    public static MyAlerDialog getSingle() {
        return Holder.INSTANCE;
    }

    public void showAlerDialog(String title, String message, String confirm, String cancel, boolean cancelable,
                               OnChoice choice, Context context) {
        // A null choice throws on a button press, and dismissing a cancelable dialog without
        // pressing a button never calls choice.
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setCancelable(cancelable)
                .setPositiveButton(confirm, (dialog, which) -> choice.onChoice(true))
                .setNegativeButton(cancel, (dialog, which) -> choice.onChoice(false))
                .show();
    }
}
