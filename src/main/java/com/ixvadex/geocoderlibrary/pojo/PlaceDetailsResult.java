/*
 * Gson-filled tree that mirrors the details answer. Nested parts are null when their keys are
 * missing, and lat and lng default to 0 when absent.
 */
package com.ixvadex.geocoderlibrary.pojo;

import com.google.gson.annotations.SerializedName;

/**
 * A places details answer, as Gson fills it:
 * {"status":..,"result":{"name":..,"formatted_address":..,"geometry":{"location":{"lat":..,"lng":..}}}}
 */
public class PlaceDetailsResult {
	/**
	 * PlacesDetailsGoogle accepts the answer only when this equals "OK".
	 */
	private String status;
	private Result result;

	public String getStatus() {
		return status;
	}

	public Result getResult() {
		return result;
	}

	public static class Result {
		private String name;
		/**
		 * The JSON key uses an underscore, so it has to be mapped to the field name explicitly.
		 */
		@SerializedName("formatted_address")
		private String formattedAddress;
		private Geometry geometry;

		public String getName() {
			return name;
		}

		public String getFormattedAddress() {
			return formattedAddress;
		}

		public Geometry getGeometry() {
			return geometry;
		}
	}

	public static class Geometry {
		private Location location;

		public Location getLocation() {
			return location;
		}
	}

	public static class Location {
		private double lat;
		private double lng;

		public double getLat() {
			return lat;
		}

		public double getLng() {
			return lng;
		}
	}
}
