/*
 * Holds one snapshot of beacons, grouped into lists under Integer keys.
 */
package com.lantazo.gos.game.message.colony;

import com.lantazo.gos.game.domain.Beacon;

import java.util.List;
import java.util.Map;

public class BeaconSnapshotMessage
{
    public Map<Integer, List<Beacon>> snapshot;
}
