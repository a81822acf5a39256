package com.google.android.gms.maps;

/**
 * Stand-in for Google Play services' UiSettings (not served by any registry here): the stand-in
 * map draws no controls, so the setting is only kept.
 */
public final class UiSettings {
	private boolean zoomControlsEnabled = true;

	UiSettings() {
	}

	public void setZoomControlsEnabled(boolean enabled) {
		zoomControlsEnabled = enabled;
	}
}
