/*
 * Holds an axis-aligned box as two corner coordinates and derives its center and half extents from
 * them. readArray and toArray use the same minX, minY, maxX, maxY order, so each reverses the
 * other.
 */
package com.zentevio.oripa.util;

import android.support.annotation.NonNull;

/**
 * Corners of rectangle representation.
 */
public class MinMaxFloat {
	public float minX;
	public float minY;
	public float maxX;
	public float maxY;

	/**
	 * Two corners of rectangle will be (minX, minY) and (maxX, maxY).
	 */
	public MinMaxFloat() {
		// Starts inverted, with min at the largest float and max at the smallest, so taking min
		// and max against any first point replaces all four values.
		minX = Float.MAX_VALUE;
		minY = Float.MAX_VALUE;
		maxX = -Float.MAX_VALUE;
		maxY = -Float.MAX_VALUE;
	}

	public static MinMaxFloat readArray(@NonNull float[] values) {
		if (values.length != 4) {
			throw new IllegalArgumentException("array length must be 4");
		}
        MinMaxFloat ret = new MinMaxFloat();
		ret.minX = values[0];
		ret.minY = values[1];
		ret.maxX = values[2];
		ret.maxY = values[3];
		return ret;
	}

	public float[] toArray() {
        float[] ret = new float[4];
		ret[0] = minX;
		ret[1] = minY;
		ret[2] = maxX;
		ret[3] = maxY;
		return ret;
	}

	public float getCenterX() {
		return (minX + maxX) / 2;
	}

	public float getCenterY() {
		return (minY + maxY) / 2;
	}

	public float getHalfSizeX() {
        return maxX - getCenterX();
	}

	public float getHalfSizeY() {
		return maxY - getCenterY();
	}

	public float getMaxHalfSize() {
		return Math.max(getHalfSizeX(), getHalfSizeY());
	}
}
