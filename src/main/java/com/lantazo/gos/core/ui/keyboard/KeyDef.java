/*
 * Describes one key: either a character key with normal, shifted and alternate characters, or a
 * functional key named by a label, whose three characters are all Keyboard.empty.
 */
package com.lantazo.gos.core.ui.keyboard;

class KeyDef {
    final boolean functional;

    final String label;

    final char normal;
    final char shifted;
    final char alternate;


    public KeyDef(char normal, char shifted, char alternate) {
        this.functional = false;
        this.label = null;
        this.normal = normal;
        this.shifted = shifted;
        this.alternate = alternate;
    }

    public KeyDef(String label) {
        this.functional = true;
        this.label = label;
        this.normal = Keyboard.empty;
        this.shifted = Keyboard.empty;
        this.alternate = Keyboard.empty;
    }
}
