/*
 * Shows two mechs side by side in one GL view and reuses the single-mech floor, drawing and
 * selection logic it inherits. reloadModel builds each mech's damage-coloured objects in detailed
 * mode. It then moves the first set left and toward the viewer and the second set away, and joins
 * both into the one objects array that the inherited onDrawFrame walks.
 */
package com.lantazo.gos.activity.mechs.slot.gl;

import android.content.Context;
import android.util.AttributeSet;

import com.lantazo.gos.Gos;
import com.lantazo.gos.core.BaseActivity;
import com.lantazo.gos.game.domain.mech.Mech;
import com.lantazo.gos.game.model.Model;
import com.lantazo.gos.game.model.ObjectDef;

public class DualMechView extends SingleMechView {

    static final float[]  v_shift_left   = new float[]{-0.75f, 0f, 1f};
    static final float[]  v_shift_right  = new float[]{0f, 0f, -1f};

    /**
     * The second mech; the first lives in the inherited mech field.
     */
    Mech mech2;

    public DualMechView(Context context) {
        super(context);
    }

    public DualMechView(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (context instanceof BaseActivity)
            ctx = (BaseActivity)context;
        init();
    }

    public void reloadModel(Mech mech, String modelName1, Mech mech2, String modelName2) {

        // Skips the rebuild only when both mechs compare equal to the loaded pair and objects
        // exist; a change to either one reloads both models.
        if (this.mech != null &&
                this.mech.compareTo(mech) == 0 &&
                this.mech2 != null &&
                this.mech2.compareTo(mech2) == 0 &&
                objects != null)
            return; //already loaded

        setMech(mech, mech2);

        Model  model = Gos.sf().mechService().loadMechModel(modelName1);
        Model model2 = Gos.sf().mechService().loadMechModel(modelName2);

        ObjectDef[] o1 = this.processModel(mech,  model,   true, true);
        ObjectDef[] o2 = this.processModel(mech2, model2,  true, true);

        o1 = shift(o1, v_shift_left);
        o2 = shift(o2, v_shift_right);

        // The first mech's objects come first in the joined array, followed by the second's.
        ObjectDef[] os = new ObjectDef[o1.length+o2.length];

        System.arraycopy(o1, 0, os, 0, o1.length);
        System.arraycopy(o2, 0, os, o1.length, o2.length);

        this.objects = os;

    }

    public void setMech(Mech mech, Mech mech2) {
        super.setMech(mech);
        this.mech2 = mech2;
    }

    @Override
    public void clearModel() {
        super.clearModel();
        mech2 = null;
    }

    /**
     * Adds v to every x, y, z triple in place and returns the same array, so with v_shift_left a
     * vertex at (0, 0, 0) ends at (-0.75, 0, 1).
     */
    ObjectDef[] shift(ObjectDef[] o, float[] v) {
        for (int i=0; i<o.length; i++) {
            ObjectDef od = o[i];
            for (int j=0; j<od.vertices.length; j+=3) {
                od.vertices[j]   = od.vertices[j] + v[0];
                od.vertices[j+1] = od.vertices[j+1] + v[1];
                od.vertices[j+2] = od.vertices[j+2] + v[2];
            }
        }
        return o;
    }

}
