// Stand-in for Google Play services' Circle: a circle kept in the stand-in GoogleMap's memory.
package com.google.android.gms.maps.model;

import java.util.List;

public final class Circle {
    private final List<Circle> owner;
    private int fillColor, strokeColor;
    private Object tag;

    /**
     * The center is checked but not kept, so this stub has no getCenter, unlike Play services.
     */
    public Circle(List<Circle> owner, CircleOptions options) {
        if (options.center == null) throw new IllegalArgumentException("no center");
        this.owner = owner;
        this.fillColor = options.fillColor;
        this.strokeColor = options.strokeColor;
    }

    public int getFillColor() {
        return fillColor;
    }

    public void setFillColor(int color) {
        this.fillColor = color;
    }

    public int getStrokeColor() {
        return strokeColor;
    }

    public void setStrokeColor(int color) {
        this.strokeColor = color;
    }

    public void setTag(Object tag) {
        this.tag = tag;
    }

    public Object getTag() {
        return tag;
    }

    public void remove() {
        owner.remove(this);
    }
}
