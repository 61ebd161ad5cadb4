/*
 * Selectable slot cell that shows a name, a remaining/maximum damage figure colored by damage
 * level and an optional footer. It hides its overlay while enabled and shows it again when
 * disabled, and it keeps a tap total that callers add to and reset.
 */
package com.lantazo.gos.activity.mechs.slot.ui;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lantazo.gos.R;
import com.lantazo.gos.core.ui.SelectableView;
import com.lantazo.gos.core.ui.UI;

public class WeaponCell extends SelectableView {
    public final int type;
    public final TextView nameLabel;
    public final TextView damageLabel;
    public final TextView damageFooter;
    public final ImageView overlay;
    volatile int tapCount = 0;
    public volatile boolean enabled = false;

    public WeaponCell(int type, View view, TextView nameLabel, TextView damageLabel, TextView damageFooter, ImageView overlay) {
        super(view);
        this.type = type;
        this.nameLabel = nameLabel;
        this.damageLabel = damageLabel;
        this.damageFooter = damageFooter;
        this.overlay = overlay;
    }

    public void enable(String name, Integer max, Integer current) {
        // The enabled flag makes the overlay toggle happen only on a state change; overlay is
        // dereferenced then, so it must be non-null, unlike damageFooter.
        if (!enabled) {
            enabled = true;
            overlay.setVisibility(View.INVISIBLE);
        }
        nameLabel.setText(name);

        // current is taken as a fraction of 31: max 10 and current 15 give (int) 4.84 = 4, so the
        // label reads 6/10.
        int damage = ((int) (current / 31.f * max));
        damage = max - damage;

        damageLabel.setText(damage + "/" + max);

        if (damageFooter != null) {
            damageFooter.setText(R.string.mechs_damage);
        }

        //change color for TextView, depending on damage level
        int c = (current > 3 ? R.color.dmg_yellow : R.color.dmg_green);
        c = (current > 10 ? R.color.dmg_orange : c);
        c = (current > 21 ? R.color.dmg_red : c);

        // The cascade above gives green up to 3, yellow up to 10, orange up to 21 and red above;
        // current 15 ends orange.
        UI.textColor(damageLabel, c);
    }

    public void disable() {
        if (enabled) {
            enabled = false;
            overlay.setVisibility(View.VISIBLE);
        }
        nameLabel.setText("");
        damageLabel.setText("");
        if (damageFooter != null) {
            damageFooter.setText("");
        }
    }

    public int tap(int c) {
        tapCount = tapCount + c;
        return tapCount;
    }

    public void reset() {
        tapCount = 0;
    }
}
