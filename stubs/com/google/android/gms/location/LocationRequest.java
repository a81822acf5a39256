package com.google.android.gms.location;

/**
 * Stand-in for Google Play services' LocationRequest (the served client needs the Play services
 * app, which the host lacks): holds the priority and interval in plain fields.
 */
public class LocationRequest {
	public static final int PRIORITY_HIGH_ACCURACY = 100;
	public static final int PRIORITY_BALANCED_POWER_ACCURACY = 102;
	public static final int PRIORITY_LOW_POWER = 104;
	public static final int PRIORITY_NO_POWER = 105;

	int priority = PRIORITY_BALANCED_POWER_ACCURACY;
	long interval = 60 * 60 * 1000;

	public static LocationRequest create() {
		return new LocationRequest();
	}

	/**
	 * Accepts any value, where the real setter rejects unknown priorities with
	 * IllegalArgumentException.
	 */
	public LocationRequest setPriority(int priority) {
		this.priority = priority;
		return this;
	}

	public LocationRequest setInterval(long millis) {
		this.interval = millis;
		return this;
	}
}
