// Stands in for the Maps SDK's camera move. The map draws nothing, so it holds nothing.
package com.google.android.gms.maps;

public class CameraUpdate {

    CameraUpdate() {
    }
}
