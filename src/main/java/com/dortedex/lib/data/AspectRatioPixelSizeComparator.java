package com.dortedex.lib.data;

import java.util.Comparator;

/**
 * A comparator determining the "distance" between the aspect ratios and pixel sizes 
 * between two Size instances and a target Size instance. The aspect ratio factors
 * take precedence over pixel difference comparisons.
 *
 */
public class AspectRatioPixelSizeComparator implements Comparator<Size> {

	private static final int BEFORE = -1;
	private static final int EQUAL = 0;
	private static final int AFTER = 1;

	private Size targetSize;

	public AspectRatioPixelSizeComparator(Size targetSize) {
		this.targetSize = targetSize;
	}

	@Override
	public int compare(Size s1, Size s2) {
		// Aspect ratio is compared first; pixel count only breaks ties.
		final float ar1Factor = getAspectRatioFactor(s1);
		final float ar2Factor = getAspectRatioFactor(s2);
		// Exact float equality, so near-equal ratios are still ordered by ratio and never reach
		// the pixel comparison.
		if (ar1Factor == ar2Factor) {
			final int pixelDiff1 = pixelSizeDifference(s1);
			final int pixelDiff2 = pixelSizeDifference(s2);
			if (pixelDiff1 < pixelDiff2) {
				return BEFORE;
			} else if (pixelDiff1 > pixelDiff2) {
				return AFTER;
			} else {
				return EQUAL;
			}
		}
		if (ar1Factor < ar2Factor) {
			return BEFORE;
		} else if (ar1Factor > ar2Factor) {
			return AFTER;
		} else {
			return EQUAL;
		}
	}

	/**
	 * Returns the absolute difference in pixel count between the given Size
	 * and the target Size. A lower value means a better match.
	 */
	private int pixelSizeDifference(Size size) {
		// The product is an int. Very large sizes can overflow it.
		int targetArea = this.targetSize.getWidth() * this.targetSize.getHeight();
		int sizeArea = size.getWidth() * size.getHeight();
		return Math.abs(sizeArea - targetArea);
	}

	private float getAspectRatioFactor(Size s) {
		float targetRatio = (float) targetSize.getWidth() / (float) targetSize.getHeight();
		float sizeRatio = (float) s.getWidth() / (float) s.getHeight();
		// Relative ratio deviation, e.g. target 16:9 against 4:3 gives about 1.333 and an error of
		// 0.333. A zero height yields infinity or NaN.
		return Math.abs(targetRatio / sizeRatio - 1);
	}
}
