/*
 * Turns a point into a hierarchical geocell string by narrowing a box one 4x4 level at a time.
 */
package com.ixvadex.geocoderlibrary;

/**
 * Names the geocell of a point: the whole map is split into a 4x4 grid, the grid square holding
 * the point is split again, and so on. Each level adds one hex digit, row * 4 + column, with row 0
 * at the south edge and column 0 at the west edge of the current square.
 */
public class GeocellGenerator {

	private static final int GRID_SIZE = 4;

	// 8 levels give cells of about 0.003 degrees of latitude by 0.005 degrees of longitude
	private static final int RESOLUTION = 8;

	// Returns the query part of the searchlatlng URL, e.g. "geocell=8e6187fe"
	public static String compute(Point point) {
		// Coordinates arrive as strings; a non-numeric value makes parseDouble throw
		// NumberFormatException.
		double latitude = Double.parseDouble(point.getLatitude());
		double longitude = Double.parseDouble(point.getLongitude());

		double south = -90;
		double north = 90;
		double west = -180;
		double east = 180;

		StringBuilder cell = new StringBuilder();
		// First level for latitude 45 and longitude 10: rowHeight is 45, so row = (45+90)/45 = 3;
		// columnWidth is 90, so column = (10+180)/90 = 2; the digit is 3*4+2 = 14, written as "e".
		for (int level = 0; level < RESOLUTION; level++) {
			double rowHeight = (north - south) / GRID_SIZE;
			double columnWidth = (east - west) / GRID_SIZE;

			// The north and east edges belong to the last row and column
			int row = Math.min(GRID_SIZE - 1, (int) ((latitude - south) / rowHeight));
			int column = Math.min(GRID_SIZE - 1, (int) ((longitude - west) / columnWidth));

			cell.append(Integer.toHexString(row * GRID_SIZE + column));

			// The box shrinks to the chosen square, so each level is a quarter as tall and a
			// quarter as wide as the one before.
			south += row * rowHeight;
			north = south + rowHeight;
			west += column * columnWidth;
			east = west + columnWidth;
		}
		return "geocell=" + cell;
	}
}
