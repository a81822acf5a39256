package com.google.android.gms.maps;

/**
 * Stand-in for Google Play services' UiSettings (the served maps have no MapView.getMap() and need
 * the Play services app): the stand-in map draws no controls, so the setting is only kept.
 */
public final class UiSettings {
	private boolean zoomControlsEnabled = true;

	UiSettings() {
	}

	public void setZoomControlsEnabled(boolean enabled) {
		zoomControlsEnabled = enabled;
	}
}
