// Stands in for the Maps SDK's map interaction settings; it keeps the gesture switch.
package com.google.android.gms.maps;

public class UiSettings {

    private boolean mGesturesEnabled = true;

    UiSettings() {
    }

    public void setAllGesturesEnabled(boolean enabled) {
        mGesturesEnabled = enabled;
    }

    public boolean isAllGesturesEnabled() {
        return mGesturesEnabled;
    }
}
