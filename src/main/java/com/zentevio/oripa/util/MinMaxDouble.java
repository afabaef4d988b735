package com.zentevio.oripa.util;

/**
 * Corners of rectangle representation, in doubles.
 */
public class MinMaxDouble {
	public double minX;
	public double minY;
	public double maxX;
	public double maxY;

	/**
	 * Starts inverted so any real coordinate compared against these bounds replaces them.
	 */
	public MinMaxDouble() {
		this(Double.MAX_VALUE, Double.MAX_VALUE, -Double.MAX_VALUE, -Double.MAX_VALUE);
	}

	/**
	 * Two corners of rectangle will be (minX, minY) and (maxX, maxY).
	 */
	public MinMaxDouble(double minX, double minY, double maxX, double maxY) {
		this.minX = minX;
		this.minY = minY;
		this.maxX = maxX;
		this.maxY = maxY;
	}

	public double getCenterX() {
		return (minX + maxX) / 2;
	}

	public double getCenterY() {
		return (minY + maxY) / 2;
	}

	public double getMaxHalfSize() {
		return Math.max(maxX - getCenterX(), maxY - getCenterY());
	}
}
