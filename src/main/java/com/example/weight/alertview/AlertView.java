/*
 * Wraps one platform AlertDialog that the constructor builds completely, so show() only displays
 * it. Both callbacks hand this AlertView, not the dialog, to the listener as its first argument,
 * and the cancel button exists only when a cancel label is passed.
 */
package com.example.weight.alertview;

import android.app.AlertDialog;
import android.content.Context;
import android.view.Gravity;

/**
 * A plain sheet of the items and a cancel button. An item calls back with its index, cancel with
 * -1.
 */
public class AlertView {
    public enum Style {
        ActionSheet
    }

    private final AlertDialog dialog;

    public AlertView(String title, String msg, String cancel, String[] destructive, String[] others,
                     Context context, Style style, final OnItemClickListener onItemClickListener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context)
                .setTitle(title)
                .setItems(others, (d, which) -> onItemClickListener.onItemClick(this, which));
        if (cancel != null)
            builder.setNegativeButton(cancel, (d, which) -> onItemClickListener.onItemClick(this, -1));
        dialog = builder.create();
        // Gravity is set on the created dialog's window; ActionSheet pins the sheet to the bottom
        // of the screen.
        if (style == Style.ActionSheet) dialog.getWindow().setGravity(Gravity.BOTTOM);
    }

    public void show() {
        dialog.show();
    }
}
