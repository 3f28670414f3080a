/*
 * Changes the notification box and both number pickers in SettingsActivity, then picks a colour
 * through ColorActivity. The colour must show after a resume, and every change must reappear in a
 * fresh SettingsActivity after the first is destroyed.
 */
package com.jalriren.hmaden;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.widget.*;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** SettingsActivity keeps its changes, and a colour picked in ColorActivity. */
public class SettingsActivityTest extends ServerTest {

    @Test
    public void changesAndThePickedColourAreKeptAndShownAgain() {
        ActivityController<SettingsActivity> c = Robolectric.buildActivity(SettingsActivity.class).setup();
        SettingsActivity s = c.get();
        CheckBox notification = s.findViewById(R.id.notification);
        // The starting state is recorded so the check holds whatever the default is.
        boolean was = notification.isChecked();
        notification.performClick();
        NumberPicker size = s.findViewById(R.id.size), time = s.findViewById(R.id.time);
        // The listeners are called directly with new values rather than via setValue, so the later
        // checks rely on the values being saved and restored.
        shadowOf(size).getOnValueChangeListener().onValueChange(size, size.getValue(), 22);
        shadowOf(time).getOnValueChangeListener().onValueChange(time, time.getValue(), 30);

        s.findViewById(R.id.color).performClick();
        ColorActivity colors = Robolectric.buildActivity(ColorActivity.class,
                shadowOf(s).getNextStartedActivity()).setup().get();
        GridView grid = colors.findViewById(R.id.grid);
        // The fourth cell's button picks its colour and closes ColorActivity.
        grid.getAdapter().getView(3, null, grid).findViewById(R.id.button).performClick();
        assertTrue(colors.isFinishing());
        // On resume the activity shows the picked colour on its colour button.
        c.pause().resume();
        assertEquals(Color.parseColor("#006633"),
                ((ColorDrawable) s.findViewById(R.id.color).getBackground()).getColor());
        // Full teardown means the new instance below can only show stored values.
        c.pause().stop().destroy();

        s = Robolectric.setupActivity(SettingsActivity.class);
        assertEquals(!was, ((CheckBox) s.findViewById(R.id.notification)).isChecked());
        assertEquals(22, ((NumberPicker) s.findViewById(R.id.size)).getValue());
        assertEquals(30, ((NumberPicker) s.findViewById(R.id.time)).getValue());
        assertEquals(Color.parseColor("#006633"),
                ((ColorDrawable) s.findViewById(R.id.color).getBackground()).getColor());
    }
}
