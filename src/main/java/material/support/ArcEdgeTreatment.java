package material.support;

import app.bridge.BitmapUtils;

public final class ArcEdgeTreatment extends BitmapUtils {

    @Override
    public final void getEdgePath(ShapePath shapePath, float factor, float size) {
        shapePath.addArc(size * factor, 180.0F, 90.0F);
        double sin = Math.sin(Math.toRadians(90.0F));
        double sizeValue = size;
        double factorValue = factor;
        // Since sin 90° is 1 and sin 0° is 0, the line ends at (size * factor, 0).
        shapePath.lineTo((float) (sin * sizeValue * factorValue), (float) (Math.sin(Math.toRadians(0.0F)) * sizeValue * factorValue));
    }
}
