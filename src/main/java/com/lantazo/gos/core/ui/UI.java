/*
 * Static helpers for Android screens. They find views by id in an Activity, Dialog or View and set
 * their text, colors, images, backgrounds, visibility, fonts, listeners and sizes, mostly doing
 * nothing when the host or view is null. They also format numbers, clock times and elapsed
 * durations, and turn game dependency lists into display text. Resource ids are looked up by name
 * through reflection on R and cached. Feedback goes through a vibrator and sound service taken
 * from Gos.sf() when the class loads, and one shared alert dialog is kept in pd, with each new
 * alert replacing the one before.
 */
package com.lantazo.gos.core.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.IBinder;
import android.os.Vibrator;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.lantazo.gos.Gos;
import com.lantazo.gos.R;
import com.lantazo.gos.core.BaseActivity;
import com.lantazo.gos.core.Ref;
import com.lantazo.gos.core.ui.dialog.AlertDialog;
import com.lantazo.gos.game.domain.dependency.ArenaConstraintDependency;
import com.lantazo.gos.game.domain.dependency.Dependency;
import com.lantazo.gos.game.domain.dependency.MechLevelDependency;
import com.lantazo.gos.game.domain.dependency.ResourceDependency;
import com.lantazo.gos.game.domain.dependency.TechLevelDependency;
import com.lantazo.gos.logic.service.sound.SoundService;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

/**
 * Every member is static. The vibrator and sound service fields are initialised from Gos.sf() when
 * the class first loads, so that call runs before any helper here does.
 */
public class UI {

    /**
     * Fixed English labels that agoString and ageString pair with a count. They are plain
     * constants, not string resources.
     */
    static final String ago_just_now = "just now";

    static final String ago_minutes_ago = "min ago";

    static final String ago_hours_ago = "hours ago";

    static final String ago_days_ago = "days ago";

    static final String ago_years_ago = "years ago";

    static final String age_just_created = "just created";

    static final String age_minutes = "minutes";

    static final String age_hours = "hours";

    static final String age_days = "days";

    /**
     * No decimal places, so counts are rounded by DecimalFormat's default half-even mode: 1.5
     * prints as "2" and 2.5 as "2".
     */
    private static final DecimalFormat dformat = new DecimalFormat("###");

    /**
     * 24-hour clock in the default time zone; formatTime passes epoch milliseconds to it.
     */
    private static final SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm:ss");

    private static Vibrator vibrator = Gos.sf().deviceVibrator();

    private static SoundService sfx = Gos.sf().soundService();

    /**
     * Name-to-id caches for the reflective lookups below. Only names that resolve are stored, so
     * an unknown name is looked up again on every call.
     */
    private static ConcurrentMap<String, Integer> fieldIdCache = new ConcurrentHashMap<>();

    private static ConcurrentMap<String, Integer> drawableIdCache = new ConcurrentHashMap<>();

    private static ConcurrentMap<String, Integer> stringIdCache = new ConcurrentHashMap<>();

    private static ConcurrentMap<String, Integer> rawIdCache = new ConcurrentHashMap<>();

    /**
     * Maps a color resource id to its resolved ARGB value, filled lazily by resolveColor.
     */
    private static ConcurrentMap<Integer, Integer> colorCache = new ConcurrentHashMap<>();

    /**
     * At least one integer digit and exactly two decimals: 3.14159 gives "3.14" and 0.5 gives
     * "0.50". The instance is shared, and format is synchronized on the class while it uses it.
     */
    private static final DecimalFormat df = new DecimalFormat("##0.00");

    /**
     * Maps a font name to its Typeface. It stays null until the first getTypeface call builds it.
     */
    private static Map<String, Typeface> typeface;

    /**
     * The alert dialog last shown by alert. The synchronized alert and hideAlert methods replace
     * and dismiss it under the class lock.
     */
    private static AlertDialog pd;


    /**
     * A null color leaves the view's current text color unchanged, because textColor skips null.
     */
    public static void text(Activity v, int id, String value) {
        text(v, id, value, null);
    }

    public static void text(Dialog v, int id, String value) {
        text(v, id, value, null);
    }

    public static void textAppend(Dialog v, int id, String value) {
        textAppend(v, id, value, null);
    }

    public static void text(View v, int id, String value) {
        text(v, id, value, null);
    }

    /**
     * The int value is a string resource id resolved through the view's context, not a number to
     * display. A null v throws here, before the delegate's null check can run.
     */
    public static void text(View v, int id, int value) {
        text(v, id, getString(v.getContext(), value));
    }

    /**
     * Here color is a color resource id, autoboxed and resolved through resolveColor.
     */
    public static void text(View v, int id, int value, int color) {
        text(v, id, getString(v.getContext(), value), color);
    }

    public static void text(Dialog v, int id, int value) {
        text(v, id, getString(v.getContext(), value));
    }


    public static void textAppend(Dialog v, int id, int value) {
        textAppend(v, id, getString(v.getContext(), value));
    }


    public static void text(Dialog v, int id, int value, int color) {
        text(v, id, getString(v.getContext(), value), color);
    }

    /**
     * Does nothing when the host is null or no view has that id. A view that exists but is not a
     * TextView fails the cast with ClassCastException.
     */
    public static void text(View v, int id, String value, Integer color) {
        if (v != null) {
            TextView et = find(v, id);
            if (et != null) {
                et.setText(value);
                textColor(et, color);
            }
        }
    }

    public static void text(Activity v, int id, String value, Integer color) {
        if (v != null) {
            TextView et = find(v, id);
            if (et != null) {
                et.setText(value);
                textColor(et, color);
            }
        }
    }

    public static void text(final Dialog v, int id, String value, Integer color) {
        if (v != null) {
            TextView et = find(v, id);
            if (et != null) {
                et.setText(value);
                textColor(et, color);
            }
        }
    }

    /**
     * Draws a glow behind the text: blur radius 20 with no x or y offset, in the resolved color
     * resource.
     */
    public static void shadowColor(final Dialog v, int id, int color) {
        if (v != null) {
            TextView tv = find(v, id);
            if (tv != null) {
                tv.setShadowLayer(20, 0, 0, resolveColor(tv.getResources(), color));
            }
        }
    }

    /**
     * Appends to the existing text instead of replacing it, then applies the optional color.
     */
    public static void textAppend(final Dialog v, int id, String value, Integer color) {
        if (v != null) {
            TextView et = find(v, id);
            if (et != null) {
                et.append(value);
                textColor(et, color);
            }
        }
    }

    /**
     * Skips the existence check that text does, because textColor(TextView, Integer) already
     * ignores a null view.
     */
    public static void textColor(View v, int id, Integer color) {
        if (v != null) {
            TextView et = find(v, id);
            textColor(et, color);
        }
    }

    public static void textColor(final TextView et, Integer color) {
        if (et != null && color != null) {
            et.setTextColor(resolveColor(et.getResources(), color));
        }
    }

    /**
     * Sets a flat background color from a color resource id. A null color leaves the current
     * background as it is.
     */
    public static void textBg(final TextView et, Integer color) {
        if (et != null && color != null) {
            et.setBackgroundColor(resolveColor(et.getResources(), color));
        }
    }

    /**
     * Returns "" when the host or the view is missing, so a caller cannot tell a missing field
     * from an empty one. The view must be an EditText.
     */
    public static String getText(Activity v, int id) {
        if (v != null) {
            EditText et = find(v, id);
            if (et != null) {
                return et.getText().toString();
            }
        }
        return "";
    }

    public static String getText(Dialog v, int id) {
        if (v != null) {
            EditText et = find(v, id);
            if (et != null) {
                return et.getText().toString();
            }
        }
        return "";
    }

    public static String getString(Dialog v, int string) {
        return getString(v.getContext(), string);
    }

    /**
     * An unknown id makes Resources throw NotFoundException.
     */
    public static String getString(Context v, int string) {
        return v.getResources().getString(string);
    }

    /**
     * The ImageView overload handles a missing view, so there is no null check here.
     */
    public static void image(View v, int id, int image) {
        if (v != null) {
            ImageView iv = find(v, id);
            image(iv, image);
        }
    }

    public static void image(View v, int id, Drawable image) {
        if (v != null) {
            ImageView iv = find(v, id);
            image(iv, image);
        }
    }

    public static void image(Dialog v, int id, Drawable image) {
        if (v != null) {
            ImageView iv = find(v, id);
            image(iv, image);
        }
    }

    public static void image(Activity v, int id, Drawable image) {
        if (v != null) {
            ImageView iv = find(v, id);
            image(iv, image);
        }
    }

    public static void image(Dialog v, int id, int image) {
        if (v != null) {
            ImageView iv = find(v, id);
            if (iv != null) {
                image(iv, image);
            }
        }
    }

    public static void image(BaseActivity v, int id, int image) {
        if (v != null) {
            ImageView iv = find(v, id);
            if (iv != null) {
                image(iv, image);
            }
        }
    }

    public static void image(ImageView iv, int image) {
        if (iv != null) {
            iv.setImageResource(image);
        }
    }

    public static void image(ImageView iv, Drawable image) {
        if (iv != null) {
            iv.setImageDrawable(image);
        }
    }

    /**
     * Replaces the view's background with a drawable resource. The Activity and View overloads
     * below work the same way.
     */
    public static void bg(Dialog v, int id, int image) {
        if (v != null) {
            View iv = find(v, id);
            if (iv != null) {
                iv.setBackgroundResource(image);
            }
        }
    }

    public static void bg(Activity v, int id, int image) {
        if (v != null) {
            View iv = find(v, id);
            if (iv != null) {
                iv.setBackgroundResource(image);
            }
        }
    }

    public static void bg(View v, int id, int image) {
        if (v != null) {
            View iv = find(v, id);
            if (iv != null) {
                iv.setBackgroundResource(image);
            }
        }
    }

    /**
     * Sets the background on the given view itself, with no lookup by id.
     */
    public static void bg(View v, int image) {
        if (v != null) {
            v.setBackgroundResource(image);
        }
    }

    /**
     * No null checks: a null activity or an absent view throws NullPointerException.
     */
    public static void invalidate(Activity v, int id) {
        View iv = find(v, id);
        iv.invalidate();
    }

    /**
     * Inflated with no parent, so the layout params on the XML root are not applied until the view
     * is added to a parent. Returns null for a null context.
     */
    public static View inflate(Context v, int id) {
        if (v != null) {
            LayoutInflater li = (LayoutInflater) v.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            return li.inflate(id, null);
        }
        return null;
    }

    /**
     * Returns true after inflating, which is what onCreateOptionsMenu returns to show the menu.
     * Returns false for a null activity.
     */
    public static boolean menu(Activity a, int id, Menu menu) {
        if (a != null) {
            MenuInflater inflater = a.getMenuInflater();
            inflater.inflate(id, menu);
            return true;
        }
        return false;
    }

    /**
     * Hides each id in turn. Each call goes through the single-id overload, which absorbs a null
     * activity.
     */
    public static void hide(Activity v, int... ids) {
        for (int id : ids) {
            hide(v, id);
        }
    }

    public static void hide(Activity v, int id) {
        if (v != null) {
            View iv = find(v, id);
            hide(iv);
        }
    }

    public static void hide(Dialog v, int id) {
        if (v != null) {
            View iv = find(v, id);
            hide(iv);
        }
    }

    public static void hide(View v, int id) {
        if (v != null) {
            View iv = find(v, id);
            hide(iv);
        }
    }

    public static void gone(View v, int id) {
        if (v != null) {
            View iv = find(v, id);
            gone(iv);
        }
    }

    public static void gone(Dialog v, int id) {
        if (v != null) {
            View iv = find(v, id);
            gone(iv);
        }
    }

    public static void gone(Activity v, int id) {
        if (v != null) {
            View iv = find(v, id);
            gone(iv);
        }
    }

    /**
     * INVISIBLE keeps the view's space in the layout, while gone removes it from layout.
     */
    public static void hide(View iv) {
        if (iv != null) {
            iv.setVisibility(View.INVISIBLE);
        }
    }

    public static void gone(View iv) {
        if (iv != null) {
            iv.setVisibility(View.GONE);
        }
    }


    /**
     * Unlike the Activity version, this also checks that the ids array is not null.
     */
    public static void hide(View v, int... ids) {
        if (v != null && ids != null) {
            for (int id : ids) {
                hide(v, id);
            }
        }
    }

    public static void show(Activity v, int id) {
        if (v != null) {
            View iv = find(v, id);
            show(iv);
        }
    }

    public static void show(Dialog v, int id) {
        if (v != null) {
            View iv = find(v, id);
            show(iv);
        }
    }

    public static void show(View v, int id) {
        if (v != null) {
            View iv = find(v, id);
            show(iv);
        }
    }

    /**
     * VISIBLE undoes both hide and gone.
     */
    public static void show(View iv) {
        if (iv != null) {
            iv.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Works like the Dialog typeface method but casts each found view to this package's Input
     * type.
     */
    public static void itypeface(Dialog d, String type, int... ids) {
        if (d != null) {
            Typeface typeface = getTypeface(d.getContext(), type);
            for (int id : ids) {
                Input el = find(d, id);
                if (el != null) {
                    el.setTypeface(typeface);
                }
            }
        }
    }

    /**
     * The Integer varargs are unboxed in the loop, so a null element throws NullPointerException.
     * getTypeface returns null for any name other than "neo" and "mono".
     */
    public static void typeface(Activity v, String type, Integer... ids) {
        if (v != null) {
            Typeface typeface = getTypeface(v, type);
            for (int id : ids) {
                TextView el = find(v, id);
                if (el != null) {
                    el.setTypeface(typeface);
                }
            }
        }
    }

    public static void typeface(View v, String type, Integer... ids) {
        if (v != null) {
            Typeface typeface = getTypeface(v.getContext(), type);
            for (int id : ids) {
                TextView el = find(v, id);
                if (el != null) {
                    el.setTypeface(typeface);
                }
            }
        }
    }

    public static void typeface(Dialog d, String type, Integer... ids) {
        if (d != null) {
            Typeface typeface = getTypeface(d.getContext(), type);
            for (int id : ids) {
                TextView el = find(d, id);
                if (el != null) {
                    el.setTypeface(typeface);
                }
            }
        }
    }

    /**
     * Applies one named font to each view. Null views are skipped by the single-view overload.
     */
    public static void typeface(String resource, TextView... els) {
        for (TextView el : els) {
            typeface(resource, el);
        }
    }

    public static void typeface(String resource, TextView el) {
        if (el != null) {
            el.setTypeface(getTypeface(el.getContext(), resource));
        }
    }

    /**
     * Takes an elapsed duration in milliseconds, not a timestamp, and returns {count, label} in
     * the largest unit the value reaches, with a year counted as 365 days. Example: 5400000 ms is
     * at least an hour but under a day, so 1.5 hours rounds to "2" with "hours ago". Negative
     * values fall into the first branch and read as just now.
     */
    public static String[] agoString(long _from) {
        String[] result = new String[2];
        if (_from < 60000) {
            result[0] = "";
            result[1] = ago_just_now;
        } else if (_from < 3600000) {
            result[0] = dformat.format(_from / 60000d);
            result[1] = ago_minutes_ago;
        } else if (_from < 86400000) {
            result[0] = dformat.format(_from / 3600000d);
            result[1] = ago_hours_ago;
        } else if (_from < 31536000000L) {
            result[0] = dformat.format(_from / 86400000d);
            result[1] = ago_days_ago;
        } else {
            result[0] = dformat.format(_from / 31536000000d);
            result[1] = ago_years_ago;
        }
        return result;
    }

    /**
     * Same scheme as agoString, but negative ages are clamped to zero and days is the largest
     * unit, so 400 days gives "400" with "days".
     */
    public static String[] ageString(long age) {
        age = age < 0 ? 0 : age;
        String[] result = new String[2];
        if (age < 60000) {
            result[0] = "";
            result[1] = age_just_created;
        } else if (age < 3600000) {
            result[0] = dformat.format(age / 60000d);
            result[1] = age_minutes;
        } else if (age < 86400000) {
            result[0] = dformat.format(age / 3600000d);
            result[1] = age_hours;
        } else {
            result[0] = dformat.format(age / 86400000d);
            result[1] = age_days;
        }
        return result;
    }

    public static void percentage(Activity a, int id, float percentage) {
        percentage(a, -1, id, percentage);
    }

    public static void percentage(Activity a, int signId, int id, float percentage) {
        percentage(a, signId, id, percentage, false);
    }

    /**
     * By default a negative change is shown in green and a positive one in red. Passing
     * positiveIsGood swaps the two colors.
     */
    public static void percentage(Activity a, int signId, int id, float percentage, boolean positiveIsGood) {
        if (!positiveIsGood) {
            __percentage(a, signId, id, percentage, R.color.lightgreen, R.color.lightred);
        } else {
            __percentage(a, signId, id, percentage, R.color.lightred, R.color.lightgreen);
        }
    }

    /**
     * A signId below zero means there is no separate sign view. The number is always shown as its
     * absolute value, so the sign appears only in signId's text and in the color. Example: -0.001
     * shows "-" and "0.00" in the neg color. Exactly zero gets an empty sign and keeps its current
     * color.
     */
    public static void __percentage(Activity a, int signId, int id, float percentage, int neg, int pos) {
        if (percentage < 0F) {
            if (signId >= 0) {
                text(a, signId, "-", neg);
            }
            text(a, id, format(Math.abs(percentage)), neg);
        } else if (percentage == 0F) {
            if (signId >= 0) {
                text(a, signId, "");
            }
            text(a, id, format(Math.abs(percentage)));
        } else {
            if (signId >= 0) {
                text(a, signId, "+", pos);
            }
            text(a, id, format(Math.abs(percentage)), pos);
        }
    }

    /**
     * Double-checked lazy initialisation under the class lock. Both fonts are loaded from assets
     * on the first call, using the first context passed in, and the map is reused after that.
     */
    public static Typeface getTypeface(Context context, String resource) {
        if (typeface == null) {
            synchronized (UI.class) {
                if (typeface == null) {
                    typeface = new HashMap<String, Typeface>();
                    typeface.put("neo", Typeface.createFromAsset(context.getAssets(), "fonts/neo.otf"));
                    typeface.put("mono", Typeface.createFromAsset(context.getAssets(), "fonts/mono.otf"));
                }
            }
        }
        return typeface.get(resource);
    }

    /**
     * A null listener is ignored and does not clear an existing one. A null id throws when it is
     * unboxed for the lookup.
     */
    public static void onclick(Activity v, Integer id, View.OnClickListener l) {
        if (v != null) {
            View el = find(v, id);
            if (el != null) {
                if (l != null) {
                    el.setOnClickListener(l);
                }
            }
        }
    }

    public static void onclick(View v, Integer id, View.OnClickListener l) {
        if (v != null) {
            View el = find(v, id);
            if (el != null) {
                if (l != null) {
                    el.setOnClickListener(l);
                }
            }
        }
    }

    public static void onclick(final Dialog d, Integer id, View.OnClickListener l) {
        if (d != null) {
            View el = find(d, id);
            if (el != null) {
                if (l != null) {
                    el.setOnClickListener(l);
                }
            }
        }
    }

    /**
     * Same rules as onclick, for focus changes.
     */
    public static void onfocus(Dialog d, Integer id, View.OnFocusChangeListener l) {
        if (d != null) {
            View el = find(d, id);
            if (el != null) {
                if (l != null) {
                    el.setOnFocusChangeListener(l);
                }
            }
        }
    }

    public static void onfocus(Activity at, Integer id, View.OnFocusChangeListener l) {
        if (at != null) {
            View el = find(at, id);
            if (el != null) {
                if (l != null) {
                    el.setOnFocusChangeListener(l);
                }
            }
        }
    }

    /**
     * Duration is in milliseconds. Uses the vibrator fetched when the class loaded.
     */
    public static void vibrate(long time) {
        vibrator.vibrate(time);
    }

    public static void blip() {
        sfx.blip();
    }

    public static void click() {
        sfx.click();
    }

    public static void error() {
        sfx.error();
    }

    /**
     * Passes the sound id straight to the sound service taken from Gos.sf().
     */
    public static void sfx(int sound) {
        sfx.sfx(sound);
    }

    /**
     * time is in epoch milliseconds and is formatted as a clock time of day in the default time
     * zone.
     */
    public static String formatTime(long time) {
        return timeFormat.format(time);
    }

    /**
     * Synchronized because DecimalFormat keeps internal state while formatting and df is shared.
     */
    public static synchronized String format(Number v) {
        return df.format(v);
    }

    /**
     * Fills the string resource's placeholders with args, so a resource "%1$d mechs" with args 3
     * gives "3 mechs".
     */
    public static String format(Dialog v, int string, Object... args) {
        return v.getContext().getResources().getString(string, args);
    }

    /**
     * binder is the window token of a view in the window that currently has input. The flags value
     * 0 hides the keyboard unconditionally.
     */
    public static void hideSoftKeyboard(Context context, IBinder binder) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Activity.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(binder, 0);
    }

    /**
     * Checks only direct children, in order, and returns the first one that is an instance of
     * clazz, or null if none is. row must be a ViewGroup or the cast throws.
     */
    public static <T> T firstChild(View row, Class<T> clazz) {
        ViewGroup el = (ViewGroup) row;
        for (int i = 0; i < el.getChildCount(); i++) {
            View child = el.getChildAt(i);
            if (clazz.isInstance(child)) {
                return (T) child;
            }
        }
        return null;
    }

    /**
     * Reads the static int named field from the generated R.id class. The containsKey-then-get
     * pair is not atomic, but each name always maps to the same id, so a race only repeats the
     * lookup. An unknown name prints a stack trace and returns 0, which is not a valid resource
     * id.
     */
    public static Integer getFieldId(String field) {
        if (fieldIdCache.containsKey(field)) {
            return fieldIdCache.get(field);
        }
        try {
            Integer output = R.id.class.getField(field).getInt(R.id.class);
            fieldIdCache.putIfAbsent(field, output);
            return output;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * Same lookup and caching as getFieldId, against R.drawable.
     */
    public static Integer getDrawableId(String field) {
        if (drawableIdCache.containsKey(field)) {
            return drawableIdCache.get(field);
        }
        try {
            Integer output = R.drawable.class.getField(field).getInt(R.drawable.class);
            drawableIdCache.putIfAbsent(field, output);
            return output;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * Same lookup against R.string. processDependencies builds the names it passes here.
     */
    public static Integer getStringId(String field) {
        if (stringIdCache.containsKey(field)) {
            return stringIdCache.get(field);
        }
        try {
            Integer output =  R.string.class.getField(field).getInt(R.string.class);
            stringIdCache.putIfAbsent(field, output);
            return output;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * Same lookup against R.raw, returning 0 when the name is unknown.
     */
    public static Integer getRawResourceId(String field) {
        if (rawIdCache.containsKey(field)) {
            return rawIdCache.get(field);
        }
        try {
            Integer output = R.raw.class.getField(field).getInt(R.raw.class);
            rawIdCache.putIfAbsent(field, output);
            return output;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }


    /**
     * The cast is unchecked, so the type is set by the caller's assignment and a wrong type fails
     * there. Returns null when no view has the id.
     */
    public static <T extends View> T find(Activity v, int id) {
        return (T) v.findViewById(id);
    }

    public static <T extends View> T find(BaseActivity v, int id) {
        return (T) v.findViewById(id);
    }

    public static <T extends View> T find(Dialog v, int id) {
        return (T) v.findViewById(id);
    }

    public static <T extends View> T find(View v, int id) {
        return (T) v.findViewById(id);
    }

    /**
     * Width is in pixels. requestLayout makes the new params take effect, and the view must
     * already have layout params.
     */
    public static void width(View el, int width) {
        if (el != null) {
            el.getLayoutParams().width = width;
            el.requestLayout();
        }
    }

    public static void width(Dialog d, View el, int width) {
        if (el != null) {
            el.getLayoutParams().width = width;
        }
    }

    /**
     * Converts dp to pixels with the display density, then truncates. At density 2.75, 100 dp is
     * 275.0, giving 275; at 1.5, 33 dp is 49.5, giving 49.
     */
    public static void widthDip(Context context, View el, int width) {
        if (context != null) {
            float pixel = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, width, context.getResources().getDisplayMetrics());
            if (el != null) {
                el.getLayoutParams().width = (int) pixel;
                el.requestLayout();
            }
        }
    }

    public static void widthDip(Dialog d, View el, int width) {
        if (d != null) {
            float pixel = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, width, d.getContext().getResources().getDisplayMetrics());
            if (el != null) {
                el.getLayoutParams().width = (int) pixel;
                el.requestLayout();
            }
        }
    }

    /**
     * Height counterpart of widthDip, using the view's own context for the display density.
     */
    public static void heightDip(View el, int height) {
        if (el != null) {
            float pixel = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, height, el.getContext().getResources().getDisplayMetrics());
            if (el != null) {
                el.getLayoutParams().height = (int) pixel;
                el.requestLayout();
            }
        }
    }

    /**
     * Finds the view in the dialog and sets its pixel width through the overload that does not
     * call requestLayout.
     */
    public static void width(Dialog d, int id, int width) {
        width(d, find(d, id), width);
    }

    /**
     * Splits a duration into days:hours:minutes:seconds, each padded to two digits, with days
     * wrapping at 365. Example: 90061000 ms is 1 day, 1 hour, 1 minute and 1 second, giving
     * "01:01:01:01". The int product 86400000 fits in an int.
     */
    public static String timeLeft(long millis) {
        long seconds = (millis / 1000) % 60;
        long minutes = (millis / (1000 * 60)) % 60;
        long hours = (millis / (1000 * 60 * 60)) % 24;

        long days = (millis / (1000 * 60 * 60 * 24)) % 365;

        return String.format("%02d:%02d:%02d:%02d", days, hours, minutes, seconds);
    }

    /**
     * Builds one line per dependency from string resources. Mech and tech levels fill a
     * placeholder with the level, and tech and resource texts come from resource names built at
     * runtime and resolved through getStringId. An unresolved name yields id 0, which makes
     * getString throw. Arena constraints get no trailing newline, and other subtypes are skipped.
     */
    public static String processDependencies(Resources resources, List<Dependency> dependencies) {
        StringBuilder sb = new StringBuilder();
        for (Dependency d : dependencies) {
            if (d instanceof MechLevelDependency) {
                MechLevelDependency dep = (MechLevelDependency) d;
                sb.append(String.format(resources.getString(R.string.mechs_level_dependency), dep.level));
                sb.append("\n");
            } else if (d instanceof TechLevelDependency) {
                TechLevelDependency dep = (TechLevelDependency) d;
                int string = getStringId("tech_" + dep.type + "_dependency");
                sb.append(String.format(resources.getString(string), dep.level));
                sb.append("\n");
            } else if (d instanceof ResourceDependency) {
                ResourceDependency dep = (ResourceDependency) d;
                int string = getStringId("resources_" + dep.level + "_dependency");
                // The level chooses the resource name rather than filling the text. Formatting
                // with no arguments still turns %% into %.
                sb.append(String.format(resources.getString(string)));
                sb.append("\n");
            } else if (d instanceof ArenaConstraintDependency) {
                ArenaConstraintDependency dep = (ArenaConstraintDependency) d;
                sb.append(String.format(resources.getString(R.string.mechs_arena_constraint), dep.time, dep.fights));
            }
        }
        return sb.toString();
    }

    /**
     * Thousands grouped with a space, so 1234567 gives "1 234 567". The symbols are changed before
     * the pattern is built so the separator takes effect.
     */
    static DecimalFormat rawFormat;
    static {
        DecimalFormatSymbols symbols = DecimalFormatSymbols.getInstance();
        symbols.setGroupingSeparator(' ');
        rawFormat = new DecimalFormat("###,###", symbols);
    }

    /**
     * A null level makes DecimalFormat throw IllegalArgumentException.
     */
    public static String formatRaw(Integer level) {
        return rawFormat.format(level);
    }

    public synchronized static void alert(BaseActivity v, int message) {
        alert(v, message, true);
    }

    public synchronized static void alert(BaseActivity v, int message, boolean cancelable) {
        alert(v, getString(v, message), cancelable);
    }

    /**
     * Dismisses any previous alert first, so pd refers only to the newest dialog. The dialog gets
     * the activity wrapped by Ref.weak. The cancel listener reads pd when it fires, so it
     * dismisses whichever dialog pd holds at that moment.
     */
    public synchronized static void alert(final BaseActivity v, String message, boolean cancelable) {
        hideAlert();
        pd = new AlertDialog(Ref.weak(v));
        pd.setCancelable(cancelable);
        if (cancelable) {
            pd.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    pd.dismiss();
                }
            });
        }
        pd.setMessage(message);
        pd.show();
    }

    /**
     * The first value resolved for an id is reused for all later calls, whatever Resources object
     * is passed.
     */
    static int resolveColor(Resources rs, int c) {
        if(!colorCache.containsKey(c)) {
            colorCache.putIfAbsent(c, rs.getColor(c));
        }
        return colorCache.get(c);
    }


    /**
     * pd is not cleared, so a later call dismisses the same dialog again, which Dialog treats as a
     * no-op.
     */
    public synchronized static void hideAlert() {
        if (pd != null) {
            pd.dismiss();
        }
    }


}
