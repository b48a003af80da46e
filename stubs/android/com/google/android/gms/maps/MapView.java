// Stand-in for Google Maps (a renderer in Play services, not available here): only a type.
package com.google.android.gms.maps;

public class MapView {
}
