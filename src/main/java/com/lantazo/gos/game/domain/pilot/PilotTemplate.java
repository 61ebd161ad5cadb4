package com.lantazo.gos.game.domain.pilot;

/**
 * Only the type is read, when a pilot is made from a template.
 */
public class PilotTemplate {
    public Integer type;

    public Integer getType() {
        return type;
    }
}
