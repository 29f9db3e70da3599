// Stands in for Play services' place data client; only the type is used.
package com.google.android.gms.location.places;

public class GeoDataClient {

    GeoDataClient() {
    }
}
