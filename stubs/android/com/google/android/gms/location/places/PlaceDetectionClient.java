// Stands in for Play services' current-place client; only the type is used.
package com.google.android.gms.location.places;

public class PlaceDetectionClient {

    PlaceDetectionClient() {
    }
}
