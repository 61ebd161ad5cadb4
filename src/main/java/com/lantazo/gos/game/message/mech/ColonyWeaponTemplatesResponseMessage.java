/*
 * Sends a list of ColonyWeaponTemplate objects through ListResponseMessage. Each constructor
 * forwards its messageId, and the list when supplied, to the superclass without copying or
 * checking it.
 */
package com.lantazo.gos.game.message.mech;

import com.lantazo.gos.ListResponseMessage;
import com.lantazo.gos.game.domain.mech.ColonyWeaponTemplate;

import java.util.List;

public class ColonyWeaponTemplatesResponseMessage extends ListResponseMessage<ColonyWeaponTemplate>
{
    public ColonyWeaponTemplatesResponseMessage() { }

    public ColonyWeaponTemplatesResponseMessage(int messageId) {
        super(messageId);
    }

    public ColonyWeaponTemplatesResponseMessage(int messageId, List<ColonyWeaponTemplate> list) {
        super(messageId, list);
    }
}
