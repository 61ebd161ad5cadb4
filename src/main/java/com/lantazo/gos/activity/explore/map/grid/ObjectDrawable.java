/*
 * Gives a sector object its map sprite: a looping animation picked by the object's type, plus a
 * box drawn under it while selected, both on the same rectangle. The visible and selected flags
 * are volatile, so they can be flipped from another thread and are read on each draw; nothing is
 * drawn until show is called. Equality, hash code and ordering all defer to the wrapped object, so
 * two drawables for equal objects count as one in sets and sort in the object's order. isSelected
 * is a round hit test around the sprite's centre.
 */
package com.lantazo.gos.activity.explore.map.grid;

import com.lantazo.gos.activity.explore.map.gl.TextureHolder;
import com.lantazo.gos.core.ui.gl.AnimationDrawable;
import com.lantazo.gos.core.ui.gl.GLDrawable;
import com.lantazo.gos.core.ui.gl.StaticDrawable;
import com.lantazo.gos.game.domain.sector.HomeColony;
import com.lantazo.gos.game.domain.sector.MetalPocket;
import com.lantazo.gos.game.domain.sector.OilPocket;
import com.lantazo.gos.game.domain.sector.ResourcePocket;
import com.lantazo.gos.game.domain.sector.SectorArena;
import com.lantazo.gos.game.domain.sector.SectorColony;
import com.lantazo.gos.game.domain.sector.SectorGateway;
import com.lantazo.gos.game.domain.sector.SectorObject;
import com.lantazo.gos.game.domain.sector.WaterPocket;
import com.lantazo.gos.util.Bits;

import javax.microedition.khronos.opengles.GL10;

import static com.lantazo.gos.R.drawable.*;
import static com.lantazo.gos.core.ui.gl.AnimationFrame.frame;

public class ObjectDrawable implements Comparable<ObjectDrawable>, GLDrawable {

    volatile boolean selected = false;
    volatile boolean visible = false;

    public SectorObject object;
    AnimationDrawable animation;
    StaticDrawable selection;

    /**
     * The type checks run in order and the first match wins; an object matching none gets the site
     * frames. isSelected treats x, y as the corner from which the centre lies half a width right
     * and half a height down.
     */
    public ObjectDrawable(float x, float y, float width, float height, SectorObject o) {
        this.object = o;
        if (o instanceof HomeColony) {
            // The structures hold frame 0 for a count of 50, then play a quick run up and back
            // down at 4 each; the home cycle adds up to 50 + 7 × 4 = 78.
            animation =
                    new AnimationDrawable(x, y, width, height, frame(tx_home_0, 50),  //
                            frame(tx_home_1, 4), frame(tx_home_2, 4), //
                            frame(tx_home_3, 4), frame(tx_home_4, 4), //
                            frame(tx_home_3, 4), frame(tx_home_2, 4),
                            frame(tx_home_1, 4));
        } else if (o instanceof SectorColony) {
            // Attribute 0 of the colony's attrs being 0 selects the frames named inactive; any
            // other value selects the normal colony frames.
            if (Bits.getColonyAttribute(0, ((SectorColony) o).attrs) == 0) {
                animation =
                        new AnimationDrawable(x, y, width, height, frame(tx_colony_inactive_0, 50),  //
                                frame(tx_colony_inactive_1, 4), frame(tx_colony_inactive_2, 4), //
                                frame(tx_colony_inactive_3, 4), frame(tx_colony_inactive_4, 4), //
                                frame(tx_colony_inactive_3, 4), frame(tx_colony_inactive_2, 4),
                                frame(tx_colony_inactive_1, 4));
            } else {
                animation =
                        new AnimationDrawable(x, y, width, height, frame(tx_colony_0, 50),  //
                                frame(tx_colony_1, 4), frame(tx_colony_2, 4), //
                                frame(tx_colony_3, 4), frame(tx_colony_4, 4), //
                                frame(tx_colony_3, 4), frame(tx_colony_2, 4),
                                frame(tx_colony_1, 4));
            }
        } else if (o instanceof SectorGateway) {
            animation =
                    new AnimationDrawable(x, y, width, height, frame(tx_gateway_0, 50),  //
                            frame(tx_gateway_1, 4), frame(tx_gateway_2, 4), //
                            frame(tx_gateway_3, 4), frame(tx_gateway_4, 4), //
                            frame(tx_gateway_3, 4), frame(tx_gateway_2, 4),
                            frame(tx_gateway_1, 4));
        } else if (o instanceof MetalPocket) {
            // The pockets instead step through frames 0 to 8 at 5 each and pause on the last, so a
            // cycle is 8 × 5 + 40 = 80.
            animation =
                    new AnimationDrawable(x, y, width, height, frame(tx_metal_0, 5),  //
                            frame(tx_metal_1, 5), frame(tx_metal_2, 5), //
                            frame(tx_metal_3, 5), frame(tx_metal_4, 5), //
                            frame(tx_metal_5, 5), frame(tx_metal_6, 5),
                            frame(tx_metal_7, 5), frame(tx_metal_8, 40));
        } else if (o instanceof WaterPocket) {
            animation =
                    new AnimationDrawable(x, y, width, height, frame(tx_water_0, 5),  //
                            frame(tx_water_1, 5), frame(tx_water_2, 5), //
                            frame(tx_water_3, 5), frame(tx_water_4, 5), //
                            frame(tx_water_5, 5), frame(tx_water_6, 5),
                            frame(tx_water_7, 5), frame(tx_water_8, 40));
        } else if (o instanceof OilPocket) {
            animation =
                    new AnimationDrawable(x, y, width, height, frame(tx_oil_0, 5),  //
                            frame(tx_oil_1, 5), frame(tx_oil_2, 5), //
                            frame(tx_oil_3, 5), frame(tx_oil_4, 5), //
                            frame(tx_oil_5, 5), frame(tx_oil_6, 5),
                            frame(tx_oil_7, 5), frame(tx_oil_8, 40));
        } else if (o instanceof SectorArena) {
            // The arena run climbs to frame 5 instead of 4, so its cycle is 50 + 9 × 4 = 86.
            animation =
                    new AnimationDrawable(x, y, width, height, frame(tx_arena_0, 50),  //
                            frame(tx_arena_1, 4), frame(tx_arena_2, 4),  //
                            frame(tx_arena_3, 4), frame(tx_arena_4, 4),  //
                            frame(tx_arena_5, 4), frame(tx_arena_4, 4),
                            frame(tx_arena_3, 4), frame(tx_arena_2, 4),  //
                            frame(tx_arena_1, 4));
        } else {
            animation =
                    new AnimationDrawable(x, y, width, height, frame(tx_site_0, 50),  //
                            frame(tx_site_1, 4), frame(tx_site_2, 4), //
                            frame(tx_site_3, 4), frame(tx_site_4, 4), //
                            frame(tx_site_3, 4), frame(tx_site_2, 4),
                            frame(tx_site_1, 4));
        }
        // The selection box shares the sprite's rectangle, and getCenterX and getCenterY read
        // their answers from it.
        selection = new StaticDrawable(tx_box, x, y, width, height);
    }

    /**
     * The box is drawn first so the animation is painted over it; a hidden drawable draws nothing,
     * selected or not.
     */
    @Override public void draw(GL10 gl, TextureHolder tx) {
        if (visible) {
            if (selected) {
                selection.draw(gl, tx);
            }
            animation.draw(gl, tx);
        }
    }

    public ObjectDrawable select() {
        selected = true;
        return this;
    }

    public void hide() {
        visible = false;
    }

    public void show() {
        visible = true;
    }

    public void deselect() {
        selected = false;
    }

    /**
     * The centre is (x + tw/2, y - th/2) and the radius is 0.75 times the larger side. With x 0.1,
     * y 0.5, tw 0.2, th 0.1, the centre is (0.2, 0.45) and the radius 0.15, so (0.3, 0.45) hits
     * and (0.4, 0.45) misses. Visibility is not checked.
     */
    public boolean isSelected(float px, float py) {
        float x = animation.getX() + (animation.getTw() / 2.0F);
        float y = animation.getY() - (animation.getTh() / 2.0F);
        return Math.sqrt(Math.pow(px - x, 2) + Math.pow(py - y, 2)) <= Math.max(animation.getTw() * 1.5f / 2.0f, animation.getTh() * 1.5f / 2.0f);
    }

    /**
     * True for ResourcePocket or any subtype of it.
     */
    public boolean isPocket() {
        return object instanceof ResourcePocket;
    }

    /**
     * object must be non-null for this, equals and compareTo, which all call into it.
     */
    @Override public int hashCode() {
        return object.hashCode();
    }

    @Override public boolean equals(Object obj) {
        return obj instanceof ObjectDrawable && object.equals(((ObjectDrawable) obj).object);
    }

    @Override public int compareTo(ObjectDrawable o) {
        return object.compareTo(o.object);
    }

    public float getCenterX() {
        return selection.getCenterX();
    }

    public float getCenterY() {
        return selection.getCenterY();
    }
}
