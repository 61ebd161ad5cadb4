/*
 * Exposes the game server's sector endpoints for sector info, arenas, colonies, sites,
 * explorations, attacks and favourites. Each method passes a response class, a path template and
 * path values to the inherited get or post helpers. Lookups, including the colony scan, use get;
 * exploring, attacking, cancelling, entering or leaving an arena and adding a favourite use post.
 * sendAttack, enterArena and leaveArena send a message object as the body and also take their path
 * values from fields of that same object, while addSectorFavourite sends a body with no path
 * values. getInstance lazily creates one shared instance with the base URL from app resources.
 */
package com.lantazo.gos.logic.connector;

import android.content.res.Resources;

import com.lantazo.gos.R;
import com.lantazo.gos.ResponseMessage;
import com.lantazo.gos.game.message.sector.AddToFavouritesMessage;
import com.lantazo.gos.game.message.sector.EnterArenaMessage;
import com.lantazo.gos.game.message.sector.EnterArenaResponseMessage;
import com.lantazo.gos.game.message.sector.LeaveArenaMessage;
import com.lantazo.gos.game.message.sector.LeaveArenaResponseMessage;
import com.lantazo.gos.game.message.sector.SectorArenaDetailResponseMessage;
import com.lantazo.gos.game.message.sector.SectorArenasResponseMessage;
import com.lantazo.gos.game.message.sector.SectorColoniesResponseMessage;
import com.lantazo.gos.game.message.sector.SectorColonyScanResponseMessage;
import com.lantazo.gos.game.message.sector.SectorColonyUseResponseMessage;
import com.lantazo.gos.game.message.sector.SectorFavouritesResponseMessage;
import com.lantazo.gos.game.message.sector.SectorInfoResponseMessage;
import com.lantazo.gos.game.message.sector.SectorSiteUseResponseMessage;
import com.lantazo.gos.game.message.sector.SectorSitesResponseMessage;
import com.lantazo.gos.game.message.sector.SendAttackMessage;
import com.lantazo.gos.game.message.sector.SendAttackResponseMessage;

import java.util.UUID;

public class SectorResourceConnector extends AbstractResourceConnector  {
    
    final String getInfoUrl = "/sector/{id}/info";
    final String getArenasUrl = "/sector/{id}/arenas";
    final String getColoniesUrl = "/sector/{id}/colonies/{tids}";
    /**
     * {tids} is filled with a caller-built string, as is getColoniesUrl's.
     */
    final String getSitesUrl = "/sector/{id}/sites/{tids}";
    final String getSiteUseUrl = "/sector/site/{colonyId}/{siteId}/info";
    final String getArenaDetailUrl = "/sector/arena/{id}/detail";
    final String enterArenaUrl = "/sector/arena/{id}/enter";
    final String leaveArenaUrl = "/sector/arena/{id}/leave";
    final String exploreSiteUrl = "/sector/site/{colonyId}/{siteId}/explore";
    final String cancelExploreUrl = "/sector/site/{colonyId}/{siteId}/explore/cancel";
    final String getColonyUseUrl = "/sector/colony/{colonyId}/{targetId}/info";
    final String scanColonyUrl = "/sector/colony/{colonyId}/{targetId}/scan";
    final String sendAttackUrl = "/sector/colony/{colonyId}/{targetId}/attack";
    final String cancelAttackUrl = "/sector/colony/{colonyId}/{targetId}/attack/cancel";
    final String explorationsUrl = "/sector/colony/{colonyId}/explorations";
    final String attacksUrl = "/sector/colony/{colonyId}/attacks";
    final String getFavouritesUrl = "/sector/colony/{colonyId}/{id}/favourites/{type}";
    final String addFavouriteUrl = "/sector/colony/favourite";


    /**
     * Set once by getInstance and reused by every later call.
     */
    private static SectorResourceConnector instance;

    /**
     * Private, so objects come only from getInstance. The base URL is read from the
     * server_base_url string resource.
     */
    private SectorResourceConnector(Resources resources){
        super(resources.getString(R.string.server_base_url));
    }

    public SectorInfoResponseMessage getSectorInfo(int sectorId){
        return get(SectorInfoResponseMessage.class, getInfoUrl, sectorId);
    }

    public SectorArenasResponseMessage getSectorArenas(int sectorId){
        return get(SectorArenasResponseMessage.class, getArenasUrl, sectorId);
    }

    /**
     * tids is passed through unchanged, so building and formatting that string is the caller's
     * job.
     */
    public SectorColoniesResponseMessage getSectorColonies(int sectorId, String tids){
        return get(SectorColoniesResponseMessage.class, getColoniesUrl, sectorId, tids);
    }

    public SectorSitesResponseMessage getSectorSites(int sectorId, String tids){
        return get(SectorSitesResponseMessage.class, getSitesUrl, sectorId, tids);
    }

    public SectorSiteUseResponseMessage getSectorSiteUse(UUID colonyId, UUID targetId){
        return get(SectorSiteUseResponseMessage.class, getSiteUseUrl, colonyId, targetId);
    }

    /**
     * Starting an exploration is a post with no body, and its reply uses the same response type as
     * the read-only getSectorSiteUse.
     */
    public SectorSiteUseResponseMessage exploreSite(UUID colonyId, UUID targetId){
        return post(SectorSiteUseResponseMessage.class, exploreSiteUrl, null, colonyId, targetId);
    }

    public ResponseMessage cancelExploration(UUID colonyId, UUID siteId){
        return post(ResponseMessage.class, cancelExploreUrl, null, colonyId, siteId);
    }

    public SectorColonyUseResponseMessage getSectorColonyUse(UUID colonyId, UUID targetId){
        return get(SectorColonyUseResponseMessage.class, getColonyUseUrl, colonyId, targetId);
    }

    /**
     * The scan is requested with get and needs no body.
     */
    public SectorColonyScanResponseMessage scanColony(UUID colonyId, UUID targetId){
        return get(SectorColonyScanResponseMessage.class, scanColonyUrl, colonyId, targetId);
    }

    /**
     * msg goes as the body, and msg.colony and msg.target fill the path. Both fields must be set
     * before the call.
     */
    public SendAttackResponseMessage sendAttack(SendAttackMessage msg){
        return post(SendAttackResponseMessage.class, sendAttackUrl, msg, msg.colony, msg.target);
    }

    public ResponseMessage cancelAttack(UUID colonyId, UUID targetId){
        return post(ResponseMessage.class, cancelAttackUrl, null, colonyId, targetId);
    }

    /**
     * Reuses the sites response type for the list of a colony's active explorations.
     */
    public SectorSitesResponseMessage getActiveExplorations(UUID colonyId){
        return get(SectorSitesResponseMessage.class, explorationsUrl, colonyId);
    }

    /**
     * Reuses the colonies response type for the list of a colony's active attacks.
     */
    public SectorColoniesResponseMessage getActiveAttacks(UUID colonyId){
        return get(SectorColoniesResponseMessage.class, attacksUrl, colonyId);
    }

    public SectorArenaDetailResponseMessage getSectorArenaDetail(UUID arenaId){
        return get(SectorArenaDetailResponseMessage.class, getArenaDetailUrl, arenaId);
    }

    /**
     * The arena id for the path is read from msg.arena, and msg itself is sent as the body.
     */
    public EnterArenaResponseMessage enterArena(EnterArenaMessage msg){
        return post(EnterArenaResponseMessage.class, enterArenaUrl, msg, msg.arena);
    }

    public LeaveArenaResponseMessage leaveArena(LeaveArenaMessage msg){
        return post(LeaveArenaResponseMessage.class, leaveArenaUrl, msg, msg.arena);
    }

    /**
     * accountId, sectorId and favouriteType are passed in the order of the {colonyId}, {id} and
     * {type} placeholders.
     */
    public SectorFavouritesResponseMessage getSectorFavourites(UUID accountId, int sectorId, int favouriteType){
        return get(SectorFavouritesResponseMessage.class, getFavouritesUrl, accountId, sectorId, favouriteType);
    }

    /**
     * The template has no placeholders, so everything the server receives is in msg.
     */
    public ResponseMessage addSectorFavourite(AddToFavouritesMessage msg){
        return post(ResponseMessage.class, addFavouriteUrl, msg);
    }

    /**
     * Creates the connector on the first call only; the resources argument is used only then.
     */
    public static SectorResourceConnector getInstance(Resources resources){
        if(instance == null){
            instance = new SectorResourceConnector(resources);
        }
        return instance;
    }
}
