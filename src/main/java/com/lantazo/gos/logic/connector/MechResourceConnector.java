/*
 * Wraps the game server's mech, blueprint, weapon and system template, and mech slot endpoints,
 * one method per request, each passing a response class, a path template and path values to the
 * inherited get or post helpers. Lookups use get, while building, upgrading, repairing, recycling,
 * attaching and detaching mechs, and unlocking or building slots, use post. Apart from its URL
 * templates the class holds only the shared instance. getInstance creates that instance on first
 * use with the server base URL read from app resources, so callers obtain it there instead of
 * constructing it.
 */
package com.lantazo.gos.logic.connector;

import android.content.res.Resources;

import com.lantazo.gos.R;
import com.lantazo.gos.ResponseMessage;
import com.lantazo.gos.game.message.SyncMechsResponseMessage;
import com.lantazo.gos.game.message.mech.BlueprintResponseMessage;
import com.lantazo.gos.game.message.mech.ColonyBlueprintsResponseMessage;
import com.lantazo.gos.game.message.mech.ColonySystemTemplatesResponseMessage;
import com.lantazo.gos.game.message.mech.ColonyWeaponTemplatesResponseMessage;
import com.lantazo.gos.game.message.mech.MechAttachResponseMessage;
import com.lantazo.gos.game.message.mech.MechBuildResponseMessage;
import com.lantazo.gos.game.message.mech.MechDetachResponseMessage;
import com.lantazo.gos.game.message.mech.MechRepairResponseMessage;
import com.lantazo.gos.game.message.mech.MechSlotBuildResponseMessage;
import com.lantazo.gos.game.message.mech.MechSlotTemplateResponseMessage;
import com.lantazo.gos.game.message.mech.MechSlotUnlockResponseMessage;
import com.lantazo.gos.game.message.mech.MechTemplateAttachResponseMessage;
import com.lantazo.gos.game.message.mech.MechUpgradeResponseMessage;
import com.lantazo.gos.game.message.mech.SystemTemplatesResponseMessage;
import com.lantazo.gos.game.message.mech.WeaponTemplatesResponseMessage;

import java.util.UUID;

public class MechResourceConnector extends AbstractResourceConnector {

    /**
     * Path templates relative to the base URL. Each method passes its path values after the
     * template, so editing a template means keeping the argument list of the call that uses it in
     * step.
     */
    final String syncMechsUrl = "/sync/mechs/{accountId}";
    final String getMechBlueprintUrl = "/blueprint/{type}/{level}";
    final String getColonyBlueprintsUrl = "/blueprint/{colonyId}";
    final String getWeaponTemplatesUrl = "/weapontemplate/{type}";
    final String getSystemTemplatesUrl = "/systemtemplate/{type}";
    final String getColonyWeaponsUrl = "/weapontemplate/{type}/{colonyId}";
    final String getColonySystemsUrl = "/systemtemplate/{type}/{colonyId}";
    final String detachMechUrl = "/mech/detach/{colonyId}/{slotId}";
    final String attachMechUrl = "/mech/attach/{colonyId}/{slotId}/{mechId}";
    final String upgradeMechUrl = "/mech/upgrade/{colonyId}/{mechId}";
    final String repairMechUrl = "/mech/repair/{colonyId}/{mechId}";
    final String recycleMechUrl = "/mech/recycle/{colonyId}/{mechId}";
    final String buildMechUrl = "/mech/build/{colonyId}/{type}";
    final String unlockMechSlotUrl = "/slot/unlock/{colonyId}/{slotId}";
    final String buildMechSlotUrl = "/slot/build/{colonyId}/{slotId}";
    final String getSlotTemplateUrl = "/slot/template/{slotId}";
    /**
     * The template and direct-id attach paths share the
     * /mech/weapon/attach/{accountId}/{mechId}/{slot} prefix. The template form adds two int
     * segments and the direct form adds one id segment.
     */
    final String attachWeaponTemplateUrl = "/mech/weapon/attach/{accountId}/{mechId}/{slot}/{type}/{subtype}";
    final String attachWeaponUrl = "/mech/weapon/attach/{accountId}/{mechId}/{slot}/{weaponId}/";
    final String attachSystemTemplateUrl = "/mech/system/attach/{accountId}/{mechId}/{slot}/{type}/{subtype}";
    final String attachSystemUrl = "/mech/system/attach/{accountId}/{mechId}/{slot}/{weaponId}/";

    /**
     * Created lazily and kept for the life of the class; it is set only in getInstance.
     */
    private static MechResourceConnector instance;

    /**
     * The constructor is private, so getInstance is the only way to get an object. The base URL
     * comes from the server_base_url string resource.
     */
    private MechResourceConnector(Resources resources){
        super(resources.getString(R.string.server_base_url));
    }


    public SyncMechsResponseMessage sync(UUID accountId){
        return get(SyncMechsResponseMessage.class, syncMechsUrl, accountId);
    }

    /**
     * level is the only path value, so it fills the single {type} placeholder of
     * getWeaponTemplatesUrl.
     */
    public WeaponTemplatesResponseMessage getWeaponTemplates(int level){
        return get(WeaponTemplatesResponseMessage.class, getWeaponTemplatesUrl, level);
    }

    public SystemTemplatesResponseMessage getSystemTemplates(int level){
        return get(SystemTemplatesResponseMessage.class, getSystemTemplatesUrl, level);
    }

    /**
     * tier is passed before colonyId, matching the {type} then {colonyId} order of
     * getColonyWeaponsUrl.
     */
    public ColonyWeaponTemplatesResponseMessage getColonyWeapons(UUID colonyId, int tier){
        return get(ColonyWeaponTemplatesResponseMessage.class, getColonyWeaponsUrl, tier, colonyId);
    }

    public ColonySystemTemplatesResponseMessage getColonySystems(UUID colonyId, int tier){
        return get(ColonySystemTemplatesResponseMessage.class, getColonySystemsUrl, tier, colonyId);
    }

    public BlueprintResponseMessage getMechBlueprint(int level, int type){
        return get(BlueprintResponseMessage.class, getMechBlueprintUrl, level, type);
    }

    public ColonyBlueprintsResponseMessage getColonyBlueprints(UUID colonyId){
        return get(ColonyBlueprintsResponseMessage.class, getColonyBlueprintsUrl, colonyId);
    }

    /**
     * No body object is sent (null). colonyId and slotIdx are the only inputs and fill {colonyId}
     * and {slotId}.
     */
    public MechDetachResponseMessage detachMech(UUID colonyId, int slotIdx){
        return post(MechDetachResponseMessage.class, detachMechUrl, null, colonyId, slotIdx);
    }

    public MechAttachResponseMessage attachMech(UUID colonyId, int slotIdx, UUID mechId){
        return post(MechAttachResponseMessage.class, attachMechUrl, null, colonyId, slotIdx, mechId);
    }

    /**
     * Unlike the other calls, this one hands the caller's responseTag to the tagged post overload
     * and types the result only as the base ResponseMessage.
     */
    public ResponseMessage recycleMech(UUID colonyId, UUID mechId, String responseTag){
        return post(responseTag, ResponseMessage.class, recycleMechUrl, null, colonyId, mechId);
    }

    public MechSlotUnlockResponseMessage unlockMechSlot(UUID colonyId, int slotIdx){
        return  post(MechSlotUnlockResponseMessage.class, unlockMechSlotUrl, null, colonyId, slotIdx);
    }

    public MechSlotBuildResponseMessage buildMechSlot(UUID colonyId, int slotIdx){
        return post(MechSlotBuildResponseMessage.class, buildMechSlotUrl, null, colonyId, slotIdx);
    }

    /**
     * Takes only a slot index and no colony or account, so it is a plain get.
     */
    public MechSlotTemplateResponseMessage getSlotTemplate(int slotIdx){
        return get(MechSlotTemplateResponseMessage.class, getSlotTemplateUrl, slotIdx);
    }

    public MechUpgradeResponseMessage upgradeMech(UUID colonyId, UUID mechId){
        return post(MechUpgradeResponseMessage.class, upgradeMechUrl, null, colonyId, mechId);
    }


    public MechRepairResponseMessage repairMech(UUID colonyId, UUID mechId){
        return post(MechRepairResponseMessage.class, repairMechUrl, null, colonyId, mechId);
    }

    /**
     * The blueprint number is sent in the {type} segment of buildMechUrl.
     */
    public MechBuildResponseMessage buildMech(UUID colonyId, int blueprint){
        return post(MechBuildResponseMessage.class, buildMechUrl, null, colonyId, blueprint);
    }

    /**
     * accountId, mechId and slot come first; tier then fills {type} and weaponType fills
     * {subtype}.
     */
    public MechTemplateAttachResponseMessage attachWeaponTemplate(UUID accountId, UUID mechId, int slot, int tier, int weaponType){
        return post(MechTemplateAttachResponseMessage.class, attachWeaponTemplateUrl, null, accountId, mechId, slot, tier, weaponType);
    }

    /**
     * Sends a specific weapon's UUID in the {weaponId} segment instead of a tier and type pair,
     * yet returns the same response type as attachWeaponTemplate.
     */
    public MechTemplateAttachResponseMessage attachWeapon(UUID accountId,  UUID mechId, int slot, UUID id){
        return post(MechTemplateAttachResponseMessage.class, attachWeaponUrl, null, accountId, mechId, slot, id);
    }

    public MechTemplateAttachResponseMessage attachSystemTemplate(UUID accountId,  UUID mechId, int slot, int tier, int systemType){
        return post(MechTemplateAttachResponseMessage.class, attachSystemTemplateUrl, null, accountId, mechId, slot, tier, systemType);
    }

    /**
     * The direct system attach uses a template whose id placeholder is also named {weaponId}; the
     * system's UUID goes there.
     */
    public MechTemplateAttachResponseMessage attachSystem(UUID accountId, UUID mechId, int slot, UUID id){
        return post(MechTemplateAttachResponseMessage.class, attachSystemUrl, null, accountId, mechId, slot, id);
    }


    /**
     * The first call builds the connector from resources; later calls return that same object and
     * do not use the resources argument.
     */
    public static MechResourceConnector getInstance(Resources resources){
        if(instance == null){
            instance = new MechResourceConnector(resources);
        }
        return instance;
    }
}
