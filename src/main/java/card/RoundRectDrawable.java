package card;

import android.graphics.Rect;
import android.graphics.drawable.GradientDrawable;

/**
 * A card's rounded background (androidx cardview's RoundRectDrawable is package-private): its
 * radius, shadow size and padding flags; updateBounds applies the radius.
 */
public class RoundRectDrawable extends GradientDrawable {
    public float radius;
    public float shadowSize;
    public boolean compatPadding;
    public boolean preventCornerOverlap;

    public void updateBounds(Rect bounds) {
        setCornerRadius(radius);
    }
}
