// Stands in for Play services' Place: a named spot with its address, position and viewport.
package com.google.android.gms.location.places;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public class Place {

    private final CharSequence mName;
    private final CharSequence mAddress;
    private final LatLng mLatLng;
    private final LatLngBounds mViewport;

    public Place(CharSequence name, CharSequence address, LatLng latLng, LatLngBounds viewport) {
        mName = name;
        mAddress = address;
        mLatLng = latLng;
        mViewport = viewport;
    }

    public CharSequence getName() {
        return mName;
    }

    public CharSequence getAddress() {
        return mAddress;
    }

    public LatLng getLatLng() {
        return mLatLng;
    }

    /** Null when the place came without one. */
    public LatLngBounds getViewport() {
        return mViewport;
    }
}
