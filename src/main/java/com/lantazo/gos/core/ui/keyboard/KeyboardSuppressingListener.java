/*
 * Touch listener that lets a view handle each touch as usual and then hides the system soft
 * keyboard, so the view works without the platform keyboard showing.
 */
package com.lantazo.gos.core.ui.keyboard;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

public class KeyboardSuppressingListener implements View.OnTouchListener {

    @Override
    public boolean onTouch(View v, MotionEvent evt) {
        v.onTouchEvent(evt);
        hideSoftKeyboard(v);
        // Consuming the event keeps other handlers out; the view has already received it through
        // onTouchEvent above.
        return true;
    }

    void hideSoftKeyboard(View view) {
        InputMethodManager imm = (InputMethodManager) view.getContext()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

}
