// Replacement for the PIN keypad library (com.andrognito.pinlockview): a 4-digit keypad view.
package com.andrognito.pinlockview;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Keys 1-9, 0 and delete in four rows. Four digits complete the PIN; taps while disabled are ignored.
 */
public class PinLockView extends LinearLayout implements View.OnClickListener {
    /**
     * Fixed at four here; the library's view takes its length from setPinLength or an XML
     * attribute.
     */
    private static final int PIN_LENGTH = 4;
    private static final String[] KEYS = {"1", "2", "3", "4", "5", "6", "7", "8", "9", "", "0", "DEL"};

    private final StringBuilder pin = new StringBuilder();
    private PinLockListener listener;

    public PinLockView(Context context) {
        this(context, null);
    }

    public PinLockView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        TypedValue background = new TypedValue();
        context.getTheme().resolveAttribute(android.R.attr.selectableItemBackground, background, true);
        int keySize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 72, getResources().getDisplayMetrics());
        LinearLayout row = null;
        for (int i = 0; i < KEYS.length; i++) {
            if (i % 3 == 0) {
                row = new LinearLayout(context);
                addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
            }
            TextView key = new TextView(context);
            key.setText(KEYS[i]);
            key.setTag(KEYS[i]);
            key.setGravity(Gravity.CENTER);
            key.setMinWidth(keySize);
            key.setMinHeight(keySize);
            key.setTextSize(TypedValue.COMPLEX_UNIT_SP, i == KEYS.length - 1 ? 18 : 28);
            if (KEYS[i].length() > 0) {
                key.setBackgroundResource(background.resourceId);
                key.setOnClickListener(this);
            }
            row.addView(key, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        }
    }

    public void setPinLockListener(PinLockListener listener) {
        this.listener = listener;
    }

    public void resetPinLockView() {
        pin.setLength(0);
    }

    @Override
    public void onClick(View key) {
        if (!isEnabled()) {
            return;
        }
        String value = (String) key.getTag();
        if ("DEL".equals(value)) {
            if (pin.length() == 0) {
                return;
            }
            pin.deleteCharAt(pin.length() - 1);
        } else if (pin.length() < PIN_LENGTH) {
            pin.append(value);
        } else {
            return;
        }
        if (listener == null) {
            return;
        }
        if (pin.length() == 0) {
            listener.onEmpty();
            return;
        }
        listener.onPinChange(pin.length(), pin.toString());
        if (pin.length() == PIN_LENGTH) {
            listener.onComplete(pin.toString());
        }
    }
}
