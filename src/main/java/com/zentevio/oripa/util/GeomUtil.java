package com.zentevio.oripa.util;

import android.graphics.Point;
import android.opengl.Matrix;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Useful operations that get used a lot Core geometric calculation methods /
 * calculations that apply many times
 */
public final class GeomUtil {
	/**
	 * EPS serves as a distance tolerance in coordinate units and, in isParallel, as an angle
	 * tolerance in radians, so changing it shifts both meanings at once.
	 */
	public static final double EPS = 0.0005; // minimum difference before
												// considered not equal
	public static final int NUM_PRECISION = 1000; // scale factor applied to
													// coordinates before
													// rounding them to int keys
	private static final String DEBUG_TAG = "GeomUtil"; // debug tag to
														// differentiate app log
														// lines

	private GeomUtil() {
	} // disable constructor

	/**
	 * Wraps value into the range [0, max)
	 * 
	 * @param x
	 *            The value to constrain
	 * @param max
	 *            The maximum value (calculated modulo size)
	 * @return The wrapped value
	 */
	public static int clamp(int x, int max) {
		// Java's % keeps the sign of the dividend, so a negative x leaves a negative remainder
		// that the next step lifts into range. For example clamp(-1, 5) gives -1 here and 4 after.
		// A max of zero throws ArithmeticException.
		x = x % max;
		if (x < 0) {
			x += max;
		}
		return x;
	}

	/**
	 * Constrains value between given boundary
	 * 
	 * @param x
	 *            The value to constrain
	 * @param min
	 *            The minimum value
	 * @param max
	 *            The maximum value
	 * @return The value constrained between given bounds
	 */
	public static int constrain(int x, int min, int max) {
		// If min exceeds max the result is always min, because the inner min can never lift the
		// value back above max.
		return Math.max(Math.min(x, max), min);
	}

	/**
	 * Constrains value between given boundary
	 * 
	 * @param x
	 *            The value to constrain
	 * @param min
	 *            The minimum value
	 * @param max
	 *            The maximum value
	 * @return The value constrained between given bounds
	 */
	public static float constrain(float x, float min, float max) {
		return Math.max(Math.min(x, max), min);
	}

	/**
	 * Constrains value between given boundary
	 * 
	 * @param x
	 *            The value to constrain
	 * @param min
	 *            The minimum value
	 * @param max
	 *            The maximum value
	 * @return The value constrained between given bounds
	 */
	public static double constrain(double x, double min, double max) {
		// A NaN x yields NaN, since both Math.min and Math.max propagate it, and callers comparing
		// the result with < or > then get false.
		return Math.max(Math.min(x, max), min);
	}

	/**
	 * Finds squared distance between two points (x1,y1) (x2,y2) If just finding
	 * relative (not actual) distance, and hence comparing distances, use this
	 * as it will be faster since not square rooting
	 * 
	 * @param x1
	 *            The x1 coordinate
	 * @param y1
	 *            The y1 coordinate
	 * @param x2
	 *            The x2 coordinate
	 * @param y2
	 *            The y2 coordinate
	 * @return The squared distance value
	 */
	public static double getDistanceSquared(double x1, double y1, double x2, double y2) {
		// Squaring keeps the result non-negative whichever point comes first, so argument order
		// does not matter.
		double x = Math.pow(x2 - x1, 2);
		double y = Math.pow(y2 - y1, 2);
		return x + y;
	}

	/**
	 * Finds distance between two points (x1,y1) (x2,y2) Uses Euclidean
	 * distance: The length of the hypotenuse of an imaginary triangle NOTE: If
	 * just finding relative (not actual) distance, and hence comparing
	 * distances, use getDistanceSquared() as it will be faster since not square
	 * rooting
	 * 
	 * @param x1
	 *            The x1 coordinate
	 * @param y1
	 *            The y1 coordinate
	 * @param x2
	 *            The x2 coordinate
	 * @param y2
	 *            The y2 coordinate
	 * @return The distance value
	 */
	public static double getDistance(double x1, double y1, double x2, double y2) {
		return Math.sqrt(getDistanceSquared(x1, y1, x2, y2)); // make sure to
																	// square
																	// root it
	}

	/**
	 * Finds distance between two Points Uses Euclidean distance: The length of
	 * the hypotenuse of an imaginary triangle NOTE: If just finding relative
	 * (not actual) distance, and hence comparing distances, use
	 * getDistanceSquared() as it will be faster since not square rooting
	 * 
	 * @param p1
	 *            The first point
	 * @param p2
	 *            The second point
	 * @return The distance value
	 */
	public static double getDistance(PointDouble p1, PointDouble p2) {
		return getDistance(p1.x, p1.y, p2.x, p2.y);
	}

	/**
	 * Gets the perpendicular distance from a single point (x,y) to a given line
	 * (x1,y1) (x2,y2) Formula:
	 * |((y2-y1)*x0 - (x2-x1)*y0 + x2*y1 - y2*x1)| / sqrt((y2-y1)^2 + (x2-x1)^2)
	 * 
	 * @param x1
	 *            The x1 coordinate
	 * @param y1
	 *            The y1 coordinate
	 * @param x2
	 *            The x2 coordinate
	 * @param y2
	 *            The y2 coordinate
	 * @param x
	 *            The x coordinate of the external point
	 * @param y
	 *            The y coordinate of the external point
	 * @return The distance value
	 */
	public static double getPerpendicularDistance(double x1, double y1, double x2, double y2, double x, double y) {
		// This is the cross product of the line direction with the point offset, i.e. twice the
		// triangle area. Its sign tells which side the point is on and is dropped by the abs
		// below.
		double perpDistance = ((y2 - y1) * x) - ((x2 - x1) * y) + x2 * y1 - y2 * x1;
		double lineDistance = getDistance(x1, y1, x2, y2);
		// When both line points coincide, numerator and denominator are both zero and the result
		// is NaN, which fails every comparison such as < EPS.
		return Math.abs(perpDistance) / lineDistance;
	}

	/**
	 * Gets the perpendicular distance from a single Point (x,y) to a given line
	 * (x1,y1) (x2,y2) Formula:
	 * |((y2-y1)*x0 - (x2-x1)*y0 + x2*y1 - y2*x1)| / sqrt((y2-y1)^2 + (x2-x1)^2)
	 * 
	 * @param p1
	 *            The first line point
	 * @param p2
	 *            The second line point
	 * @param p
	 *            The external point
	 * @return The distance value
	 */
	public static double getPerpendicularDistance(PointDouble p1, PointDouble p2, PointDouble p) {
		return getPerpendicularDistance(p1.x, p1.y, p2.x, p2.y, p.x, p.y);
	}

	/**
	 * Get perpendicular projection intersection point on a given line from a
	 * single point Formula: Consider the line extending the segment,
	 * parameterized as A + t (B - A) We find projection of point P onto the
	 * line. It falls where t = [ (P-A) . (B-A) ] / |B-A|^2
	 * 
	 * @param x1
	 *            The x1 coordinate
	 * @param y1
	 *            The y1 coordinate
	 * @param x2
	 *            The x2 coordinate
	 * @param y2
	 *            The y2 coordinate
	 * @param x
	 *            The x coordinate of the external point
	 * @param y
	 *            The y coordinate of the external point
	 * @return The new projection point
	 */
	public static PointDouble getPerpendicularIntersect(double x1, double y1, double x2, double y2, double x, double y) {
		double dx = (x2 - x1);
		double dy = (y2 - y1);

		// t is not limited to [0, 1], so the returned foot may lie beyond either endpoint.
		// Example: line (0,0)-(2,0) and point (1,5) give t = (1*2 + 5*0) / 4 = 0.5, hence (1,0).
		double t = ((x - x1) * dx + (y - y1) * dy) / getDistanceSquared(x1, y1, x2, y2);
		return new PointDouble(x1 + t * dx, y1 + t * dy);
	}

	/**
	 * Get perpendicular projection intersection point on a given line from a
	 * Point Formula: Consider the line extending the segment, parameterized as
	 * A + t (B - A) We find projection of point P onto the line. It falls where
	 * t = [ (P-A) . (B-A) ] / |B-A|^2
	 * 
	 * @param p1
	 *            The first line point
	 * @param p2
	 *            The second line point
	 * @param p
	 *            The external point
	 * @return The new projection point
	 */
	public static PointDouble getPerpendicularIntersect(PointDouble p1, PointDouble p2, PointDouble p) {
		return getPerpendicularIntersect(p1.x, p1.y, p2.x, p2.y, p.x, p.y);
	}

	/**
	 * Finds whether given value is in between given range, with added tolerance
	 * for EPS
	 * 
	 * @param firstPoint
	 *            The first range point
	 * @param secondPoint
	 *            The second range point
	 * @param x
	 *            The coordinate to check
	 * @return true if and only if the coordinate lies between first and second
	 *         points
	 */
	public static boolean isInRange(double firstPoint, double secondPoint, double x) {
		// EPS widens both ends of the interval, so max + 0.0004 still counts as inside while max +
		// 0.0006 does not.
		return x <= Math.max(firstPoint, secondPoint) + EPS && x >= Math.min(firstPoint, secondPoint) - EPS;
	}

	/**
	 * Finds whether given point is in between given range, with added tolerance
	 * for EPS
	 * 
	 * @param firstPoint
	 *            The first range point
	 * @param secondPoint
	 *            The second range point
	 * @param thirdPoint
	 *            The point to check
	 * @return true if and only if the point lies between first and second
	 *         points
	 */
	public static boolean isInRange(PointDouble firstPoint, PointDouble secondPoint, PointDouble thirdPoint) {
		// Each axis is checked separately, which tests the bounding box of the two points, not the
		// segment itself. A point off the line can still pass.
		return isInRange(firstPoint.x, secondPoint.x, thirdPoint.x) && isInRange(firstPoint.y, secondPoint.y, thirdPoint.y);
	}

	/**
	 * Finds whether given value is in between given range Non-tolerant version,
	 * no EPS
	 * 
	 * @param firstPoint
	 *            The first range point
	 * @param secondPoint
	 *            The second range point
	 * @param x
	 *            The coordinate to check
	 * @return true if and only if the coordinate lies between first and second
	 *         points
	 */
	public static boolean isInRangeInt(int firstPoint, int secondPoint, int x) {
		// Exact comparison with both bounds included.
		return x <= Math.max(firstPoint, secondPoint) && x >= Math.min(firstPoint, secondPoint);
	}

	/**
	 * Gets intersection point of two infinite lines If they are parallel or
	 * collinear, returns null
	 * 
	 * @param x1
	 *            The x1 coordinate of line 1 point 1
	 * @param y1
	 *            The y1 coordinate of line 1 point 1
	 * @param x2
	 *            The x2 coordinate of line 1 point 2
	 * @param y2
	 *            The y2 coordinate of line 1 point 2
	 * @param x3
	 *            The x3 coordinate of line 2 point 1
	 * @param y3
	 *            The y3 coordinate of line 2 point 1
	 * @param x4
	 *            The x4 coordinate of line 2 point 2
	 * @param y4
	 *            The y4 coordinate of line 2 point 2
	 * @return The intersection point or null
	 */
	public static PointDouble getLineIntersect(double x1, double y1, double x2, double y2, double x3, double y3, double x4, double y4) {
		// The parallel test must come first, because for parallel lines the denominator d below is
		// zero and the divisions would give infinities or NaN.
		if (GeomUtil.isParallel(x1, y1, x2, y2, x3, y3, x4, y4)) {
			return null; // skip finding intersection point for parallel lines
		}
		// Example: lines (0,0)-(2,2) and (0,2)-(2,0) give d = -8 and both numerators -8, so the
		// intersection is (1,1).
		double d = (x1 - x2) * (y3 - y4) - (y1 - y2) * (x3 - x4);
		double x = (x1 * y2 - y1 * x2) * (x3 - x4) - (x1 - x2) * (x3 * y4 - y3 * x4);
		x = x / d;
		double y = (x1 * y2 - y1 * x2) * (y3 - y4) - (y1 - y2) * (x3 * y4 - y3 * x4);
		y = y / d;
		return new PointDouble(x, y);
	}

	/**
	 * Gets intersection point of two infinite lines If they are parallel or
	 * collinear, returns null
	 * 
	 * @param p1
	 *            The first point of the first line
	 * @param p2
	 *            The second point of the first line
	 * @param p3
	 *            The first point of the second line
	 * @param p4
	 *            The second point of the second line
	 * @return The intersection point or null
	 */
	public static PointDouble getLineIntersect(PointDouble p1, PointDouble p2, PointDouble p3, PointDouble p4) {
		return getLineIntersect(p1.x, p1.y, p2.x, p2.y, p3.x, p3.y, p4.x, p4.y);
	}

	/**
	 * Returns segment intersection point of two segments, null if no
	 * intersection point
	 * 
	 * @param x1
	 *            The x1 coordinate of segment 1 point 1
	 * @param y1
	 *            The y1 coordinate of segment 1 point 1
	 * @param x2
	 *            The x2 coordinate of segment 1 point 2
	 * @param y2
	 *            The y2 coordinate of segment 1 point 2
	 * @param x3
	 *            The x3 coordinate of segment 2 point 1
	 * @param y3
	 *            The y3 coordinate of segment 2 point 1
	 * @param x4
	 *            The x4 coordinate of segment 2 point 2
	 * @param y4
	 *            The y4 coordinate of segment 2 point 2
	 * @return The intersection point or null
	 */
	public static PointDouble getSegmentIntersect(double x1, double y1, double x2, double y2, double x3, double y3, double x4, double y4) {
		// The point is found on the infinite lines and kept only if it lies within EPS of both
		// segments' bounding boxes. Since it already lies on both lines, that places it on both
		// segments.
		PointDouble intersect = getLineIntersect(x1, y1, x2, y2, x3, y3, x4, y4);
        if(intersect == null){
            return null;
        }else if (isInRange(x1, x2, intersect.x) && isInRange(y1, y2, intersect.y) && isInRange(x3, x4, intersect.x) && isInRange(y3, y4, intersect.y)) {
			return intersect;
		} else {
			return null;
		}
	}

	/**
	 * Returns segment intersection point of two segments, null if no
	 * intersection point
	 * 
	 * @param p1
	 *            The first point of the first line
	 * @param p2
	 *            The second point of the first line
	 * @param p3
	 *            The first point of the second line
	 * @param p4
	 *            The second point of the second line
	 * @return The intersection point or null
	 */
	public static PointDouble getSegmentIntersect(PointDouble p1, PointDouble p2, PointDouble p3, PointDouble p4) {
		return getSegmentIntersect(p1.x, p1.y, p2.x, p2.y, p3.x, p3.y, p4.x, p4.y);
	}

	/**
	 * Get smallest angle between two given 2D lines Intersection point is
	 * pretty much ignored Returns angle in radians Equation used: ACos[ (P . Q)
	 * / (|P||Q|) ] Calculates using dot product between vectors
	 * 
	 * @param x1
	 *            The x1 coordinate of line 1 point 1
	 * @param y1
	 *            The y1 coordinate of line 1 point 1
	 * @param x2
	 *            The x2 coordinate of line 1 point 2
	 * @param y2
	 *            The y2 coordinate of line 1 point 2
	 * @param x3
	 *            The x3 coordinate of line 2 point 1
	 * @param y3
	 *            The y3 coordinate of line 2 point 1
	 * @param x4
	 *            The x4 coordinate of line 2 point 2
	 * @param y4
	 *            The y4 coordinate of line 2 point 2
	 * @return The angle in radians
	 */
	public static double getAngleRadBetweenLines(double x1, double y1, double x2, double y2, double x3, double y3, double x4, double y4) {
		double d = getDotProductLines2D(x1, y1, x2, y2, x3, y3, x4, y4);
		// Rounding can push the cosine slightly past ±1, where Math.acos returns NaN, so it is
		// clamped first. The result lies in [0, π]. A zero-length segment makes the ratio NaN, and
		// the result stays NaN.
		return Math.acos(constrain(d / (getDistance(x1, y1, x2, y2) * getDistance(x3, y3, x4, y4)), -1, 1));
	}

	/**
	 * Finds whether two lines are parallel, using angle between lines
	 * 
	 * @param x1
	 *            The x1 coordinate of line 1 point 1
	 * @param y1
	 *            The y1 coordinate of line 1 point 1
	 * @param x2
	 *            The x2 coordinate of line 1 point 2
	 * @param y2
	 *            The y2 coordinate of line 1 point 2
	 * @param x3
	 *            The x3 coordinate of line 2 point 1
	 * @param y3
	 *            The y3 coordinate of line 2 point 1
	 * @param x4
	 *            The x4 coordinate of line 2 point 2
	 * @param y4
	 *            The y4 coordinate of line 2 point 2
	 * @return True if and only if the lines are parallel
	 */
	public static boolean isParallel(double x1, double y1, double x2, double y2, double x3, double y3, double x4, double y4) {
		double angleBetween = getAngleRadBetweenLines(x1, y1, x2, y2, x3, y3, x4, y4);
		// Both ends of the range are tested because reversed directions give an angle near π
		// rather than 0. With a NaN angle both tests fail, so degenerate segments count as not
		// parallel.
		return angleBetween < EPS || angleBetween > Math.PI - EPS;// allowing
																	// some room
																	// for error
	}

	/**
	 * Finds whether two lines are parallel, using angle between lines
	 * 
	 * @param p1
	 *            The first point of the first line
	 * @param p2
	 *            The second point of the first line
	 * @param p3
	 *            The first point of the second line
	 * @param p4
	 *            The second point of the second line
	 * @return True if and only if the lines are parallel
	 */
	public static boolean isParallel(PointDouble p1, PointDouble p2, PointDouble p3, PointDouble p4) {
		return isParallel(p1.x, p1.y, p2.x, p2.y, p3.x, p3.y, p4.x, p4.y);
	}

	/**
	 * Finds whether two lines are collinear
	 * 
	 * @param x1
	 *            The x1 coordinate of line 1 point 1
	 * @param y1
	 *            The y1 coordinate of line 1 point 1
	 * @param x2
	 *            The x2 coordinate of line 1 point 2
	 * @param y2
	 *            The y2 coordinate of line 1 point 2
	 * @param x3
	 *            The x3 coordinate of line 2 point 1
	 * @param y3
	 *            The y3 coordinate of line 2 point 1
	 * @param x4
	 *            The x4 coordinate of line 2 point 2
	 * @param y4
	 *            The y4 coordinate of line 2 point 2
	 * @return true if and only if the lines are parallel and one is overlapping
	 *         the other
	 */
	public static boolean isCollinear(double x1, double y1, double x2, double y2, double x3, double y3, double x4, double y4) {
		// The distance check only means something once the lines are parallel, and the
		// short-circuit ensures that before it runs.
		return isParallel(x1, y1, x2, y2, x3, y3, x4, y4) && getDistanceBetweenParallel(x1, y1, x2, y2, x3, y3, x4, y4) < EPS;
	}

	/**
	 * Finds whether two lines are collinear
	 * 
	 * @param p1
	 *            The first point of the first line
	 * @param p2
	 *            The second point of the first line
	 * @param p3
	 *            The first point of the second line
	 * @param p4
	 *            The second point of the second line
	 * @return True if and only if the lines are parallel and one is overlapping
	 *         the other
	 */
	public static boolean isCollinear(PointDouble p1, PointDouble p2, PointDouble p3, PointDouble p4) {
		return isCollinear(p1.x, p1.y, p2.x, p2.y, p3.x, p3.y, p4.x, p4.y);
	}

	/**
	 * Calc distance between two parallel lines: project the origin onto both
	 * lines and find the distance between the projections
	 * 
	 * @param x1
	 *            The x1 coordinate of line 1 point 1
	 * @param y1
	 *            The y1 coordinate of line 1 point 1
	 * @param x2
	 *            The x2 coordinate of line 1 point 2
	 * @param y2
	 *            The y2 coordinate of line 1 point 2
	 * @param x3
	 *            The x3 coordinate of line 2 point 1
	 * @param y3
	 *            The y3 coordinate of line 2 point 1
	 * @param x4
	 *            The x4 coordinate of line 2 point 2
	 * @param y4
	 *            The y4 coordinate of line 2 point 2
	 * @return The distance between the lines
	 */
	public static double getDistanceBetweenParallel(double x1, double y1, double x2, double y2, double x3, double y3, double x4, double y4) {
		// For parallel lines the feet of the perpendiculars from the origin lie on one common
		// normal, so their distance is the gap between the lines. Two lines through the origin
		// both project to (0,0).
		PointDouble l1i = getPerpendicularIntersect(x1, y1, x2, y2, 0, 0);
		PointDouble l2i = getPerpendicularIntersect(x3, y3, x4, y4, 0, 0);
		return getDistance(l1i, l2i);
	}

	/**
	 * Get 3x3 determinant from 9 given elements specific to calculating cross
	 * product Note: Assumes matrix is defined by natural layout, row by row (
	 * 0,1,2 are first row, 3,4,5 are second row, etc)
	 * 
	 * @param m
	 *            The array containing the 9 elements
	 * @return The determinant value or NaN if not the correct size
	 */
	public static double getDeterminant3x3(double[] m) {
		// Any other length returns NaN rather than throwing, and comparisons against NaN are
		// always false.
		if (m.length != 9) {
			return Double.NaN;
		}
		// Cofactor expansion along the first column of the row-major matrix.
		return (m[0] * (m[4] * m[8] - m[7] * m[5])) - (m[3] * (m[1] * m[8] - m[7] * m[2])) + (m[6] * (m[1] * m[5] - m[4] * m[2]));
	}

	/**
	 * Gives whether set of three points are counter-clockwise
	 * 
	 * @param p1
	 *            The first point
	 * @param p2
	 *            The second point
	 * @param p3
	 *            The third point
	 * @return true if and only if the points are counterclockwise via EPS
	 */
	public static boolean isCCW(PointDouble p1, PointDouble p2, PointDouble p3) {
		// With a first row of ones this determinant equals the cross product (p2 - p1) x (p3 -
		// p1). Example: (0,0), (1,0), (0,1) give 1, counter-clockwise. Values within EPS of zero,
		// i.e. nearly collinear points, also return true.
		double det = getDeterminant3x3(new double[] { 1, 1, 1, p1.x, p2.x, p3.x, p1.y, p2.y, p3.y });
		return det >= -EPS;// negative determinate means clockwise (roughly)
	}

	/**
	 * Calculate signed area of arbitrary polygon Algorithm is valid ONLY for
	 * convex/concave, NOT for complex (coincident/overlapping edges or
	 * holes/bridge edges)
	 * 
	 * @param poly
	 *            The points of the polygon
	 * @return The area of the simple polygon
	 */
	public static double getPolygonArea(List<PointDouble> poly) {
		double sum = 0;
		// j starts at the last vertex so the first pass closes the polygon with the edge from last
		// to first. An empty list returns 0.
		int i, j = poly.size() - 1;
		for (i = 0; i < poly.size(); i++) {
			sum += (poly.get(j).x * poly.get(i).y) - (poly.get(i).x * poly.get(j).y);
			j = i; // j is previous vertex to i
		}
		// Shoelace formula, where counter-clockwise order (y up) gives a positive area. Example:
		// (0,0), (1,0), (1,1), (0,1) sum to 2, so the area is 1.
		return sum / 2;
	}

	/**
	 * Get angle between two points via atan2 formula, very basic
	 * 
	 * @param x1
	 *            The x1 coordinate of point 1
	 * @param y1
	 *            The y1 coordinate of point 1
	 * @param x2
	 *            The x2 coordinate of point 2
	 * @param y2
	 *            The y2 coordinate of point 2
	 * @return The angle radians result
	 */
	public static double getAngleRadians(double x1, double y1, double x2, double y2) {
		double yDiff = y2 - y1;
		double xDiff = x2 - x1;
		// atan2 takes y first and returns radians in [-π, π], measured from the positive x axis
		// toward the second point.
		return Math.atan2(yDiff, xDiff);
	}

	/**
	 * Get angle between two PointDoubles via atan2 formula, very basic
	 * 
	 * @param p1
	 *            The first point
	 * @param p2
	 *            The second point
	 * @return The angle radians result
	 */
	public static double getAngleRadians(PointDouble p1, PointDouble p2) {
		return getAngleRadians(p1.x, p1.y, p2.x, p2.y);
	}

	/**
	 * Gets In-center point of any given triangle, each vertex weighted by the
	 * length of its opposite side
	 * 
	 * @param p1
	 *            The first triangle point
	 * @param p2
	 *            The second triangle point
	 * @param p3
	 *            The third triangle point
	 * @return The incenter point
	 */
	public static PointDouble getIncenter(PointDouble p1, PointDouble p2, PointDouble p3) {
		// Each weight below is a side length over the perimeter, so the weights sum to 1. If all
		// three points coincide the perimeter is 0 and the result is NaN.
		double sumLength = getDistance(p1, p2) + getDistance(p2, p3) + getDistance(p3, p1);
		double pa = getDistance(p1, p2) / sumLength;
		double pb = getDistance(p2, p3) / sumLength;
		double pc = getDistance(p3, p1) / sumLength;
		sumLength = pa + pb + pc;
		// pb, pc and pa are the sides opposite p1, p2 and p3, which makes this the incenter.
		// Example: (0,0), (4,0), (0,3) with sides 4, 5 and 3 give (1,1).
		return new PointDouble(((pb * p1.x) + (pc * p2.x) + (pa * p3.x)) / sumLength, ((pb * p1.y) + (pc * p2.y) + (pa * p3.y)) / sumLength);
	}

	/**
	 * Get new line undergone given homogeneous transform matrix
	 * 
	 * @param p1
	 *            The first point of the line
	 * @param p2
	 *            The second point of the line
	 * @param mtx
	 *            The transform matrix
	 * @return The new transformed Segment
	 */
	public static Segment<PointDouble> getTransformedLine(PointDouble p1, PointDouble p2, float[] mtx) {
		// Coordinates are narrowed to float for the GL matrix, so precision drops to about seven
		// significant digits.
		PointDouble p1n = GLUtil.getTransformedPointDouble(mtx, (float) p1.x, (float) p1.y);
		PointDouble p2n = GLUtil.getTransformedPointDouble(mtx, (float) p2.x, (float) p2.y);
		return new Segment<PointDouble>(p1n, p2n);
	}

	/**
	 * Builds a matrix that mirrors across the axis line formed by two points
	 * 
	 * @param p1
	 *            The first mirror edge point
	 * @param p2
	 *            The second mirror edge point
	 * @return The new mirror transform matrix
	 */
	public static float[] getMirrorTransformMatrix(PointDouble p1, PointDouble p2) {
		PointDouble midPoint = new PointDouble((p1.x + p2.x) / 2.0, (p1.y + p2.y) / 2.0); // midpoint
																							// where
																							// to
																							// rotate,
																							// then
																							// translate
		double angle90Check = Math.toDegrees(getAngleRadians(p1, p2)); // angle
																		// of
																		// mirror
																		// line
		angle90Check = (angle90Check < 0) ? angle90Check + 180 : angle90Check;
		// A line's direction is only defined modulo 180°, so the angle is first folded into [0,
		// 180]. Rotating by 90 minus it brings the mirror line onto the y axis. Example: p1 =
		// (0,0), p2 = (1,1) gives 45°, so rotAngle is 45.
		float rotAngle = (float) (90 - angle90Check);

		float[] mtxTranspose = new float[16];
		// Android's Matrix calls multiply on the right, so a point undergoes these steps
		// bottom-up: translate by -midpoint first, translate by +midpoint last. Reordering the
		// calls changes the transform.
		Matrix.setIdentityM(mtxTranspose, 0);
		// Translate to midpoint, rotate mirror line onto the y axis, flip x,
		// rotate back and translate back
		Matrix.translateM(mtxTranspose, 0, (float) midPoint.x, (float) midPoint.y, 0);
		Matrix.rotateM(mtxTranspose, 0, rotAngle, 0, 0, -1);
		Matrix.scaleM(mtxTranspose, 0, -1, 1, 1);
		// Applied to a point before the flip, this turns the line counter-clockwise by rotAngle
		// onto the y axis. The rotation about -z above turns it back.
		Matrix.rotateM(mtxTranspose, 0, rotAngle, 0, 0, 1);
		Matrix.translateM(mtxTranspose, 0, (float) -midPoint.x, (float) -midPoint.y, 0);

		return mtxTranspose;
	}

	
	
	/**
	 * Gets key for precise hashcode using the default NUM_PRECISION scale
	 * Note: Must round, explicit int cast is just flooring
	 * 
	 * @param coord
	 *            The coordinate value
	 * @return The int key to use
	 */
	public static int getDefaultIntKey(double coord) {
		// The default scale keeps three decimals, so coordinates closer than about 0.0005 usually
		// share a key. Values straddling a rounding boundary, such as 0.0004 and 0.0006, still get
		// different keys.
		return getIntKey(NUM_PRECISION, coord);
	}

	/**
	 * Gets key for custom precise hashcode Note: Must round, explicit int cast
	 * is just flooring
	 * 
	 * @param base
	 *            The scale factor
	 * @param coord
	 *            The coordinate value
	 * @return The int key to use
	 */
	public static int getIntKey(int base, double coord) {
		// With base 1000 this maps 0.12345 to 123 and -0.0004 to 0. The long from Math.round is
		// narrowed to int, so keys are only faithful while |base * coord| fits in an int.
		return (int) Math.round(base * coord);
	}

	/**
	 * This determines if a point is contained within a convex shape This method
	 * excludes test points within EPS of polygon vertices or edges and counts
	 * rounded intersections of the segment from the test point to the far
	 * corner with the polygon sides; an odd count means the point is inside
	 */
	public static boolean isPointInConvexPolygon(int precision, boolean asOutline, PointDouble testPoint, PointDouble farCorner, PointDouble[] polygonPoints) {
		// Parity test along the segment from testPoint to farCorner, which reflects insideness
		// only when farCorner lies outside the polygon. The edge test uses the infinite line
		// through each side, so points on an extended side also return false. An empty polygon
		// finds no crossings and returns false.
		int i, j;
		Set<Point> intersectPointsSet = new HashSet<Point>(); // used HashSet to
																// implicitly
																// ignore
																// duplicate
																// intersections
		PointDouble p1, p2;
		// Starting j at the last index makes the first pair the closing side from the last vertex
		// to the first.
		j = polygonPoints.length - 1;
		for (i = 0; i < polygonPoints.length; i++) {
			p1 = polygonPoints[j];
			p2 = polygonPoints[i];

			if (getDistance(p2, testPoint) < EPS) {
				return false; // point lies on polygon point two
			}

			if (getPerpendicularDistance(p1, p2, testPoint) < EPS) {
				return false; // point lies on polygon edge line
			}

			// Find intersection point with side, or null if no intersection
			PointDouble intersectPoint = getSegmentIntersect(p1, p2, testPoint, farCorner);
			if (intersectPoint != null) {
				if (getDistance(p2, intersectPoint) < EPS) {
					// A crossing exactly at vertex p2 counts only when the path runs straight
					// through it, with p1-p2 and p2-next collinear. A real corner, or any vertex
					// hit in outline mode, ends the test with false. The set then merges the
					// duplicate hit from the two sides.
					int k = clamp(i + 1, polygonPoints.length);
					if (asOutline || !isCollinear(p1, p2, p2, polygonPoints[k])) {
						return false; // intersection passes through polygon
										// point two
					}
				}
				if (getDistance(p1, intersectPoint) < EPS) {
					// The pre-decrement moves j back to the vertex before p1. It does no harm
					// because j is reset to i at the end of the pass.
					int k = clamp(--j, polygonPoints.length);
					if (asOutline || !isCollinear(polygonPoints[k], p1, p1, p2)) {
						return false; // intersection passes through polygon
										// point one
					}
				}
				// Keys are rounded at the caller's precision, so the same crossing found on two
				// adjacent sides collapses to one entry.
				Point intersectPointKey = new Point(getIntKey(precision, intersectPoint.x), getIntKey(precision, intersectPoint.y));
				intersectPointsSet.add(intersectPointKey);
			}
			j = i;
		}
		// A segment cannot cross a convex boundary more than twice, so larger counts are only
		// logged.
		if (intersectPointsSet.size() > 2) {
			Log.d(DEBUG_TAG, "------------");
			Log.d(DEBUG_TAG, "side intersect count - point in polygon?: " + intersectPointsSet.size());
			Log.d(DEBUG_TAG, "test point (center): " + testPoint.toString());
			for (PointDouble polyPoint : polygonPoints) {
				Log.d(DEBUG_TAG, "polygon point: " + polyPoint.toString());
			}
			for (Point intersect : intersectPointsSet) {
				Log.d(DEBUG_TAG, "intersect: " + intersect.toString());
			}
		}
		// An odd count means one boundary crossing between the test point and farCorner.
		return ((intersectPointsSet.size() % 2) != 0); // modulus of 2 for potential
													// complex shapes
	}

	/**
	 * Determines if the outlines of two polygons cross each other
	 */
	public static boolean doPolygonLinesCross(boolean asOutline, PointDouble[] polygon1, PointDouble[] polygon2) {
		// Collects distinct crossing points between every side of polygon1 and every side of
		// polygon2. Exactly two points count as a crossing unless they coincide or both lie on a
		// side of each polygon that overlaps.
		int i, j;
		PointDouble pe1P, pe1C, pe2P, pe2C, pe1prev, pe1next, pe2prev, pe2next;
		Map<Point, PointDouble> intersectPointsMap = new HashMap<Point, PointDouble>();
		int key1, key2;
		// key1 and key2 trail i and j by one and start at the last vertex, so each pass visits the
		// side ending at index i or j.
		key1 = polygon1.length - 1;
		for (i = 0; i < polygon1.length; i++) {
			pe1P = polygon1[key1];
			pe1C = polygon1[i];
			pe1prev = polygon1[clamp(key1 - 1, polygon1.length)];
			pe1next = polygon1[clamp(i + 1, polygon1.length)];
			key2 = polygon2.length - 1;
			for (j = 0; j < polygon2.length; j++) {
				pe2P = polygon2[key2];
				pe2C = polygon2[j];
				// Parallel sides, overlapping ones included, are skipped entirely. key2 must still
				// be moved to j before continue, or the next side would start from the wrong
				// vertex.
				if (isParallel(pe1P, pe1C, pe2P, pe2C)) {
					key2 = j;
					continue;
				}
				// else not parallel

				pe2prev = polygon2[clamp(--key2, polygon2.length)];
				pe2next = polygon2[clamp(j + 1, polygon2.length)];

				// Where the edges share an endpoint, the intersection only
				// counts depending on the collinearity of the adjacent edges
				boolean addIntersect;
				// Here pe1C coincides with pe2P. The touch counts when pe1's next side is not
				// collinear with pe2's previous side, or, outside outline mode, when either
				// polygon runs straight through the shared vertex.
				if (getDistance(pe1C, pe2P) < EPS) { // pe1Center IS shared with
														// pe2Prev
					addIntersect = !isCollinear(pe1C, pe1next, pe2prev, pe2P)
							|| !asOutline && (isCollinear(pe1P, pe1C, pe1C, pe1next) || isCollinear(pe2prev, pe2P, pe2P, pe2C));
				} else if (getDistance(pe1P, pe2C) < EPS) { // pe1Prev IS shared
															// with pe2Cur
					addIntersect = !isCollinear(pe1prev, pe1P, pe2C, pe2next)
							|| !asOutline && (isCollinear(pe1prev, pe1P, pe1P, pe1C) || isCollinear(pe2P, pe2C, pe2C, pe2next));
				} else if (getDistance(pe1C, pe2C) < EPS) { // pe1Cur IS shared
															// with pe2Cur
					addIntersect = (!isCollinear(pe1C, pe1next, pe2P, pe2C) || !asOutline && isCollinear(pe1P, pe1C, pe1C, pe1next))
							&& (!isCollinear(pe1P, pe1C, pe2C, pe2next) || !asOutline && isCollinear(pe2P, pe2C, pe2C, pe2next));
				} else if (getDistance(pe1P, pe2P) < EPS) { // pe1Prev IS shared
															// with pe2Prev
					addIntersect = (!isCollinear(pe1prev, pe1P, pe2P, pe2C) || !asOutline && isCollinear(pe1prev, pe1P, pe1P, pe1C))
							&& (!isCollinear(pe1P, pe1C, pe2prev, pe2P) || !asOutline && isCollinear(pe2prev, pe2P, pe2P, pe2C));
				} else {
					// Sides sharing no vertex always have their intersection tested.
					addIntersect = true;
				}

				if (addIntersect) {
					PointDouble intersectPoint = getSegmentIntersect(pe1P, pe1C, pe2P, pe2C);
					// The key uses the default 1000 scale, not a caller precision. The value kept
					// is the exact point from the last side pair that rounded to that key.
					if (intersectPoint != null) {
						// map disregards duplicate intersections found across
						// different polygon sides
						intersectPointsMap.put(new Point(getDefaultIntKey(intersectPoint.x), getDefaultIntKey(intersectPoint.y)), intersectPoint);
					}
				}
				key2 = j;
			}
			key1 = i;
		}

		// Exactly two points may be the two ends of a shared stretch rather than a true crossing,
		// so this case is checked further.
		if (intersectPointsMap.size() == 2) {
			List<PointDouble> intersectPointsList = new ArrayList<PointDouble>(intersectPointsMap.values());
			// The order of map values is unspecified, but only the distance between the two
			// matters.
			if (getDistance(intersectPointsList.get(0), intersectPointsList.get(1)) < EPS) {
				return false; // both intersections are effectively the same
								// point
			}
			key1 = polygon1.length - 1;
			for (i = 0; i < polygon1.length; i++) {
				// If both points lie on a collinear pair of sides, one from each polygon, the
				// outlines share that stretch instead of crossing.
				if (isCollinear(polygon1[key1], polygon1[i], intersectPointsList.get(0), intersectPointsList.get(1))) {
					key2 = polygon2.length - 1;
					for (j = 0; j < polygon2.length; j++) {
						if (isCollinear(polygon2[key2], polygon2[j], intersectPointsList.get(0), intersectPointsList.get(1))) {
							return false; // intersections lie on a collinear
											// edge overlap
						}
						key2 = j;
					}
				}
				key1 = i;
			}
			return true;
		}
		// One point is a touch and zero means disjoint outlines, while three or more always count
		// as crossing.
		return intersectPointsMap.size() > 2;
	}

	/**
	 * Checks if a point is inside a square centered at the origin
	 * @param P the point
	 * @param n half the side length of the square
	 * @param margin tolerance added to the bounds
	 * @return true if the point is inside
	 */
	public static boolean isPointInOriginSquare(PointDouble P, double n, double margin) {
		return isPointInOriginRectangle(P, n, n, margin);
	}


	/**
	 * Checks if a point is outside a square centered at the origin
	 * @param P the point
	 * @param n half the side length of the square
	 * @param margin tolerance added to the bounds
	 * @return true if the point is outside
	 */
	public static boolean isPointOutsideOriginSquare(PointDouble P, double n, double margin) {
		return isPointOutsideOriginRectangle(P, n, n, margin);
	}
	
	/**
	 * Checks if a point is inside a rectangle centered at the origin
	 * @param P the point
	 * @param w half the width of the rectangle
	 * @param h half the height of the rectangle
	 * @param margin tolerance added to the bounds
	 * @return true if the point is inside
	 */
	public static boolean isPointInOriginRectangle(PointDouble P, double w, double h, double margin) {
		// Bounds are inclusive and margin grows each half-extent, so the full box is (2w +
		// 2margin) by (2h + 2margin).
		return P.x >= -(w+margin) && P.x <= w+margin && P.y >= -(h+margin) && P.y <= h+margin;
	}

	
	/**
	 * Checks if a point is outside a rectangle centered at the origin
	 * @param P the point
	 * @param w half the width of the rectangle
	 * @param h half the height of the rectangle
	 * @param margin tolerance added to the bounds
	 * @return true if the point is outside
	 */
	public static boolean isPointOutsideOriginRectangle(PointDouble P, double w, double h, double margin) {
		// Complement of isPointInOriginRectangle for the same arguments, except NaN coordinates,
		// which fail both.
		return P.x < -(w+margin) || P.x > w+margin || P.y < -(h+margin) || P.y > h+margin;
	}
	
	
	/**
	 * Checks if a point is inside a hexagon with edge length l and center located at the origin
	 * @param P - point
	 * @param l - edge length of hexagon
	 * @param margin - tolerance added to the bounds
	 * @return true if the point is inside
	 */
	public static boolean isPointInOriginHexagon(PointDouble P, double l, double margin) {
		// Flat top and bottom, with vertices at (±l, 0) and (±l/2, ±h/2), so the box reaches l and
		// h/2 on each side of the origin. Example: l = 2 gives h ≈ 3.464.
		double h = l * Math.sqrt(3); // bounding box height = distance between two parallel edges
		if( isPointInOriginRectangle(P, l, h * 0.5, margin) ) {
			// The slanted sides satisfy |y| = h - √3|x|, giving h/2 at |x| = l/2 and 0 at |x| = l.
			// Raising that line by 2*margin moves it out by exactly margin, since its normal (√3,
			// 1) has length 2.
			return Math.abs(P.y) <= -Math.sqrt(3) * Math.abs(P.x) + h + margin * 2;
		} else {
			return false;
		}
	}
	
	/**
	 * Gets the dot product between a 2D pair of line segments (lXY1 -> lXY2, lXY3 -> lXY4)
	 * @param lX1 x point 1 (line a)
	 * @param lY1 y point 1 (line a)
	 * @param lX2 x point 2 (line a)
	 * @param lY2 y point 2 (line a)
	 * @param lX3 x point 1 (line b)
	 * @param lY3 y point 1 (line b)
	 * @param lX4 x point 2 (line b)
	 * @param lY4 y point 2 (line b)
	 * @return double
	 */
	public static double getDotProductLines2D(double lX1, double lY1, double lX2, double lY2, double lX3, double lY3, double lX4, double lY4) {
		// Dot product of the direction vectors (p2 - p1) and (p4 - p3). The sign flips when either
		// segment is reversed.
		double d = (lX2 - lX1) * (lX4 - lX3);
		return d + ((lY2 - lY1) * (lY4 - lY3));
	}

}
