/*
 * Plain unit tests for the util classes: the distance from a point to a Segment, iteration and
 * capacity of SimpleStack and FixedStack, and how MinMaxDouble is filled and measured.
 */
package com.zentevio.oripa.util;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class UtilTest {

    @Test
    public void segmentDistanceIsToTheNearestPointOfTheSegment() {
        Segment<PointDouble> segment = new Segment<>(new PointDouble(0, 0), new PointDouble(4, 0));
        // (2, 3) projects inside the segment onto (2, 0), giving 3; (7, 4) lies past the end (4,
        // 0), giving sqrt(9 + 16) = 5.
        assertEquals(3, segment.getMinDistance(new PointDouble(2, 3)), 1e-12);
        // Past an end the end itself is nearest, not the line through the segment.
        assertEquals(5, segment.getMinDistance(new PointDouble(7, 4)), 1e-12);
        // A zero-length segment acts as a point: from (1, 1) to (4, 5) is sqrt(9 + 16) = 5.
        assertEquals(5, new Segment<>(new PointDouble(1, 1), new PointDouble(1, 1))
                .getMinDistance(new PointDouble(4, 5)), 1e-12);
    }

    @Test
    public void stacksIterateNewestFirstAndFixedStackDropsTheOldest() {
        Stack<Integer> simple = new SimpleStack<>();
        // With capacity 2, pushing 3 drops 1, so iteration yields only 3 and 2.
        Stack<Integer> fixed = new FixedStack<>(2);
        for (int i = 1; i <= 3; i++) {
            simple.push(i);
            fixed.push(i);
        }
        List<Integer> simpleOrder = new ArrayList<>();
        simple.forEach(simpleOrder::add);
        List<Integer> fixedOrder = new ArrayList<>();
        fixed.forEach(fixedOrder::add);
        assertEquals(List.of(3, 2, 1), simpleOrder);
        assertEquals(List.of(3, 2), fixedOrder);

        // With capacity 1, pushing 2 drops 1, so one pop returns 2 and leaves the stack empty.
        Stack<Integer> single = new FixedStack<>(1);
        single.push(1);
        single.push(2);
        assertEquals(2, (int) single.pop());
        assertTrue(single.isEmpty());
    }

    @Test
    public void minMaxStartsInvertedSoTheFirstPointSetsIt() {
        // The asserts hold only if the fresh minX is not below -2 and the fresh maxX not above -2,
        // as an inverted start gives; centers are (-2 + -2) / 2 = -2 and (1 + 5) / 2 = 3, and the
        // half sizes 0 and 2 give a maximum of 2.
        MinMaxDouble bounds = new MinMaxDouble();
        bounds.minX = Math.min(bounds.minX, -2);
        bounds.maxX = Math.max(bounds.maxX, -2);
        bounds.minY = Math.min(bounds.minY, 1);
        bounds.maxY = Math.max(bounds.maxY, 5);
        assertEquals(-2, bounds.getCenterX(), 0);
        assertEquals(3, bounds.getCenterY(), 0);
        assertEquals(2, bounds.getMaxHalfSize(), 0);
    }
}
