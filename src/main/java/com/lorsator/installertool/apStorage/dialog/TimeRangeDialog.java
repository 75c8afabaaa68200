/*
 * Stacks two rows, start and stop, each holding an hour wheel (0 to 23) and a minute wheel (0 to
 * 59). Each row is seeded from the first four characters of its HHmmss text. row builds one row
 * and returns its pickers as [hour, minute], which the confirm handler reads by index. On confirm
 * the four wheel values are packed, with seconds fixed at 00, into one twelve-digit text. Cancel
 * calls nothing. The handler does not compare start with stop, so the two times are passed on
 * exactly as chosen.
 */
package com.lorsator.installertool.apStorage.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.lorsator.installertool.R;

import java.util.Locale;

/**
 * Picks a daily time range by hour and minute: start and stop come in as HHmmss and the choice goes
 * out as one text "HHmmssHHmmss" (seconds 00).
 */
public class TimeRangeDialog {

    public interface OnTimeRangeSelectedListener {
        void onTimeRangeSelected(String timeRange);
    }

    private final AlertDialog dialog;

    public TimeRangeDialog(Context context, String start, String stop, final OnTimeRangeSelectedListener listener) {
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        final NumberPicker[] startPickers = row(context, root, R.string.stor_time_start, start);
        final NumberPicker[] stopPickers = row(context, root, R.string.stor_time_stop, stop);
        dialog = new AlertDialog.Builder(context)
                .setTitle(R.string.stor_peak_time)
                .setView(root)
                .setNegativeButton(R.string.cancel, null)
                .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        if (listener != null) {
                            // Example: start 08:30 and stop 17:05 give "083000170500". %02d keeps
                            // every part two digits wide, so the text is always twelve characters
                            // long.
                            listener.onTimeRangeSelected(String.format(Locale.US, "%02d%02d00%02d%02d00",
                                    startPickers[0].getValue(), startPickers[1].getValue(), stopPickers[0].getValue(), stopPickers[1].getValue()));
                        }
                    }
                })
                .create();
    }

    /** One labelled row of an hour and a minute picker set from an HHmmss text. */
    private static NumberPicker[] row(Context context, LinearLayout root, int label, String hhmmss) {
        LinearLayout line = new LinearLayout(context);
        line.setOrientation(LinearLayout.HORIZONTAL);
        line.setGravity(Gravity.CENTER);
        TextView name = new TextView(context);
        name.setText(label);
        line.addView(name);
        // Hours come from characters 0 and 1, and minutes from characters 2 and 3. The seconds
        // (characters 4 and 5) are never read, so any incoming seconds leave the dialog as 00.
        NumberPicker hour = picker(context, 23, digits(hhmmss, 0));
        NumberPicker minute = picker(context, 59, digits(hhmmss, 2));
        line.addView(hour);
        TextView colon = new TextView(context);
        colon.setText(":");
        line.addView(colon);
        line.addView(minute);
        root.addView(line);
        return new NumberPicker[]{hour, minute};
    }

    private static NumberPicker picker(Context context, int max, int value) {
        NumberPicker picker = new NumberPicker(context);
        picker.setMinValue(0);
        picker.setMaxValue(max);
        picker.setFormatter(new NumberPicker.Formatter() {
            @Override
            public String format(int v) {
                return String.format(Locale.US, "%02d", v);
            }
        });
        // Only the upper bound is applied here: a parsed "99" becomes 23 on the hour wheel and 59
        // on the minute wheel.
        picker.setValue(Math.min(max, value));
        return picker;
    }

    private static int digits(String text, int from) {
        try {
            // Any failure falls back to 0: null text (NullPointerException), text shorter than
            // from + 2 (index error) or non-digits (NumberFormatException). A missing or short
            // start therefore shows 00:00.
            return Integer.parseInt(text.substring(from, from + 2));
        } catch (RuntimeException e) {
            return 0;
        }
    }

    public void show() {
        dialog.show();
    }
}
