/*
 * Computes the pixel size of a snapshot grid cell from the display width, using two columns in
 * portrait and three in landscape. The width is what remains after one-pixel gaps, split evenly
 * between the columns, and the height is three quarters of that width.
 */
package com.dortedex.wit.helpers;

import android.content.res.Configuration;
import android.graphics.Point;
import android.util.DisplayMetrics;

import com.dortedex.wit.WitApplication;

public class CellHelper {

	private static final int PORTRAIT_COLUMN_COUNT = 2;
	private static final int LANDSCAPE_COLUMN_COUNT = 3;
	private static final int COLUMN_PIXEL_MARGIN = 1;
	private static final float SNAPSHOT_HEIGHT_WIDTH_RATIO = 0.75f;

	public CellHelper() {

	}

	public int getCellWidth() {
		int columns = isPortrait() ? PORTRAIT_COLUMN_COUNT : LANDSCAPE_COLUMN_COUNT;
		// One pixel per gap, counting both outer edges, gives 3 pixels in portrait and 4 in
		// landscape.
		int margin = (columns+1) * COLUMN_PIXEL_MARGIN;

		Point pixelSize = getDisplayPixelSize();

		int screenWidth;
		if (isPortrait()) {
			// The orientation picks the shorter or longer side, so the result does not depend on
			// which axis the metrics report as width.
			screenWidth = Math.min(pixelSize.x, pixelSize.y);
		} else {
			screenWidth = Math.max(pixelSize.x, pixelSize.y);
		}

		// Integer division truncates before Math.round, so 1080 pixels in portrait give (1080 - 3)
		// / 2 = 538.
		return Math.round((screenWidth - margin) / (isPortrait() ? PORTRAIT_COLUMN_COUNT : LANDSCAPE_COLUMN_COUNT));
	}

	public int getCellHeight() {
		// A 538-pixel width gives 538 * 0.75 = 403.5, which rounds to 404.
		return Math.round(getCellWidth() * SNAPSHOT_HEIGHT_WIDTH_RATIO);
	}

	private Point getDisplayPixelSize() {
		DisplayMetrics metrics = WitApplication.getContext().getResources().getDisplayMetrics();
		return new Point(metrics.widthPixels, metrics.heightPixels);
	}

	private boolean isPortrait() {
		return WitApplication.getContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
	}

}
