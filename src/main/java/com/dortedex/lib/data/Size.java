package com.dortedex.lib.data;

/**
 * An immutable width and height in pixels, e.g. a video resolution.
 */
public class Size {

	private final int width;
	private final int height;

	public Size(int width, int height) {
		this.width = width;
		this.height = height;
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}

	/**
	 * Returns the size as "<width>x<height>", e.g. "640x480", the form the cameras use.
	 */
	public String stringRepresentation() {
		return width + "x" + height;
	}

	@Override
	public int hashCode() {
		return 31 * width + height;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (!(obj instanceof Size))
			return false;
		Size other = (Size) obj;
		return width == other.width && height == other.height;
	}
}
