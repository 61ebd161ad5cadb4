/*
 * Sends a list of WeaponTemplate objects through ListResponseMessage. Each constructor hands its
 * messageId, and the list when supplied, to the superclass without copying it.
 */
package com.lantazo.gos.game.message.mech;

import com.lantazo.gos.ListResponseMessage;
import com.lantazo.gos.game.domain.mech.WeaponTemplate;

import java.util.List;

public class WeaponTemplatesResponseMessage extends ListResponseMessage<WeaponTemplate>
{
    public WeaponTemplatesResponseMessage() { }

    public WeaponTemplatesResponseMessage(int messageId) {
        super(messageId);
    }

    public WeaponTemplatesResponseMessage(int messageId, List<WeaponTemplate> list) {
        super(messageId, list);
    }
}
