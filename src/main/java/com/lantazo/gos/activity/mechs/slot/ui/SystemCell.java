/*
 * Slot cell that writes a text to the damage label and lights an LED colored by an hp band.
 */
package com.lantazo.gos.activity.mechs.slot.ui;

import android.view.View;
import android.widget.TextView;

import com.lantazo.gos.core.ui.SmallLed;

public class SystemCell extends WeaponCell {
    public SmallLed led;

    public SystemCell(int type, View view, TextView nameLabel, TextView damageLabel, SmallLed led) {
        super(type, view, nameLabel, damageLabel, null, null);
        this.led = led;
    }

    public void enable(String name, Integer hp) {
        damageLabel.setText(name);

        // hp of 2 or less is green, up to 10 yellow, up to 22 orange, above that red; hp is
        // unboxed, so a null throws.
        if (hp <= 2) {
            led.startGreen();
        } else if (hp <= 10) {
            led.startYellow();
        } else if (hp <= 22) {
            led.startOrange();
        } else {
            led.startRed();
        }
    }

    @Override
    public void disable() {
        damageLabel.setText("-");
        led.stop();
    }
}
