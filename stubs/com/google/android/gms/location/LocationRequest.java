// Stand-in for Play services location (com.google.android.gms.location). The real fused provider
// lives in the Play services app, which no host here has, so this answers from the platform
// LocationManager instead. The real play-services-base client (GoogleApiClient, Status, ...) is kept.
package com.google.android.gms.location;

public class LocationRequest {

    public static final int PRIORITY_HIGH_ACCURACY = 100;
    public static final int PRIORITY_BALANCED_POWER_ACCURACY = 102;
    public static final int PRIORITY_LOW_POWER = 104;
    public static final int PRIORITY_NO_POWER = 105;

    public int priority = PRIORITY_BALANCED_POWER_ACCURACY;
    public long interval = 3600000L;
    public long fastestInterval = 600000L;
    public int numUpdates = Integer.MAX_VALUE;

    public LocationRequest setPriority(int priority) {
        this.priority = priority;
        return this;
    }

    public LocationRequest setInterval(long millis) {
        this.interval = millis;
        return this;
    }

    public LocationRequest setFastestInterval(long millis) {
        this.fastestInterval = millis;
        return this;
    }

    public LocationRequest setNumUpdates(int numUpdates) {
        this.numUpdates = numUpdates;
        return this;
    }
}
