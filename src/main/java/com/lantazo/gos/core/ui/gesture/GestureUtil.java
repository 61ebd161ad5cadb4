/*
 * Overrides a GestureDetector's tap and double-tap timeouts by writing its TAP_TIMEOUT and
 * DOUBLE_TAP_TIMEOUT fields through reflection; the one-argument form applies 50 and 160.
 */
package com.lantazo.gos.core.ui.gesture;

import android.view.GestureDetector;

import com.lantazo.gos.core.util.ReflectionUtils;

import java.lang.reflect.Field;

public class GestureUtil
{
    public static void tuneDetector( GestureDetector detector )
    {
        tuneDetector(detector, 50, 160);
    }

    public static void tuneDetector( GestureDetector detector, int tapTimeout, int doubleTapTimeout )
    {
        // Both writes share one try block, so if the first field can't be found or set, the second
        // is not attempted; the failure is only printed and the detector keeps its prior values.
        try
        {
            Field f = ReflectionUtils.findField(GestureDetector.class, "TAP_TIMEOUT");
            ReflectionUtils.makeAccessible(f);
            ReflectionUtils.setField(f, detector, tapTimeout);

            f = ReflectionUtils.findField(GestureDetector.class, "DOUBLE_TAP_TIMEOUT");
            ReflectionUtils.makeAccessible(f);
            ReflectionUtils.setField(f, detector, doubleTapTimeout);

        } catch (Exception e)
        {
            e.printStackTrace();
        }
    }
}
