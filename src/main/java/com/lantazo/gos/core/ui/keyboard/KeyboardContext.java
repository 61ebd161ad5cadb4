/*
 * Lets the caller choose whether the language keys show and which layout starts.
 */
package com.lantazo.gos.core.ui.keyboard;

public interface KeyboardContext {
    public boolean canChangeLanguage();

    public int getActiveLanguage();
}
