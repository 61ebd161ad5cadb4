/*
 * Presents an on-screen keyboard inside a titleless dialog that closes on back or on a touch
 * outside it. The constructor hands the dialog to a Keyboard, registers an entry for each listed
 * key view in the dialog_keyboard layout with three drawables apiece, and prepares the "EN"
 * layout. show binds the target Input and KeyboardContext, then clears the keyboard with a prompt
 * and resets it before the dialog appears. Touches reach the keyboard either as raw coordinates or
 * as MotionEvents filtered down to presses. The keyboard is measured again each time the window
 * gains focus.
 */
package com.lantazo.gos.core.ui.keyboard;

import android.view.MotionEvent;
import android.view.Window;

import com.lantazo.gos.R;
import com.lantazo.gos.core.BaseActivity;
import com.lantazo.gos.core.ui.Input;
import com.lantazo.gos.core.ui.dialog.AbstractDialog;

import java.lang.ref.WeakReference;

public class KeyboardDialog extends AbstractDialog {

    /**
     * Session state for the keyboard; both fields are public and are replaced on every show call.
     */
    public Input input;
    public KeyboardContext context;
    Keyboard keyboard;

    public KeyboardDialog(WeakReference<? extends BaseActivity> ctx) {
        super(ctx, R.style.dialog);
        // The feature request must come before setContentView, because Android rejects window
        // feature requests once content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_keyboard);
        setCancelable(true);
        setCanceledOnTouchOutside(true);

        // The weak reference is created and read back in the same expression, so the Keyboard
        // simply receives this dialog.
        keyboard = new Keyboard(new WeakReference<>(this).get());
        // Each entry pairs a key view id with three drawables. Escape uses kb1_on in all three
        // slots, and the en and rus entries use kb3_off in all three, so those keys have a single
        // image whatever slot is chosen.
        keyboard.addButtons(
                new Keyboard.KeyboardButton(R.id.kb_esc, R.drawable.kb1_on, R.drawable.kb1_on, R.drawable.kb1_on),
                new Keyboard.KeyboardButton(R.id.kb_q, R.drawable.kb1, R.drawable.kb1_on, R.drawable.kb1_off),
                new Keyboard.KeyboardButton(R.id.kb_w, R.drawable.kb1, R.drawable.kb1_on, R.drawable.kb1_off),
                new Keyboard.KeyboardButton(R.id.kb_e, R.drawable.kb1, R.drawable.kb1_on, R.drawable.kb1_off),
                new Keyboard.KeyboardButton(R.id.kb_r, R.drawable.kb1, R.drawable.kb1_on, R.drawable.kb1_off),
                new Keyboard.KeyboardButton(R.id.kb_t, R.drawable.kb1, R.drawable.kb1_on, R.drawable.kb1_off),
                new Keyboard.KeyboardButton(R.id.kb_y, R.drawable.kb2, R.drawable.kb2_on, R.drawable.kb2_off),
                new Keyboard.KeyboardButton(R.id.kb_u, R.drawable.kb2, R.drawable.kb2_on, R.drawable.kb2_off),
                new Keyboard.KeyboardButton(R.id.kb_i, R.drawable.kb2, R.drawable.kb2_on, R.drawable.kb2_off),
                new Keyboard.KeyboardButton(R.id.kb_o, R.drawable.kb2, R.drawable.kb2_on, R.drawable.kb2_off),
                new Keyboard.KeyboardButton(R.id.kb_p, R.drawable.kb2, R.drawable.kb2_on, R.drawable.kb2_off),
                new Keyboard.KeyboardButton(R.id.kb_back, R.drawable.kb2, R.drawable.kb2_on, R.drawable.kb2_off),
                new Keyboard.KeyboardButton(R.id.kb_a, R.drawable.kb1, R.drawable.kb1_on, R.drawable.kb1_off),
                new Keyboard.KeyboardButton(R.id.kb_s, R.drawable.kb1, R.drawable.kb1_on, R.drawable.kb1_off),
                new Keyboard.KeyboardButton(R.id.kb_d, R.drawable.kb1, R.drawable.kb1_on, R.drawable.kb1_off),
                new Keyboard.KeyboardButton(R.id.kb_f, R.drawable.kb1, R.drawable.kb1_on, R.drawable.kb1_off),
                new Keyboard.KeyboardButton(R.id.kb_g, R.drawable.kb3, R.drawable.kb3_on, R.drawable.kb3_off),
                new Keyboard.KeyboardButton(R.id.kb_h, R.drawable.kb2, R.drawable.kb2_on, R.drawable.kb2_off),
                new Keyboard.KeyboardButton(R.id.kb_j, R.drawable.kb2, R.drawable.kb2_on, R.drawable.kb2_off),
                new Keyboard.KeyboardButton(R.id.kb_k, R.drawable.kb2, R.drawable.kb2_on, R.drawable.kb2_off),
                new Keyboard.KeyboardButton(R.id.kb_l, R.drawable.kb2, R.drawable.kb2_on, R.drawable.kb2_off),
                new Keyboard.KeyboardButton(R.id.kb_shift, R.drawable.kb1, R.drawable.kb1_on, R.drawable.kb1_off),
                new Keyboard.KeyboardButton(R.id.kb_z, R.drawable.kb1, R.drawable.kb1_on, R.drawable.kb1_off),
                new Keyboard.KeyboardButton(R.id.kb_x, R.drawable.kb1, R.drawable.kb1_on, R.drawable.kb1_off),
                new Keyboard.KeyboardButton(R.id.kb_c, R.drawable.kb1, R.drawable.kb1_on, R.drawable.kb1_off),
                new Keyboard.KeyboardButton(R.id.kb_v, R.drawable.kb3, R.drawable.kb3_on, R.drawable.kb3_off),
                new Keyboard.KeyboardButton(R.id.kb_b, R.drawable.kb2, R.drawable.kb2_on, R.drawable.kb2_off),
                new Keyboard.KeyboardButton(R.id.kb_n, R.drawable.kb2, R.drawable.kb2_on, R.drawable.kb2_off),
                new Keyboard.KeyboardButton(R.id.kb_m, R.drawable.kb2, R.drawable.kb2_on, R.drawable.kb2_off),
                new Keyboard.KeyboardButton(R.id.kb_enter, R.drawable.kb2, R.drawable.kb2_on, R.drawable.kb2_off),
                new Keyboard.KeyboardButton(R.id.kb_at, R.drawable.kb1, R.drawable.kb1_on, R.drawable.kb1_off),
                new Keyboard.KeyboardButton(R.id.kb_dot, R.drawable.kb1, R.drawable.kb1_on, R.drawable.kb1_off),
                new Keyboard.KeyboardButton(R.id.kb_space, R.drawable.kb3, R.drawable.kb3_on, R.drawable.kb3_off),
                new Keyboard.KeyboardButton(R.id.kb_comma, R.drawable.kb2, R.drawable.kb2_on, R.drawable.kb2_off),
                new Keyboard.KeyboardButton(R.id.kb_alt, R.drawable.kb2, R.drawable.kb2_on, R.drawable.kb2_off),
                new Keyboard.KeyboardButton(R.id.kb_en, R.drawable.kb3_off, R.drawable.kb3_off, R.drawable.kb3_off),
                new Keyboard.KeyboardButton(R.id.kb_rus, R.drawable.kb3_off, R.drawable.kb3_off, R.drawable.kb3_off)
        );
        // Both calls name the same "EN" layout, so the keyboard is set up in that state before the
        // first show call.
        keyboard.process("EN");
        keyboard.invalidate("EN");
    }

    /**
     * The fields are assigned before clear and reset, so anything that reads input or context from
     * this dialog already sees the new session. The dialog becomes visible only after the keyboard
     * has been cleared with the prompt and reset for the context.
     */
    public void show(KeyboardContext context, Input input, String prompt) {
        this.input = input;
        this.context = context;
        keyboard.clear(prompt);
        keyboard.reset(context);

        super.show();
    }

    /**
     * Entry point for callers that already hold coordinates; it bypasses the press-only filtering
     * applied to MotionEvents below.
     */
    public void handleScreenTouch(final float x, final float y) {
        keyboard.handleScreenTouch(x, y);
    }

    /**
     * Left empty because key geometry is not tracked here; the keyboard is measured in
     * onWindowFocusChanged instead.
     */
    @Override
    protected void updateButtonCoordinates() {
    }

    @Override
    protected void handleScreenTouch(final MotionEvent event) {
        // Masking strips the pointer index so ACTION_POINTER_DOWN is recognised. UP, POINTER_UP,
        // MOVE and CANCEL are ignored, so a key fires on press and dragging onto another key does
        // nothing. DOWN and POINTER_DOWN reach the default branch.
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_POINTER_UP:
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_MOVE: break;
            default: {
                // Only the pointer that went down is reported; keys held by other fingers are
                // not reported again.
                int p = event.getActionIndex();
                keyboard.handleScreenTouch(event.getX(p), event.getY(p));
            }
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // The window's views have been laid out by the time it gains focus, so sizes read then are
        // real. Losing focus leaves the last measurement in place.
        if (hasFocus) {
            keyboard.measure(true);
        }
    }

}
