// Stands in for Play services' place picker screen. The picker Intent carries the stand-in's own
// action; the chosen place comes back as plain extras of the result Intent.
package com.google.android.gms.location.places.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.location.places.Place;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public class PlacePicker {

    public static final String ACTION_PICK_PLACE = "com.google.android.gms.location.places.ui.PlacePicker.PICK";
    public static final String EXTRA_NAME = "name";
    public static final String EXTRA_ADDRESS = "address";
    public static final String EXTRA_LATITUDE = "latitude";
    public static final String EXTRA_LONGITUDE = "longitude";
    /** double[] {southwest latitude, southwest longitude, northeast latitude, northeast longitude}. */
    public static final String EXTRA_VIEWPORT = "viewport";

    /** The place in the result Intent, or null when it holds no latitude and longitude. */
    public static Place getPlace(Context context, Intent intent) {
        if (intent == null || !intent.hasExtra(EXTRA_LATITUDE) || !intent.hasExtra(EXTRA_LONGITUDE)) {
            return null;
        }
        LatLng latLng = new LatLng(intent.getDoubleExtra(EXTRA_LATITUDE, 0),
                intent.getDoubleExtra(EXTRA_LONGITUDE, 0));
        double[] v = intent.getDoubleArrayExtra(EXTRA_VIEWPORT);
        LatLngBounds viewport = null;
        if (v != null && v.length == 4) {
            viewport = new LatLngBounds(new LatLng(v[0], v[1]), new LatLng(v[2], v[3]));
        }
        return new Place(intent.getCharSequenceExtra(EXTRA_NAME),
                intent.getCharSequenceExtra(EXTRA_ADDRESS), latLng, viewport);
    }

    public static class IntentBuilder {

        private LatLngBounds mBounds;

        public IntentBuilder() {
        }

        public IntentBuilder setLatLngBounds(LatLngBounds bounds) {
            mBounds = bounds;
            return this;
        }

        public Intent build(Activity activity)
                throws GooglePlayServicesRepairableException, GooglePlayServicesNotAvailableException {
            Intent intent = new Intent(ACTION_PICK_PLACE);
            if (mBounds != null) {
                intent.putExtra(EXTRA_VIEWPORT, new double[] {
                        mBounds.southwest.latitude, mBounds.southwest.longitude,
                        mBounds.northeast.latitude, mBounds.northeast.longitude});
            }
            return intent;
        }
    }
}
