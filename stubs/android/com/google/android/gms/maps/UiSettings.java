// Stands in for the Maps SDK's map interaction settings. The map draws nothing, so the gesture
// switch is taken and dropped.
package com.google.android.gms.maps;

public class UiSettings {

    UiSettings() {
    }

    public void setAllGesturesEnabled(boolean enabled) {
    }
}
