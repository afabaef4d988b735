/*
 * Pairs an item with its distance, as the result of a nearest-item search.
 */
package com.zentevio.oripa.util;

public class NearestItem<E> {
    public final E nearestItem;
    public final double distance;

    public NearestItem(E nearestItem, double distance) {
        this.nearestItem = nearestItem;
        this.distance = distance;
    }

    /**
     * Init item null and distance max.
     */
    public NearestItem() {
        // Empty result: any real distance compares smaller than Double.MAX_VALUE.
        this.nearestItem = null;
        this.distance = Double.MAX_VALUE;
    }
}
