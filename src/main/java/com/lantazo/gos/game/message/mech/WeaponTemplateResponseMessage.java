/*
 * Carries one WeaponTemplate as the payload of an ObjectResponseMessage. The constructors pass the
 * messageId and the template to the superclass without changing them.
 */
package com.lantazo.gos.game.message.mech;

import com.lantazo.gos.ObjectResponseMessage;
import com.lantazo.gos.game.domain.mech.WeaponTemplate;

public class WeaponTemplateResponseMessage extends ObjectResponseMessage<WeaponTemplate>
{
    public WeaponTemplateResponseMessage() { }

    public WeaponTemplateResponseMessage(int messageId) {
        super(messageId);
    }

    public WeaponTemplateResponseMessage(int messageId, WeaponTemplate mechSlot) {
        super(messageId, mechSlot);
    }
}
