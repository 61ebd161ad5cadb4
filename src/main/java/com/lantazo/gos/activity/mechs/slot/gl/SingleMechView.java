/*
 * Renders one mech as a wireframe on the GL thread, above a floor plane, and colours each frame
 * part, weapon and system by its damage. reloadModel loads a model by name, and processModel picks
 * the known part names out of the frame, weapons and systems tables and gives each part line and
 * point colours for its damage band. The resulting objects array is what onDrawFrame draws on each
 * call from a renderer. selectWeapon, selectSystem, resetSelection and the enable/disable helpers
 * switch parts between their damage colour and the state that uses disabledColor.
 */
package com.lantazo.gos.activity.mechs.slot.gl;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

import com.lantazo.gos.Gos;
import com.lantazo.gos.core.BaseActivity;
import com.lantazo.gos.core.ui.gl.GLFrameAware;
import com.lantazo.gos.core.ui.gl.GLSurfaceAware;
import com.lantazo.gos.game.domain.mech.Mech;
import com.lantazo.gos.game.model.GLColor;
import com.lantazo.gos.game.model.Model;
import com.lantazo.gos.game.model.ObjectDef;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class SingleMechView extends GLSurfaceView implements GLFrameAware, GLSurfaceAware {

    /**
     * Line colours by damage band, from 0 green through 3 red-orange; 4 is the dark grey used for
     * the floor, the empty hull and disabled parts.
     */
    static final Map<Integer, GLColor> lineColors = new HashMap<Integer, GLColor>();

    static {
        lineColors.put(0, new GLColor(0f, 0.5f, 0f));
        lineColors.put(1, new GLColor(0.75f, 0.75f, 0.05f));
        lineColors.put(2, new GLColor(0.83f, 0.57f, 0.09f));
        lineColors.put(3, new GLColor(0.9f, 0.2f, 0.08f));
        lineColors.put(4, new GLColor(0.15f, 0.15f, 0.15f));
    }

    /**
     * Point colours for the same bands, brighter than the line colours; systems and the floor get
     * none.
     */
    static final Map<Integer, GLColor> pointColors = new HashMap<Integer, GLColor>();

    static {
        pointColors.put(0, new GLColor(0f, 0.8f, 0f));
        pointColors.put(1, new GLColor(1f, 0.95f, 0f));
        pointColors.put(2, new GLColor(1f, 0.47f, 0f));
        pointColors.put(3, new GLColor(1f, 0f, 0f));
        pointColors.put(4, new GLColor(0.3f, 0.3f, 0.3f));
    }


    /**
     * Frame part names in a model, mapped to the index passed to Mech.getFrameDamage.
     */
    static final Map<String, Integer> frame = new HashMap<String, Integer>();

    static {
        frame.put("hand_left", 0);
        frame.put("hand_right", 1);
        frame.put("hull", 2);
        frame.put("hand_left_bot", 3);
        frame.put("hand_right_bot", 4);
        frame.put("leg_left", 5);
        frame.put("leg_right", 6);
    }

    /**
     * Weapon part names, mapped to the index used by getWeaponDamage and selectWeapon.
     */
    static final Map<String, Integer> weapons = new HashMap<String, Integer>();

    static {
        weapons.put("gun_left_top", 0);
        weapons.put("gun_right_top", 1);
        weapons.put("gun_hull_left", 2);
        weapons.put("gun_hull_right", 3);
        weapons.put("gun_left_bot", 4);
        weapons.put("gun_right_bot", 5);
        weapons.put("gun_hull_mid", 6);
    }

    /**
     * System part names, mapped to the index used by getSystemDamage and selectSystem.
     */
    static final Map<String, Integer> systems = new HashMap<String, Integer>();

    static {
        systems.put("sensor", 0);
        systems.put("engine", 1);
        systems.put("hydraulics", 2);
    }

    BaseActivity ctx;
    Mech mech;
    /**
     * Lets setRenderer attach a renderer only once per view.
     */
    volatile boolean rendererSet = false;
    /**
     * volatile so that a new array assigned on another thread is seen by the drawing thread.
     */
    volatile ObjectDef[] objects;
    volatile ObjectDef   floor;

    public SingleMechView(Context context) {
        super(context);
    }

    public SingleMechView(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (context instanceof BaseActivity)
            ctx = (BaseActivity)context;
        init();
    }

    /**
     * Loads the floor plane and gives it the grey band-4 line colour with no points.
     */
    void init() {
        floor = Gos.sf().mechService().loadFloorModel().getObject("Plane");
        floor.lineColor = lineColors.get(4);
        floor.pointColor = null;
    }

    /**
     * GLSurfaceView rejects a second setRenderer call, so the flag turns any later call into a
     * no-op.
     */
    @Override
    public synchronized void setRenderer(Renderer renderer) {
        if (!rendererSet) {
            super.setRenderer(renderer);
            rendererSet = true;
        }
    }


    @Override public boolean onTouchEvent(MotionEvent event) {
        // Touches are not handled
        return false;
    }



    public void onDrawFrame(GL10 gl) {
        if (floor != null)
            floor.draw(gl);

        // objects is volatile and may be replaced from another thread, so the field is read once
        // into a local and the bound is checked against that same array.
        ObjectDef[] objs = objects;
        if (objs != null) {
            for (int i=0; i<objs.length; i++) {
                if (i<objs.length)
                    objs[i].draw(gl);
            }
        }
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int i, int i1) {
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // Any exception GLSurfaceView throws while the surface is created is caught and dropped,
        // so the view carries on.
        try {
            super.surfaceCreated(holder);
        }
        catch (Exception e) {}
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
        try {
            super.surfaceChanged(holder, format, w, h);
        }
        catch (Exception e) {}
    }

    public void setMech(Mech mech) {
        this.mech = mech;
    }

    /**
     * Re-applies the attack state: while attackTimeLeft is above zero every part is disabled,
     * otherwise all are enabled, which undoes any single-part selection.
     */
    public void resetSelection() {
        if (mech != null) {
            if(mech.attackTimeLeft<=0)
                enableObjects();
            else
                disableObjects();
        }
    }

    /**
     * objects must already be loaded; neither loop checks it for null.
     */
    public void enableObjects() {
        for(int i=0; i<objects.length; i++)
            objects[i].enable();
    }

    public void disableObjects() {
        for(int i=0; i<objects.length; i++)
            objects[i].disable();
    }

    public void selectSystem(int id) {
        selectElement(id, systems);
    }

    public void selectWeapon(int id) {
        selectElement(id, weapons);
    }

    /**
     * Does a reverse lookup from id to part name. For example, selectWeapon(3) finds
     * gun_hull_right, enables the objects with that name in any letter case and disables all
     * others, frame and systems included. An unknown id or a missing model leaves everything
     * unchanged.
     */
    void selectElement(int id, Map<String, Integer> map) {
        String name = null;
        for (Map.Entry<String, Integer> e : map.entrySet()) {
            if (e.getValue() == id) {
                name = e.getKey();
                break;
            }
        }


        if (name == null || objects == null)
            return;

        for (ObjectDef o : objects) {
            if (name.equalsIgnoreCase(o.name))
                o.enable();
            else
                o.disable();
        }
    }

    /**
     * Drops the mech and shows a placeholder: the empty model's hull in grey as the only object.
     */
    public void clearModel() {
        mech = null;
        Model        model = Gos.sf().mechService().loadEmptyModel();
        ObjectDef emptyHull = model.getObject("hull");
        emptyHull.lineColor = lineColors.get(4);
        emptyHull.pointColor = pointColors.get(4);
        objects = new ObjectDef[]{emptyHull};
    }

    /**
     * Calls discard on each loaded object; both renderers call this when a GL surface is created.
     */
    public void reset() {
        if (this.objects != null)
            for (ObjectDef o : this.objects)
                o.discard();
    }

    public void reloadModel(Mech mech, String model) {

        // When the same mech is already loaded nothing is rebuilt, and its parts can only be
        // dimmed here, never re-enabled.
        if (mech()!=null &&
                mech().compareTo(mech) == 0 &&
                objects!=null) {
            // Objects are already loaded; dim them while the Mech is under attack
            if (mech.attackTimeLeft > 0)
                disableObjects();
            return;
        }

        setMech(mech);
        Model m = Gos.sf().mechService().loadMechModel(model);

        // Parts start enabled only when the mech is not under attack.
        ObjectDef[] objects = this.processModel(m, mech.attackTimeLeft <= 0);
        this.objects = objects;
    }

    ObjectDef[] processModel(Model m, boolean enabled) {
        return processModel(mech, m, enabled, false);
    }

    /**
     * Frame parts come first in the result, then weapons, then systems, but within each group the
     * order follows HashMap iteration, which is unspecified. Names the model lacks are skipped,
     * and a null mech colours every part as undamaged (band 0).
     */
    ObjectDef[] processModel(Mech mech, Model m, boolean enabled, boolean detailed) {
        List<ObjectDef> frV = new ArrayList<ObjectDef>();
        for (Map.Entry<String, Integer> e : frame.entrySet()) {
            if (m.hasObject(e.getKey())) {
                ObjectDef o = m.getObject(e.getKey(), detailed);

                int fDmg = mech != null ? mech.getFrameDamage(e.getValue()) : 0;
                int cInd = getColorIndex(fDmg);

                o.lineColor = lineColors.get(cInd);
                o.pointColor = pointColors.get(cInd);
                o.disabledColor = lineColors.get(4);

                // Disabling first leaves each part in a defined state whichever way enabled goes.
                o.disable();
                if (enabled)
                    o.enable();

                frV.add(o);
            }
        }


        for (Map.Entry<String, Integer> e : weapons.entrySet()) {
            if (m.hasObject(e.getKey())) {
                ObjectDef o = m.getObject(e.getKey(), detailed);
                int dmg = mech != null ? mech.getWeaponDamage(e.getValue()) : 0;
                int cOrd = getColorIndex(dmg);
                o.lineColor = lineColors.get(cOrd);
                o.pointColor = pointColors.get(cOrd);
                o.disabledColor = lineColors.get(4);

                o.disable();
                if (enabled)
                    o.enable();

                frV.add(o);
            }
        }

        for (Map.Entry<String, Integer> e : systems.entrySet()) {
            if (m.hasObject(e.getKey())) {
                ObjectDef o = m.getObject(e.getKey(), detailed);
                int dmg = mech != null ? mech.getSystemDamage(e.getValue()) : 0;
                int cOrd = getColorIndex(dmg);
                o.lineColor = lineColors.get(cOrd);
                // Systems are drawn with lines only.
                o.pointColor = null;
                o.disabledColor = lineColors.get(4);

                o.disable();
                if (enabled)
                    o.enable();

                frV.add(o);
            }
        }
        return frV.toArray(new ObjectDef[frV.size()]);
    }

    Mech mech() {
        return mech!=null ? mech : null;
    }

    /**
     * Damage up to 2 gives band 0, up to 10 band 1, up to 22 band 2, and anything above gives band
     * 3; for example, 15 gives band 2, which has orange lines (0.83, 0.57, 0.09). Band 4 is never
     * returned.
     */
    int getColorIndex(double damage) {
        if (damage <= 2)
            return 0;
        if (damage <= 10)
            return 1;
        if (damage <= 22)
            return 2;
        return 3;
    }



}
