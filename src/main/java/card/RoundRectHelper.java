package card;

/**
 * The padding a card's shadow needs (androidx cardview keeps these package-private): the shadow
 * size, plus the part of a rounded corner that would overlap the content when that is prevented.
 */
public final class RoundRectHelper {
    private static final double COS_45 = Math.cos(Math.toRadians(45));

    private RoundRectHelper() {
    }

    public static float calculateHorizontalPadding(float maxShadowSize, float cornerRadius, boolean addPaddingForCorners) {
        return addPaddingForCorners ? (float) (maxShadowSize + (1 - COS_45) * cornerRadius) : maxShadowSize;
    }

    public static float calculateVerticalPadding(float maxShadowSize, float cornerRadius, boolean addPaddingForCorners) {
        return addPaddingForCorners ? (float) (maxShadowSize * 1.5f + (1 - COS_45) * cornerRadius) : maxShadowSize * 1.5f;
    }
}
