/*
 * Draws a corner as one straight cut rather than an arc, and ignores the angle argument.
 */
package material.support;

import com.google.android.material.shape.CornerTreatment;
import com.google.android.material.shape.ShapePath;

public final class RightAngleCutCornerTreatment extends CornerTreatment {

    @Override
    public final void getCornerPath(ShapePath shapePath, float angle, float factor, float size) {
        // The cut runs from (0, size * factor) to (size * factor, 0); for example, size 20 and
        // factor 0.5 give (0, 10) to (10, 0).
        shapePath.reset(0.0F, size * factor, 180.0F, 90.0F);
        double sin = Math.sin(Math.toRadians(90.0F));
        double sizeValue = size;
        double factorValue = factor;
        // Since sin 90° is 1 and sin 0° is 0, the line ends at (size * factor, 0).
        shapePath.lineTo((float) (sin * sizeValue * factorValue), (float) (Math.sin(Math.toRadians(0.0F)) * sizeValue * factorValue));
    }
}
