/*
 * Builds, once in the constructor, a dialog with a single wheel of 101 rows labelled "0%" to
 * "100%". The incoming value is divided by ten and clamped to pick the starting row. Confirm
 * passes the chosen row times ten to the listener, and cancel calls nothing. show() only displays
 * the dialog that was already built.
 */
package com.lorsator.installertool.apStorage.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.NumberPicker;

import com.lorsator.installertool.R;

import java.util.Locale;

/**
 * Picks the backup SOC in whole percent, 0 to 100. The value goes in and comes out ten times the
 * percentage (20 % is 200), the form SystemModeActivityByStorage uses.
 */
public class SocDialog {

    public interface OnSocSelectedListener {
        void onSocSelected(int value);
    }

    private final AlertDialog dialog;

    public SocDialog(Context context, int currentSoc, final OnSocSelectedListener listener) {
        final NumberPicker picker = new NumberPicker(context);
        String[] labels = new String[101];
        for (int i = 0; i <= 100; i++) {
            labels[i] = String.format(Locale.US, "%d%%", i);
        }
        picker.setMinValue(0);
        picker.setMaxValue(100);
        picker.setDisplayedValues(labels);
        picker.setWrapSelectorWheel(false);
        // Integer division drops the last digit, so 205 selects row 20. Values such as -5 or 1500
        // are clamped to row 0 or row 100.
        picker.setValue(Math.max(0, Math.min(100, currentSoc / 10)));
        dialog = new AlertDialog.Builder(context)
                .setTitle(R.string.stor_backup_soc)
                .setView(picker)
                .setNegativeButton(R.string.cancel, null)
                .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        if (listener != null) {
                            // The row index equals the percentage because labels[i] reads i%, so
                            // confirming row 35 sends 350.
                            listener.onSocSelected(picker.getValue() * 10);
                        }
                    }
                })
                .create();
    }

    public void show() {
        dialog.show();
    }
}
