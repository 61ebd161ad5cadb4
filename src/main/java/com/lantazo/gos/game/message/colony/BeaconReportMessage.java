/*
 * Holds one Beacon together with the UUID of a colony.
 */
package com.lantazo.gos.game.message.colony;

import com.lantazo.gos.game.domain.Beacon;

import java.util.UUID;

public class BeaconReportMessage
{
    public Beacon beacon;
    public UUID   colonyId;

}
