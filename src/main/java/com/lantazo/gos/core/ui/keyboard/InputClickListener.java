/*
 * Opens a KeyboardDialog to edit an Input when the field is clicked or gains focus. The text
 * present at construction counts as a placeholder: if the input still holds it (ignoring case),
 * the keyboard starts empty. initialFocus is static, so across all listeners the first focus gain
 * only sets the flag, and later gains open the keyboard.
 */
package com.lantazo.gos.core.ui.keyboard;

import android.view.View;

import com.lantazo.gos.core.ui.Input;

public class InputClickListener implements View.OnClickListener, View.OnFocusChangeListener {

    private static volatile boolean initialFocus = false;
    private KeyboardDialog keyboard;
    private Input input;
    private KeyboardContext context;

    // Initial text of the input; while unchanged, the keyboard opens with an empty field.
    private String default_text;


    public InputClickListener(KeyboardDialog keyboard, Input input) {
        this(keyboard, input, null);
    }

    public InputClickListener(KeyboardDialog keyboard, Input input, KeyboardContext ctx) {
        this.keyboard = keyboard;
        this.input = input;
        this.default_text = input.text();
        this.context = ctx;
    }

    @Override
    public void onClick(View v) {
        String existing_text = input.text();
        keyboard.show(context, input, existing_text.equalsIgnoreCase(default_text) ? "" : existing_text);
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (hasFocus) {
            if (initialFocus)
                onClick(v);
            else
                initialFocus = true;
        }
    }
}
