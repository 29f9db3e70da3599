// Stands in for Play services' API client; only the type is used.
package com.google.android.gms.common.api;

public abstract class GoogleApiClient {
}
