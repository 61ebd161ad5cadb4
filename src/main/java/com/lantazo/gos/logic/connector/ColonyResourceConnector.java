/*
 * Wraps the game server's colony endpoints (colony data, buildings, technologies, resources,
 * beacons, channels, events, reports and shield toggling) as typed calls on the base server URL
 * with no service segment. Each public method picks a path template, a reply type and, in order,
 * the values for that template's placeholders, then delegates to the inherited get or post. Reads,
 * upgrades and sync use GET. Collecting, beacon sending and reporting, and the shield toggles use
 * POST. Only reportBeacon and the two shield calls attach an Auth token. One lazily built instance
 * is shared through getInstance.
 */
package com.lantazo.gos.logic.connector;

import android.content.res.Resources;

import com.lantazo.gos.R;
import com.lantazo.gos.ResponseMessage;
import com.lantazo.gos.game.message.BattleReportDetailsResponseMessage;
import com.lantazo.gos.game.message.BattleReportResponseMessage;
import com.lantazo.gos.game.message.ExplorationReportResponseMessage;
import com.lantazo.gos.game.message.SyncResponseMessage;
import com.lantazo.gos.game.message.colony.AnnouncementResponseMessage;
import com.lantazo.gos.game.message.colony.BeaconReportMessage;
import com.lantazo.gos.game.message.colony.BuildingResponseMessage;
import com.lantazo.gos.game.message.colony.BuildingTemplateResponseMessage;
import com.lantazo.gos.game.message.colony.BuildingUpgradeResponseMessage;
import com.lantazo.gos.game.message.colony.BuildingsResponseMessage;
import com.lantazo.gos.game.message.colony.ChannelListResponseMessage;
import com.lantazo.gos.game.message.colony.ChannelMessage;
import com.lantazo.gos.game.message.colony.ChannelResponseMessage;
import com.lantazo.gos.game.message.colony.CollectResourceMessage;
import com.lantazo.gos.game.message.colony.ColonyEventsResponseMessage;
import com.lantazo.gos.game.message.colony.ColonyInfoResponseMessage;
import com.lantazo.gos.game.message.colony.ColonyResponseMessage;
import com.lantazo.gos.game.message.colony.ResourcesResponseMessage;
import com.lantazo.gos.game.message.sector.SectorBeaconsResponseMessage;
import com.lantazo.gos.game.message.tech.TechnologyTemplateResponseMessage;
import com.lantazo.gos.game.message.tech.TechnologyUpgradeResponseMessage;

import java.util.UUID;

public class ColonyResourceConnector extends AbstractResourceConnector {

	private static ColonyResourceConnector instance; 
	
	/**
	 * Templates are joined to the base URL alone and cached by getUrl under the template string;
	 * each method's params fill the placeholders in the order they appear.
	 */
	final String getColonyUrl = "/colony/{colonyId}/";
	final String getColonyInfoUrl = "/colony/{colonyId}/info";
	final String getBuildingsUrl = "/buildings/{colonyId}/";
	final String upgradeBuildingUrl = "/buildings/{colonyId}/upgrade/{type}/";	
	final String getResourcesUrl = "/resources/{colonyId}";
	final String collectResourceUrl = "/resources/{colonyId}/collect";
	/**
	 * The template lookups take a type code and a level, not a colony id.
	 */
	final String getBuildingTemplateUrl = "/template/{type}/{level}";		
	final String getTechnologyTemplateUrl = "/techtemplate/{type}/{level}";
	final String upgradeTechnologyUrl = "/technology/{colonyId}/upgrade/{type}/";		
	final String syncColonyUrl = "/sync/{colonyId}";		
	final String sendBeaconUrl = "/beacons/send/{colonyId}/{beacon}/{sector}";
	/**
	 * The caller supplies {timestamp} as a long, together with the sector number.
	 */
	final String getBeaconsUrl = "/beacons/get/{sector}/{timestamp}";
	final String reportBeaconUrl = "/beacons/report";
	final String getChannelsUrl = "/channels/{colonyId}";
	final String getChannelUrl = "/channels/id/{colonyId}/{targetId}";

	final String getChannelBeaconsUrl = "/channels/get/{channel}/{timestamp}";
	final String sendChannelBeaconUrl = "/channels/send/{channel}";
	final String getEventsUrl = "/events/get/{colonyId}/{timestamp}";
	final String getAnnouncementUrl = "/events/announcement/{id}";
	final String getBattleReportUrl = "/report/battle/{id}";
	final String getBattleDetailsUrl = "/report/battle/{id}/details";
        final String getExplorationReportUrl = "/report/exploration/{id}";
	final String shieldOnUrl = "/shield/{colonyId}/on";
	final String shieldOffUrl = "/shield/{colonyId}/off";
	
	/**
	 * Passes only the base URL, so the inherited service segment is empty and each path follows
	 * the base URL directly.
	 */
	private ColonyResourceConnector(Resources resources) {
		super(resources.getString(R.string.server_base_url));
	}
	
	public ColonyResponseMessage getColony(UUID colonyId) {
		return get(ColonyResponseMessage.class, getColonyUrl, colonyId);
	}
	public ColonyInfoResponseMessage getColonyInfo(UUID colonyId) {
		return get(ColonyInfoResponseMessage.class, getColonyInfoUrl, colonyId);
	}
	
	public BuildingsResponseMessage getBuildings(UUID colonyId){
		return get(BuildingsResponseMessage.class, getBuildingsUrl, colonyId);
	}
	/**
	 * Example: buildingType 3 and level 2 fill the template as /template/3/2.
	 */
	public BuildingTemplateResponseMessage getBuildingTemplate(int buildingType, int level){
		return get(BuildingTemplateResponseMessage.class, getBuildingTemplateUrl ,buildingType, level);
	}
	public TechnologyTemplateResponseMessage getTechnologyTemplate(int technology, int level){
		return get(TechnologyTemplateResponseMessage.class, getTechnologyTemplateUrl ,technology, level);
	}
	public BuildingUpgradeResponseMessage upgradeBuilding(UUID colonyId, int type) {
		// Sent as GET with no body; colonyId and type fill the two placeholders in that order.
		return get(BuildingUpgradeResponseMessage.class, upgradeBuildingUrl, colonyId, type);
	}
	public TechnologyUpgradeResponseMessage upgradeTechnology(UUID colonyId, int type) {
		return get(TechnologyUpgradeResponseMessage.class, upgradeTechnologyUrl, colonyId, type);
	}
	public ResourcesResponseMessage getResources(UUID colonyId){
		return get(ResourcesResponseMessage.class, getResourcesUrl, colonyId);
	}
	public ResponseMessage collectResource(UUID colonyId, CollectResourceMessage message) {
		// The message goes as the JSON body and colonyId fills the path; no auth token is sent.
		return post(ResponseMessage.class, collectResourceUrl, message, colonyId);
	}
	public SyncResponseMessage sync(UUID colonyId) {
		return get(SyncResponseMessage.class, syncColonyUrl, colonyId);
	}
	public ResponseMessage reportBeacon(final String authToken, BeaconReportMessage message) {
		// The template has no placeholders, so everything besides the token travels in the message
		// body.
		return post(authToken, ResponseMessage.class, reportBeaconUrl, message);
	}
	public ResponseMessage sendBeacon(UUID colonyId, String beaconRef, int targetSectorId) {
		// No body: colonyId, beaconRef and targetSectorId fill {colonyId}, {beacon} and {sector}
		// in that order, so swapping arguments changes the URL.
		return post(ResponseMessage.class, sendBeaconUrl, null, colonyId, beaconRef, targetSectorId);
	}
	/**
	 * This overload is chosen by its UUID-and-message signature and posts the message to the
	 * channel path instead.
	 */
	public ResponseMessage sendBeacon(UUID channelId, ChannelMessage message) {
		return post(ResponseMessage.class, sendChannelBeaconUrl, message, channelId);
	}
	public SectorBeaconsResponseMessage getBeacons(int sectorId, long timestamp) {
		// The int sector overload hits the sector path; the UUID overload below hits the channel
		// path and returns the same reply type.
		return get(SectorBeaconsResponseMessage.class, getBeaconsUrl, sectorId, timestamp);
	}
	public SectorBeaconsResponseMessage getBeacons(UUID channelId, long timestamp) {
		return get(SectorBeaconsResponseMessage.class, getChannelBeaconsUrl, channelId, timestamp);
	}
	public ChannelListResponseMessage getChannels(UUID colonyId) {
		return get(ChannelListResponseMessage.class, getChannelsUrl, colonyId);
	}
	public ChannelResponseMessage getChannel(UUID colonyId, UUID channelId) {
		// Both ids go into the URL, the colony first and then the target channel.
		return get(ChannelResponseMessage.class, getChannelUrl, colonyId, channelId);
	}
	public ColonyEventsResponseMessage getColonyEvents(UUID colonyId, long timestamp) {
		// colonyId fills the first placeholder and the timestamp fills the second.
		return get(ColonyEventsResponseMessage.class, getEventsUrl, colonyId, timestamp);
	}
	public AnnouncementResponseMessage getAnnouncement(UUID announcementId) {
		return get(AnnouncementResponseMessage.class, getAnnouncementUrl, announcementId);
	}
	public BattleReportResponseMessage getBattleReport(UUID battleId) {
		return get(BattleReportResponseMessage.class, getBattleReportUrl, battleId);
	}
	public BattleReportDetailsResponseMessage getBattleReportDetails(UUID battleId) {
		// Takes the same id as getBattleReport, with /details appended to the path.
		return get(BattleReportDetailsResponseMessage.class, getBattleDetailsUrl, battleId);
	}

        public ExplorationReportResponseMessage getExplorationReport(UUID explorationId) {
                return get(ExplorationReportResponseMessage.class, getExplorationReportUrl, explorationId);
        }

        public BuildingResponseMessage shieldOn(UUID colonyId, final String authToken) {
		// Null body: the path alone selects on or off, and the token goes in the Auth header.
		return post(authToken, BuildingResponseMessage.class, shieldOnUrl, null, colonyId);
	}
	public BuildingResponseMessage shieldOff(UUID colonyId, final String authToken) {
		return post(authToken, BuildingResponseMessage.class, shieldOffUrl, null, colonyId);
	}

	/**
	 * Lazily creates the instance on the first call; the Resources passed on later calls are
	 * ignored.
	 */
	public static ColonyResourceConnector getInstance(Resources resources) {
		if(instance==null) {
			instance = new ColonyResourceConnector(resources);
		}
		return instance;
	}	
}
