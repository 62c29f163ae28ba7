// Stands in for Play services maps' UiSettings (the maps package needs the Play services app): the plain map
// view draws no controls, so there is nothing to switch.
package com.google.android.gms.maps;

public final class UiSettings {

    public void setMyLocationButtonEnabled(boolean enabled) {
    }
}
