/*
 * Stand-in for the Tellalin ad SDK's player settings (the ad network's SDK, which no package
 * registry serves). It only keeps what it is handed.
 */
package com.tellalin.sdk.models;

public class TellalinAdViewConfig {
    private int defaultSkipTime;

    public void setDefaultSkipTime(int defaultSkipTime) {
        this.defaultSkipTime = defaultSkipTime;
    }

    public int getDefaultSkipTime() {
        return defaultSkipTime;
    }
}
