// Stand-in for the Estimote SDK's Region (a Bluetooth beacon device, not available here): a
// monitored beacon region, keeping the proximity UUID and minor that are read back.
package com.estimote.sdk;

import java.util.UUID;

public class Region {
    private final UUID proximityUUID;
    private final Integer minor;

    public Region(String identifier, UUID proximityUUID, Integer major, Integer minor) {
        this.proximityUUID = proximityUUID;
        this.minor = minor;
    }

    public UUID getProximityUUID() {
        return proximityUUID;
    }

    public Integer getMinor() {
        return minor;
    }
}
