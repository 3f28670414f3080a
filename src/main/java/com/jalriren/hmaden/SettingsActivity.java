/*
 * Lets the user change the settings kept in the local database: notifications, font size, update
 * interval and colour, plus clearing favourites. onCreate reads each value from DatabaseHelper
 * into its widget, and each widget's listener writes the new value back as soon as it changes, so
 * there is no save step. The colour is picked on ColorActivity, and onResume repaints the button
 * from the database when the user comes back.
 */
package com.jalriren.hmaden;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.NumberPicker;
import android.widget.Toast;

import com.jalriren.hmaden.api.DatabaseHelper;

/**
 * The settings kept in the Flag table: each change is saved at once.
 */
public class SettingsActivity extends Activity {

    /**
     * Opened once in onCreate and shared by every listener and by onResume.
     */
    private DatabaseHelper db;
    /**
     * Kept as a field, not a local, because onResume must repaint it after each return from
     * ColorActivity.
     */
    private Button color;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.settings);
        db = new DatabaseHelper(this);

        CheckBox notification = (CheckBox) findViewById(R.id.notification);
        notification.setChecked(db.getNotificationState());
        notification.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton button, boolean checked) {
                // The state is stored as the string "true" or "false", not as a boolean.
                db.updateNotification(checked ? "true" : "false");
            }
        });

        NumberPicker size = (NumberPicker) findViewById(R.id.size);
        // The range is set before setValue so that the stored size is placed within 10 to 30.
        size.setMinValue(10);
        size.setMaxValue(30);
        size.setValue(db.getFontSize());
        size.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                db.updateSize(newVal);
            }
        });

        // The update time is kept in milliseconds and chosen in seconds.
        NumberPicker time = (NumberPicker) findViewById(R.id.time);
        time.setMinValue(5);
        time.setMaxValue(60);
        // A stored 15000 ms shows as 15.
        time.setValue(db.getTimeUpdate() / 1000);
        time.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                // Choosing 20 stores 20000 ms.
                db.updateTime(newVal * 1000);
            }
        });

        color = (Button) findViewById(R.id.color);
        color.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(SettingsActivity.this, ColorActivity.class));
            }
        });

        findViewById(R.id.clear).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A toast confirms the clear; the call gives no result to check.
                db.removeAllFavorite();
                Toast.makeText(SettingsActivity.this, "تم بنجاح", Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    protected void onResume() {
        // onResume also runs right after onCreate, so the button gets its first colour here too;
        // Color.parseColor throws IllegalArgumentException if the stored string is not a colour it
        // understands.
        super.onResume();
        // Shows the colour again after ColorActivity has stored a new one.
        color.setBackgroundColor(Color.parseColor(db.getColor()));
    }
}
