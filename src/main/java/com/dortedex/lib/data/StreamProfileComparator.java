package com.dortedex.lib.data;

import java.util.Comparator;

/**
 * A comparator determining the "distance" between the stream profile and the
 * given target width and height. If a target frame rate is given it is also
 * used for comparing, by combining a frame rate factor with the resolution
 * metric.
 * 
 * 
 */
public class StreamProfileComparator implements Comparator<StreamProfile> {

	private static final int BEFORE = -1;
	private static final int EQUAL = 0;
	private static final int AFTER = 1;

	private static final float FPS_FACTOR_MULTIPLIER = 0.1f;

	private int targetWidth;
	private int targetHeight;
	/**
	 * -1 means no target frame rate; only values above 0 enable fps weighting.
	 */
	private int targetFps = -1;

	public StreamProfileComparator(int targetWidth, int targetHeight) {
		this.targetWidth = targetWidth;
		this.targetHeight = targetHeight;
	}

	public StreamProfileComparator(int targetWidth, int targetHeight, int targetFps) {
		this.targetWidth = targetWidth;
		this.targetHeight = targetHeight;
		this.targetFps = targetFps;
	}

	@Override
	public int compare(StreamProfile s1, StreamProfile s2) {
		float metric1 = getMetric(s1);
		float metric2 = getMetric(s2);
		if (targetFps > 0) {
			metric1 *= getFpsFactor(s1);
			metric2 *= getFpsFactor(s2);
		}
		
		if (metric1 < metric2) {
			return BEFORE;
		} else if (metric1 > metric2) {
			return AFTER;
		} else if (targetFps < 0) { 
			// when no target fps is given always prefer higher fps
			if (s1.getFramerate() > s2.getFramerate()) {
				return BEFORE;
			} else if (s1.getFramerate() < s2.getFramerate()) {
				return AFTER;
			}
		}
		return EQUAL;
	}

	private float getMetric(StreamProfile s) {
		final float width = s.getResolutionWidth();
		final float height = s.getResolutionHeight();

		// A profile with width or height 0 gives infinite ratios and an infinite or NaN metric.
		final float wRatio = targetWidth / width;
		final float hRatio = targetHeight / height;

		// Fill portion of area formula
		final float fillPortion = Math.min(wRatio, hRatio) * width * Math.min(wRatio, hRatio) * height / (targetWidth * targetHeight);
		
		// Metric is the product of the deviation from the fill portion area 
		// and the factor of resolutions imbalance (higher should be preferred over lower)
		return transformToPositive(Math.min(wRatio, hRatio)) * transformToPositive(fillPortion);
	}
	
	// Compute fps factor if fps is provided
	private float getFpsFactor(StreamProfile s) {
		final int streamFps = s.getFramerate();	
		// With a target of 30 and a stream at 25, this gives 0.1*(1+25) = 2.6, while an exact
		// match gives 0.1. Multiplying by this factor scales the resolution metric.
		return FPS_FACTOR_MULTIPLIER * transformToPositive((Math.abs(streamFps - targetFps) + 1));
	}

	// f(x) = 1+(x-1)^2
	private float transformToPositive(float val) {
		// Smallest value is 1 at val = 1 and rises symmetrically on both sides, e.g. 0.5 and 1.5
		// both map to 1.25.
		return (float) (1 + Math.pow(val - 1, 2));
	}

}
