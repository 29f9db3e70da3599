// Stands in for the Maps SDK's description of a marker. The map draws nothing, so the position and
// title are taken and dropped.
package com.google.android.gms.maps.model;

public class MarkerOptions {

    public MarkerOptions() {
    }

    public MarkerOptions position(LatLng position) {
        return this;
    }

    public MarkerOptions title(String title) {
        return this;
    }
}
