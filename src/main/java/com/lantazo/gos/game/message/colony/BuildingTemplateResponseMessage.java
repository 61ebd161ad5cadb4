/*
 * Carries a single BuildingTemplate as an ObjectResponseMessage payload. The two argument
 * constructors forward the messageId and the template to the superclass as they are.
 */
package com.lantazo.gos.game.message.colony;

import com.lantazo.gos.ObjectResponseMessage;
import com.lantazo.gos.game.domain.BuildingTemplate;

public class BuildingTemplateResponseMessage extends ObjectResponseMessage<BuildingTemplate>
{
    public BuildingTemplateResponseMessage() { }

    public BuildingTemplateResponseMessage(int messageId) {
        super(messageId);
    }

    public BuildingTemplateResponseMessage(int messageId, BuildingTemplate building) {
        super(messageId, building);
    }
}
