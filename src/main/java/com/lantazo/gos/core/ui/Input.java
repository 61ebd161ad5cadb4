/*
 * Text field that shows a gray placeholder message, read from the Input styleable, whenever its
 * trimmed content is empty, and white text otherwise. The text, focus and selection callbacks
 * together restore the placeholder, tint it gray and keep the caret at its start. text() and
 * hasText() let callers tell real input from the placeholder.
 */
package com.lantazo.gos.core.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.EditText;

import com.lantazo.gos.R;

public class Input extends EditText {

  static final int ACTIVE_COLOR = Color.rgb(255, 255, 255);

  String message;

  public Input(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    extractMessage(context, attrs);
  }

  public Input(Context context, AttributeSet attrs) {
    super(context, attrs);
    extractMessage(context, attrs);
  }

  @Override
  protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
    super.onTextChanged(text, start, lengthBefore, lengthAfter);
    if (message != null) {
      final String input = text.toString().trim();
      // Deleting the last letter clears the field and inserts the message; that insert triggers
      // this method again, where the trimmed input equals the message and so turns gray.
      if (input.length() == 0) {
        getText().clear();
        setTextColor(Color.GRAY);
        getText().insert(0, message);
        setSelection(0);
      } else {
        setTextColor(ACTIVE_COLOR);
        // Typed text matching the message ignoring case is shown gray like the placeholder.
        if (message.equalsIgnoreCase(input)) setTextColor(Color.GRAY);
      }
    }
  }

  @Override
  protected void onFocusChanged(boolean gainFocus, int direction, Rect previouslyFocusedRect) {
    super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);
    if (message != null) {
      final String value = getInputText();
      if (gainFocus) {
        setTextColor(ACTIVE_COLOR);
        if (message.equalsIgnoreCase(value)) {
          setTextColor(Color.GRAY);
        }
      } else if (value.length() == 0) {
        setText(message);
        setTextColor(Color.GRAY);
      }
    }
  }

  @Override
  protected void onSelectionChanged(int selStart, int selEnd) {
    // A collapsed caret over the placeholder is sent back to 0 so typing starts before the
    // message; ranged selections go to the superclass.
    if (selStart == selEnd) {
      if (message != null) {
        final String input = getInputText();
        if (message.equalsIgnoreCase(input)) setSelection(0);
      }
    } else {
      super.onSelectionChanged(selStart, selEnd);
    }
  }

  void extractMessage(Context ctx, AttributeSet attrs) {
    final TypedArray a =
        ctx.getTheme().obtainStyledAttributes(attrs, R.styleable.Input, 0, 0);
    try {
      // Index 0 is the first attribute in the Input styleable; when it is not set the message is
      // null and the placeholder logic is skipped.
      this.message = a.getString(0);
    } finally {
      a.recycle();
    }
  }

  private String getInputText() {
    return getText().toString().trim();
  }

  public boolean hasText() {
    // Compares the untrimmed text; with a null message this is always true.
    return !(getText().toString().equalsIgnoreCase(message));
  }

  /**
   * Returns the trimmed input, or an empty string while the placeholder is displayed.
   */
  public String text() {
    if (hasText()) return getInputText();
    return "";
  }

  public String getMessage() {
    return message;
  }

  public void setMessage(String message) {
    this.message = message;
  }
}
