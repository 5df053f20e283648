/*
 * Mutable holder for pan, tilt, zoom, iris and autofocus state, with equals and hashCode built
 * from all five fields so two settings can be compared by value.
 */
package com.dortedex.lib.data;

public class PtzParameters {

	private double pan;
	private double tilt;

	private long zoom;
	private long iris;

	private boolean autoFocusEnabled;

	public PtzParameters(double pan, double tilt, long zoom, long iris,	boolean autoFocusEnabled) {
		super();
		this.pan = pan;
		this.tilt = tilt;
		this.zoom = zoom;
		this.iris = iris;
		this.autoFocusEnabled = autoFocusEnabled;
	}

	public double getPan() {
		return pan;
	}

	public void setPan(double pan) {
		this.pan = pan;
	}

	public double getTilt() {
		return tilt;
	}

	public void setTilt(double tilt) {
		this.tilt = tilt;
	}

	public long getZoom() {
		return zoom;
	}

	public void setZoom(long zoom) {
		this.zoom = zoom;
	}

	public long getIris() {
		return iris;
	}

	public void setIris(long iris) {
		this.iris = iris;
	}

	public boolean isAutoFocusEnabled() {
		return autoFocusEnabled;
	}

	public void setAutoFocusEnabled(boolean autoFocusEnabled) {
		this.autoFocusEnabled = autoFocusEnabled;
	}

	/**
	 * Any field added to equals must also be hashed here, and changing a field after storing the
	 * object in a hash-based collection makes it unfindable.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// Same constants Boolean.hashCode uses for true and false.
		result = prime * result + (autoFocusEnabled ? 1231 : 1237);
		// Folds the 64-bit value into 32 bits by XORing its high and low halves.
		result = prime * result + (int) (iris ^ (iris >>> 32));
		long temp;
		temp = Double.doubleToLongBits(pan);
		result = prime * result + (int) (temp ^ (temp >>> 32));
		temp = Double.doubleToLongBits(tilt);
		result = prime * result + (int) (temp ^ (temp >>> 32));
		result = prime * result + (int) (zoom ^ (zoom >>> 32));
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// Exact class match, so a subclass instance is never equal to this one.
		if (getClass() != obj.getClass())
			return false;
		PtzParameters other = (PtzParameters) obj;
		if (autoFocusEnabled != other.autoFocusEnabled)
			return false;
		if (iris != other.iris)
			return false;
		// Bit comparison makes NaN equal NaN and 0.0 differ from -0.0, matching hashCode.
		if (Double.doubleToLongBits(pan) != Double.doubleToLongBits(other.pan))
			return false;
		if (Double.doubleToLongBits(tilt) != Double.doubleToLongBits(other.tilt))
			return false;
		if (zoom != other.zoom)
			return false;
		return true;
	}

}
