// Stands in for the Maps SDK's map. Nothing is drawn: the markers, zoom limits and camera moves it
// is given are taken and dropped.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.MarkerOptions;

public class GoogleMap {

    private final UiSettings mUiSettings = new UiSettings();

    GoogleMap() {
    }

    public void addMarker(MarkerOptions options) {
    }

    public void setMinZoomPreference(float zoom) {
    }

    public void setMaxZoomPreference(float zoom) {
    }

    public void moveCamera(CameraUpdate update) {
    }

    public UiSettings getUiSettings() {
        return mUiSettings;
    }
}
