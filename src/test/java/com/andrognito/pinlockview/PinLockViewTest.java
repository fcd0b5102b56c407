package com.andrognito.pinlockview;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PinLockViewTest {

    private static void tap(ViewGroup view, String key) {
        view.findViewWithTag(key).performClick();
    }

    @Test
    public void fourKeyTapsCompleteThePin() {
        PinLockView view = new PinLockView(RuntimeEnvironment.getApplication());
        final List<String> events = new ArrayList<>();
        view.setPinLockListener(new PinLockListener() {
            @Override
            public void onComplete(String pin) {
                events.add("complete " + pin);
            }

            @Override
            public void onEmpty() {
                events.add("empty");
            }

            @Override
            public void onPinChange(int pinLength, String intermediatePin) {
                events.add(pinLength + " " + intermediatePin);
            }
        });
        tap(view, "1");
        tap(view, "DEL");
        for (String key : new String[]{"1", "2", "3", "4"}) {
            tap(view, key);
        }
        assertEquals("[1 1, empty, 1 1, 2 12, 3 123, 4 1234, complete 1234]", events.toString());
    }
}
