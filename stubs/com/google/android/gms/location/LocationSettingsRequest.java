// Stand-in for Play services location (com.google.android.gms.location). The real fused provider
// lives in the Play services app, which no host here has, so this answers from the platform
// LocationManager instead. The real play-services-base client (GoogleApiClient, Status, ...) is kept.
package com.google.android.gms.location;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class LocationSettingsRequest {

    public final List<LocationRequest> locationRequests;

    public LocationSettingsRequest(List<LocationRequest> locationRequests) {
        this.locationRequests = locationRequests;
    }

    public static class Builder {
        public final ArrayList<LocationRequest> requests = new ArrayList<>();

        public Builder addAllLocationRequests(Collection<LocationRequest> requests) {
            this.requests.addAll(requests);
            return this;
        }

        public LocationSettingsRequest build() {
            return new LocationSettingsRequest(new ArrayList<>(requests));
        }
    }
}
