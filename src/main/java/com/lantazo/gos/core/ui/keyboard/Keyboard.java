/*
 * Drives an on-screen keyboard inside a KeyboardDialog and types into its EditText. Static tables
 * map each key's text-view id to a KeyDef for the EN and RU layouts. Callers add buttons, call
 * process to bind views and listeners, call measure once the layout has positions, and call reset
 * or invalidate to pick a language. Touches reach handleScreenTouch, which finds a button through
 * a coarse 12-by-5 grid and runs its KeyDownListener. Shift, alt and the selected button are state
 * shared by all listeners, and several methods synchronize on the keyboard.
 */
package com.lantazo.gos.core.ui.keyboard;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Vibrator;
import android.widget.EditText;
import android.widget.TextView;

import com.lantazo.gos.R;
import com.lantazo.gos.core.ui.ElementXY;
import com.lantazo.gos.core.ui.UI;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

class Keyboard {
    /**
     * Space character, used both for the space key and as filler for keys that have no character
     * in a mode, so those keys show and type a space.
     */
    final static char empty = ' ';

    /**
     * Layout tables keyed by language code ("EN" or "RU"), each mapping a key's text-view id to
     * its KeyDef; the lookup is case-sensitive, so any other code gives null.
     */
    static Map<String, Map<Integer, KeyDef>> keydefs = new HashMap<String, Map<Integer, KeyDef>>();

    static {
        // English
        Map<Integer, KeyDef> en_keydefs = new HashMap<Integer, KeyDef>();

        en_keydefs.put(R.id.kb_esc, new KeyDef("CE"));
        en_keydefs.put(R.id.kb_q, new KeyDef('q', 'Q', '1'));
        en_keydefs.put(R.id.kb_w, new KeyDef('w', 'W', '2'));
        en_keydefs.put(R.id.kb_e, new KeyDef('e', 'E', '3'));
        en_keydefs.put(R.id.kb_r, new KeyDef('r', 'R', '4'));
        en_keydefs.put(R.id.kb_t, new KeyDef('t', 'T', '5'));
        en_keydefs.put(R.id.kb_y, new KeyDef('y', 'Y', '6'));
        en_keydefs.put(R.id.kb_u, new KeyDef('u', 'U', '7'));
        en_keydefs.put(R.id.kb_i, new KeyDef('i', 'I', '8'));
        en_keydefs.put(R.id.kb_o, new KeyDef('o', 'O', '9'));
        en_keydefs.put(R.id.kb_p, new KeyDef('p', 'P', '0'));
        en_keydefs.put(R.id.kb_back, new KeyDef("<"));
        en_keydefs.put(R.id.kb_a, new KeyDef('a', 'A', empty));
        en_keydefs.put(R.id.kb_s, new KeyDef('s', 'S', empty));
        en_keydefs.put(R.id.kb_d, new KeyDef('d', 'D', empty));
        en_keydefs.put(R.id.kb_f, new KeyDef('f', 'F', empty));
        en_keydefs.put(R.id.kb_g, new KeyDef('g', 'G', empty));
        en_keydefs.put(R.id.kb_h, new KeyDef('h', 'H', empty));
        en_keydefs.put(R.id.kb_j, new KeyDef('j', 'J', empty));
        en_keydefs.put(R.id.kb_k, new KeyDef('k', 'K', empty));
        en_keydefs.put(R.id.kb_l, new KeyDef('l', 'L', empty));
        en_keydefs.put(R.id.kb_shift, new KeyDef("Shift"));
        en_keydefs.put(R.id.kb_z, new KeyDef('z', 'Z', empty));
        en_keydefs.put(R.id.kb_x, new KeyDef('x', 'X', empty));
        en_keydefs.put(R.id.kb_c, new KeyDef('c', 'C', '('));
        en_keydefs.put(R.id.kb_v, new KeyDef('v', 'V', ':'));
        en_keydefs.put(R.id.kb_b, new KeyDef('b', 'B', ')'));
        en_keydefs.put(R.id.kb_n, new KeyDef('n', 'N', empty));
        en_keydefs.put(R.id.kb_m, new KeyDef('m', 'M', empty));
        en_keydefs.put(R.id.kb_enter, new KeyDef("Enter"));
        en_keydefs.put(R.id.kb_at, new KeyDef('@', '_', '-'));
        en_keydefs.put(R.id.kb_dot, new KeyDef('?', '<', ','));
        // The space key is a character key with all three characters empty, so the default
        // listener types a space in every mode.
        en_keydefs.put(R.id.kb_space, new KeyDef(empty, empty, empty));
        en_keydefs.put(R.id.kb_comma, new KeyDef('.', '>', '!'));
        en_keydefs.put(R.id.kb_alt, new KeyDef("Alt"));
        en_keydefs.put(R.id.kb_en, new KeyDef("EN"));
        en_keydefs.put(R.id.kb_rus, new KeyDef("RU"));


        // Russian
        Map<Integer, KeyDef> ru_keydefs = new HashMap<Integer, KeyDef>();
        ru_keydefs.put(R.id.kb_esc, new KeyDef("CE"));
        ru_keydefs.put(R.id.kb_q, new KeyDef('й', 'Й', '1'));
        ru_keydefs.put(R.id.kb_w, new KeyDef('ц', 'Ц', '2'));
        ru_keydefs.put(R.id.kb_e, new KeyDef('у', 'У', '3'));
        ru_keydefs.put(R.id.kb_r, new KeyDef('к', 'К', '4'));
        ru_keydefs.put(R.id.kb_t, new KeyDef('е', 'Е', '5'));
        ru_keydefs.put(R.id.kb_y, new KeyDef('н', 'Н', '6'));
        ru_keydefs.put(R.id.kb_u, new KeyDef('г', 'Г', '7'));
        ru_keydefs.put(R.id.kb_i, new KeyDef('ш', 'Ш', '8'));
        ru_keydefs.put(R.id.kb_o, new KeyDef('щ', 'Щ', '9'));
        ru_keydefs.put(R.id.kb_p, new KeyDef('з', 'З', '0'));
        ru_keydefs.put(R.id.kb_back, new KeyDef("<"));
        ru_keydefs.put(R.id.kb_a, new KeyDef('ф', 'Ф', 'ю'));
        ru_keydefs.put(R.id.kb_s, new KeyDef('ы', 'Ы', 'Ю'));
        ru_keydefs.put(R.id.kb_d, new KeyDef('в', 'В', empty));
        ru_keydefs.put(R.id.kb_f, new KeyDef('а', 'А', ','));
        ru_keydefs.put(R.id.kb_g, new KeyDef('п', 'П', '.'));
        ru_keydefs.put(R.id.kb_h, new KeyDef('р', 'Р', 'ъ'));
        ru_keydefs.put(R.id.kb_j, new KeyDef('о', 'О', 'Ъ'));
        ru_keydefs.put(R.id.kb_k, new KeyDef('л', 'Л', 'э'));
        ru_keydefs.put(R.id.kb_l, new KeyDef('д', 'Д', 'Э'));
        ru_keydefs.put(R.id.kb_shift, new KeyDef("Shift"));
        ru_keydefs.put(R.id.kb_z, new KeyDef('я', 'Я', '_'));
        ru_keydefs.put(R.id.kb_x, new KeyDef('ч', 'Ч', '-'));
        ru_keydefs.put(R.id.kb_c, new KeyDef('с', 'С', '('));
        ru_keydefs.put(R.id.kb_v, new KeyDef('м', 'М', ':'));
        ru_keydefs.put(R.id.kb_b, new KeyDef('и', 'И', ')'));
        ru_keydefs.put(R.id.kb_n, new KeyDef('т', 'Т', '>'));
        ru_keydefs.put(R.id.kb_m, new KeyDef('ь', 'Ь', '<'));
        ru_keydefs.put(R.id.kb_enter, new KeyDef("Enter"));
        ru_keydefs.put(R.id.kb_at, new KeyDef('б', 'Б', '@'));
        ru_keydefs.put(R.id.kb_dot, new KeyDef('х', 'Х', '?'));
        ru_keydefs.put(R.id.kb_space, new KeyDef(empty, empty, empty));
        ru_keydefs.put(R.id.kb_comma, new KeyDef('ж', 'Ж', '!'));
        ru_keydefs.put(R.id.kb_alt, new KeyDef("Alt"));
        ru_keydefs.put(R.id.kb_en, new KeyDef("EN"));
        ru_keydefs.put(R.id.kb_rus, new KeyDef("RU"));

        keydefs.put("EN", en_keydefs);
        keydefs.put("RU", ru_keydefs);
    }


    /**
     * The last character key pressed; it keeps the selected background until the next character
     * key press deselects it.
     */
    KeyboardButton selected = null;

    /**
     * One listener instance is shared by all character keys.
     */
    KeyDownListener defaultKeyListener = new DefaultKeyDownListener();

    /**
     * Set after the first measure so that later calls skip measuring.
     */
    volatile boolean measured = false;
    volatile boolean shifted = false;
    volatile boolean alternate = false;


    KeyboardDialog ctx;
    EditText input;
    List<KeyboardButton> buttons;

    /**
     * Current layout code; it is null until the first invalidate, so that first call always loads
     * a layout.
     */
    volatile String lang;

    Vibrator vibrator;


    /**
     * The dialog must already contain kb_input. Touch, click, long-click and selection handling on
     * the field are replaced or turned off, so typing goes through this keyboard's listeners.
     */
    public Keyboard(KeyboardDialog ctx) {
        this.ctx = ctx;
        this.input = (EditText) ctx.findViewById(R.id.kb_input);
        this.vibrator = (Vibrator) ctx.getContext().getSystemService(Context.VIBRATOR_SERVICE);
        this.input.setOnTouchListener(new KeyboardSuppressingListener());
        this.input.setLongClickable(false);
        this.input.setClickable(false);
        this.input.setTextIsSelectable(false);
        buttons = new ArrayList<KeyboardButton>();
    }


    /**
     * Order matters: process, measureGrid and reset pick buttons by index, so buttons must be
     * added in the layout's fixed order, with the two language keys last.
     */
    public void addButtons(KeyboardButton... moreButtons) {
        for (KeyboardButton button : moreButtons) {
            buttons.add(button);
        }
    }


    public void process(String language) {
        for (KeyboardButton button : buttons) {
            button.process(this);

            // text_id must be a key of the layout table; a missing id leaves keydef null, and the
            // functional check below then throws.
            button.keydef = keydefs.get(language).get(button.text_id);

            UI.typeface(ctx, "neo", button.text_id);

            // Functional keys get no listener here; the fixed indices below supply them.
            if (!button.keydef.functional) {
                button.keyDownListener = defaultKeyListener;
            }
        }

        UI.typeface(ctx, "neo", R.id.kb_input);

        // Backspace
        buttons.get(11).keyDownListener = new BackspaceListener();
        // Shift
        buttons.get(21).keyDownListener = new ShiftListener();
        // Alt
        buttons.get(34).keyDownListener = new AltListener();
        // Clear
        buttons.get(0).keyDownListener = new ClearListener();
        // Enter
        buttons.get(29).keyDownListener = new EnterListener();
        // Select Language
        buttons.get(35).keyDownListener = new LanguageSelectListener();
        // Both language keys use the same listener type, and each switches to the layout named by
        // its own label.
        buttons.get(36).keyDownListener = new LanguageSelectListener();
    }


    /**
     * Switches layout only when language differs from lang, ignoring case. Shift and alt are
     * cleared and every character key returns to its normal character, while functional keys keep
     * their labels.
     */
    public void invalidate(String language) {
        if (!language.equalsIgnoreCase(lang)) {
            lang = language;

            alternate = shifted = false;

            // The local map shadows the static field; this.keydefs still reaches the static table.
            // An unknown language gives null here, and the loop then throws.
            Map<Integer, KeyDef> keydefs = this.keydefs.get(language);
            for (KeyboardButton button : buttons) {
                button.keydef = keydefs.get(button.text_id);
                if (!button.isFunctional()) {
                    button.normal();
                }
            }
        }
    }


    /**
     * Measures each button against its view, then builds the touch grid. It runs once: after
     * measured is set, later calls return at once even when force is true, so positions must be
     * final by the first call.
     */
    public void measure(boolean force) {
        synchronized (this) {
            if (!measured) {
                for (KeyboardButton button : buttons)
                    button.measure(force);
                measureGrid();
                measured = true;
            }
        }
    }


    /**
     * Touch lookup from cell id (column + row*12) to the buttons whose top or bottom edge crosses
     * that cell, keyed by text id.
     */
    Map<Integer, Map<Integer, KeyboardButton>> grid = new HashMap<Integer, Map<Integer, KeyboardButton>>();

    int grid_start_x = 0;
    int grid_start_y = 0;

    int grid_cell_width = 0;
    int grid_cell_height = 0;


    /**
     * The origin comes from button 0's position. Cell width is the x-offset from button 0 to
     * button 1, and cell height is the y-offset from button 0 to button 12, so those three buttons
     * must sit at those places in the layout. All 60 cells are created empty before filling.
     */
    private void measureGrid() {
        KeyboardButton q = buttons.get(0);
        KeyboardButton w = buttons.get(1);
        KeyboardButton a = buttons.get(12);

        grid_start_x = q.xy[0];
        grid_start_y = q.xy[1];

        grid_cell_width = w.xy[0] - q.xy[0];
        grid_cell_height = a.xy[1] - q.xy[1];

        grid.clear();

        for (int y=0; y < 5; y++)
            for (int x=0; x < 12; x++)
                grid.put(x + (y*12), new HashMap<Integer, KeyboardButton>());

        for (KeyboardButton button : buttons) {
            // Registering both the top and the bottom edge lists a button in both rows when its
            // height spans two rows.
            assignGridCell(button, button.xy[0], button.xy[1], button.width);
            assignGridCell(button, button.xy[0], button.xy[1] + button.height, button.width);
        }
    }


    /**
     * Samples four points along one horizontal edge: the left end, one third, two thirds and the
     * right end. For width 90 the offsets are 0, 30, 60 and 90, so a key two cells wide lands in
     * every cell it covers. Each computed id must already exist in grid (0 to 59).
     */
    private void assignGridCell(KeyboardButton button, int startX, int startY, int width) {
        int oneThird = width / 3;
        int[] sample = new int[] { 0, oneThird, oneThird + oneThird, width };

        for (int delta : sample) {
            int cellId = getGridCellId(startX + delta, startY);
            grid.get(cellId).put(button.text_id, button);
        }
    }


    /**
     * Integer division maps a point to its cell. Example: origin (10,100), cell 40x50, point
     * (95,210) gives gridX = 85/40 = 2, gridY = 110/50 = 2, id = 2 + 24 = 26. Division truncates
     * toward zero, so points less than one cell left of or above the origin still map to column or
     * row 0.
     */
    private int getGridCellId(int x, int y) {
        int gridX = (x - grid_start_x) / grid_cell_width;
        int gridY = (y - grid_start_y) / grid_cell_height;
        return gridX + (gridY * 12);
    }



    /**
     * Turns a screen touch into a key press. Only the buttons registered in the touched cell are
     * candidates, and a cell id outside the grid finds no map, so that touch is ignored.
     */
    public synchronized void handleScreenTouch(float x, float y) {
        int cellId = getGridCellId((int) x, (int) y);

        Map<Integer, KeyboardButton> buttons = grid.get(cellId);
        if (buttons != null) {

            // An exact hit is tried first. isSelected returns false inside the debounce window,
            // and it records the touch time on a hit.
            for (KeyboardButton button : buttons.values()) {
                if (button.isSelected(x, y)) {
                    button.keyDownListener.keyDown(button);
                    return;
                }
            }

            // With no exact hit, the candidate whose centre is nearest wins. The distance is
            // truncated to an int, and on a tie the first button iterated is kept; HashMap
            // iteration order is unspecified.
            int shortestDistance = Integer.MAX_VALUE;
            KeyboardButton preferredButton = null;
            for (KeyboardButton button : buttons.values()) {
                int[] center = button.getCenter();
                int distance = (int) Math.sqrt(Math.pow(center[0] - x, 2) + Math.pow(center[1] - y, 2));
                if (distance < shortestDistance)  {
                    shortestDistance = distance;
                    preferredButton = button;
                }
            }

            if (preferredButton != null) {
                // This path checks the debounce window but does not record the touch in lastTouch.
                if (preferredButton.isTouchable(System.currentTimeMillis())) {
                    preferredButton.keyDownListener.keyDown(preferredButton);
                }
            }
        }
    }


    /**
     * Types the button's current character at the cursor and moves the highlight to this button.
     * It then calls unshift, so shift applies to one character while alt mode stays on.
     */
    private class DefaultKeyDownListener implements KeyDownListener {
        public void keyDown(KeyboardButton button) {
            final Keyboard keyboard = button.keyboard;

            keyboard.vibrate();

            if (selected != null)
                selected.deselect();
            button.select();
            selected = button;

            String input = String.valueOf(button.current);

            int cursorPos = keyboard.input.getSelectionStart();
            keyboard.input.getText().insert(cursorPos, input);

            keyboard.unshift();
        }
    }


    /**
     * Removes the character before the cursor by rebuilding the whole text, then puts the cursor
     * where that character was: 'abc' with the cursor at 2 becomes 'ac' with the cursor at 1. It
     * does nothing at position 0 or on empty text, and a pending shift is cancelled first.
     */
    private class BackspaceListener implements KeyDownListener {

        @Override
        public void keyDown(KeyboardButton button) {

            button.keyboard.vibrate();
            button.keyboard.unshift();

            int cursorPosition = input.getSelectionStart();
            StringBuffer text = new StringBuffer();
            text.append(input.getText().toString());

            if (text.length() > 0 && cursorPosition > 0) {
                int newPosition = cursorPosition-1;
                text.delete(newPosition, cursorPosition);
                input.setText(text.toString());
                input.setSelection(newPosition);
            }
        }
    }


    /**
     * A short 20 ms haptic pulse for an accepted key.
     */
    public void vibrate() {
        vibrator.vibrate(20);
    }


    private class ShiftListener implements KeyDownListener {

        @Override
        public void keyDown(KeyboardButton button) {
            button.keyboard.shift();
        }
    }


    private class AltListener implements KeyDownListener {

        @Override
        public void keyDown(KeyboardButton button) {
            button.keyboard.alt();
        }
    }


    private class ClearListener implements KeyDownListener {
        @Override
        public void keyDown(KeyboardButton button) {
            button.keyboard.unshift(true);
            button.keyboard.clear();
        }
    }


    private class EnterListener implements KeyDownListener {
        @Override
        public void keyDown(KeyboardButton button) {
            button.keyboard.vibrate();
            button.keyboard.unshift(true);
            button.keyboard.enter();
        }
    }


    private class LanguageSelectListener implements KeyDownListener {
        @Override
        public void keyDown(KeyboardButton button) {
            if (button.isEnabled()) {
                button.keyboard.vibrate();
                // The label shown on the pressed button is used as the language code, so it must
                // match a key of keydefs; hidden language buttons are disabled and do nothing.
                button.keyboard.invalidate(button.text.getText().toString());
            }
        }
    }


    /**
     * Copies the trimmed text into the dialog's input field and dismisses the dialog, so leading
     * and trailing spaces, typed ones included, are dropped.
     */
    public void enter() {
        shifted = false;

        String text = input.getText().toString().trim();
        ctx.input.setText(text);
        ctx.dismiss();
    }


    public synchronized void clear() {
        input.setText("");
    }


    /**
     * Replaces the field's content with the given text.
     */
    public void clear(String text) {
        input.setText("");
        input.append(text);
    }


    /**
     * A null context leaves the buttons and the layout unchanged. Otherwise it shows or hides the
     * last two buttons and loads RU or EN, and invalidate still skips the reload when that layout
     * is already active.
     */
    public void reset(KeyboardContext keyboardContext) {
        if (keyboardContext != null) {
            // the last two buttons are the language selectors
            if (keyboardContext.canChangeLanguage()) {
                buttons.get(buttons.size()-1).show();
                buttons.get(buttons.size()-2).show();
            }
            else {
                buttons.get(buttons.size()-1).hide();
                buttons.get(buttons.size()-2).hide();
            }

            // -3 selects the Russian layout
            if (keyboardContext.getActiveLanguage() == -3) {
                invalidate("RU");
            }
            else {
                invalidate("EN");
            }
        }
    }


    /**
     * Each character key cycles through its own shift(): normal or alternate goes to shifted, and
     * anything else goes back to normal, so 'q' or '1' shows 'Q' and a second press shows 'q'. The
     * flag flips and alt mode ends.
     */
    public synchronized void shift() {
        for (KeyboardButton button : buttons) {
            if (!button.keydef.functional) {
                button.shift();
            }
        }
        shifted = !shifted;
        alternate = false;
    }


    public synchronized void unshift() {
        unshift(false);
    }


    /**
     * Returns character keys to normal and clears both flags. Without force it does nothing in alt
     * mode, so alt stays on while typing; Clear and Enter pass true to always reset.
     */
    public synchronized void unshift(boolean force) {
        if (force || !alternate) {
            shifted = false;
            alternate = false;
            for (KeyboardButton button : buttons) {
                if (!button.keydef.functional) {
                    button.normal();
                }
            }
        }
    }


    /**
     * Each character key flips between alternate and normal, so 'q' shows '1' and a second press
     * shows 'q'; keys with no alternate show a space.
     */
    public synchronized void alt() {
        for (KeyboardButton button : buttons) {
            if (!button.isFunctional()) {
                button.alt();
            }
        }
        alternate = !alternate;
        shifted = false;
    }


    /**
     * One key: its view, three background drawables, the layout entry and the listener run on
     * press. process must run before any method that touches views.
     */
    public static class KeyboardButton extends ElementXY {
        public int text_id; // text field id
        public int normal_bg; // background res id
        public int selected_bg; // background res id
        public int disabled_bg; // background res id
        public TextView text;
        public TextView container;
        public Drawable normal_bg_dr;
        public Drawable selected_bg_dr;
        public Drawable disabled_bg_dr;
        public Keyboard keyboard;
        public KeyDef keydef;
        public KeyDownListener keyDownListener;

        public boolean enabled = true;

        /**
         * Time in ms of the last exact hit; the starting value 0 lets the first touch through.
         */
        public long lastTouch = 0;

        /**
         * The character shown and typed; it stays unset until normal, shift or alt runs.
         */
        public char current;


        public KeyboardButton(int text_id, int normal_bg, int selected_bg, int disabled_bg) {
            this.text_id = text_id;
            this.normal_bg = normal_bg;
            this.selected_bg = selected_bg;
            this.disabled_bg = disabled_bg;
        }


        public void process(Keyboard keyboard) {
            this.keyboard = keyboard;
            this.text = (TextView) this.keyboard.ctx.findViewById(text_id);
            // The text view also serves as the container used for backgrounds and measuring.
            this.container = text;
            this.normal_bg_dr = this.keyboard.ctx.getContext().getResources().getDrawable(normal_bg);
            this.selected_bg_dr = this.keyboard.ctx.getContext().getResources().getDrawable(selected_bg);
            this.disabled_bg_dr = this.keyboard.ctx.getContext().getResources().getDrawable(disabled_bg);
        }


        public void select() {
            container.setBackgroundDrawable(selected_bg_dr);
        }


        public void deselect() {
            container.setBackgroundDrawable(normal_bg_dr);
        }


        /**
         * A disabled button keeps its grid entries; listeners that check isEnabled, such as the
         * language listener, ignore it.
         */
        public void disable() {
            enabled = false;
            container.setBackgroundDrawable(disabled_bg_dr);
        }


        public void enable() {
            enabled = true;
            deselect();
        }


        public boolean isEnabled() {
            return enabled;
        }


        public void measure(boolean force) {
            super.measure(container, force);
        }


        /**
         * Bounds are inclusive on all edges, so keys that share an edge both match there.
         * lastTouch is updated only when the key is touchable and hit.
         */
        public synchronized boolean isSelected(float x, float y) {
            long now = System.currentTimeMillis();
            if (isTouchable(now)) {
                int ix = (int) x;
                int iy = (int) y;
                boolean hit = ix >= xy[0] && ix <= (xy[0] + width) && iy >= xy[1] && iy <= (xy[1] + height);
                if (hit)
                    lastTouch = now;
                return hit;
            }
            else
                return false;
        }


        /**
         * Debounce: a press counts only if more than 20 ms (functional key) or 150 ms (character
         * key) have passed since lastTouch. A character key hit at t=1000 is ignored until t=1151.
         * keydef must be set.
         */
        public boolean isTouchable(long time) {
            return (time - lastTouch) > (keydef.functional ? 20 : 150);
        }


        /**
         * A button with no layout entry is treated as a character key.
         */
        public boolean isFunctional() {
            return keydef != null ? keydef.functional : false;
        }


        public void shift() {
            if (current == keydef.normal || current == keydef.alternate)
                current = keydef.shifted;
            else
                current = keydef.normal;
            text.setText(String.valueOf(current));
        }


        public void alt() {
            if (current != keydef.alternate)
                current = keydef.alternate;
            else
                current = keydef.normal;
            text.setText(String.valueOf(current));
        }


        public void normal() {
            current = keydef.normal;
            text.setText(String.valueOf(keydef.normal));
        }


        public void hide() {
            disable();
            UI.hide(text);
        }


        public void show() {
            enable();
            UI.show(text);
        }
    }

    private interface KeyDownListener {
        public void keyDown(KeyboardButton button);
    }
}
