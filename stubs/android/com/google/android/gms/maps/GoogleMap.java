// Stands in for the Maps SDK's map. Nothing is drawn: the markers, zoom limits and camera it is
// given are kept.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public class GoogleMap {

    private final List<MarkerOptions> mMarkers = new ArrayList<>();
    private final UiSettings mUiSettings = new UiSettings();
    private float mMinZoom = 2;
    private float mMaxZoom = 21;
    private CameraUpdate mCamera;

    GoogleMap() {
    }

    public void addMarker(MarkerOptions options) {
        mMarkers.add(options);
    }

    public List<MarkerOptions> getMarkers() {
        return mMarkers;
    }

    public void setMinZoomPreference(float zoom) {
        mMinZoom = zoom;
    }

    public float getMinZoomPreference() {
        return mMinZoom;
    }

    public void setMaxZoomPreference(float zoom) {
        mMaxZoom = zoom;
    }

    public float getMaxZoomPreference() {
        return mMaxZoom;
    }

    public void moveCamera(CameraUpdate update) {
        mCamera = update;
    }

    /** The last camera move, or null before the first. */
    public CameraUpdate getCamera() {
        return mCamera;
    }

    public UiSettings getUiSettings() {
        return mUiSettings;
    }
}
