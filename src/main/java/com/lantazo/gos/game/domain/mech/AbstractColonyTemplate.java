package com.lantazo.gos.game.domain.mech;

import java.util.UUID;

/**
 * A template instance owned by a colony. It carries only the keys; the client looks the template
 * up by type and subtype and sets it, so Gson neither reads nor writes it.
 */
public abstract class AbstractColonyTemplate<T extends AbstractTemplate> {
    public UUID id;
    public int type;
    /**
     * Lower case here, unlike AbstractTemplate.subType, so the JSON key is "subtype".
     */
    public int subtype;
    public UUID colony;
    public transient T template;

    public AbstractColonyTemplate() {
    }

    public AbstractColonyTemplate(UUID id, int type, int subType, UUID colony) {
        this.id = id;
        this.type = type;
        this.subtype = subType;
        this.colony = colony;
    }
}
