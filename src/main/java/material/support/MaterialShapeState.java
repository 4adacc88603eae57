/*
 * Carries the copyable state behind a MaterialShapeDrawable as public fields that drawing code
 * reads and writes directly. A state is either built from a ShapeAppearanceModel with fixed
 * defaults, or cloned field by field from another state. newDrawable turns a state back into a
 * drawable, which is how Drawable.ConstantState lets the framework make more drawables from one
 * state.
 */
package material.support;

import android.content.res.ColorStateList;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import com.google.android.material.elevation.ElevationOverlayProvider;

import com.google.android.material.shape.ShapeAppearanceModel;

public class MaterialShapeState extends Drawable.ConstantState{
    public ShapeAppearanceModel shapeModel;
    public ColorStateList fillColor;
    public ColorStateList strokeColor;
    public ColorStateList rippleColor;
    public ColorStateList textColor;
    public PorterDuff.Mode tintMode;
    public Rect padding;
    public float scaleX;
    public float scaleY;
    public int alpha;
    public float cornerSize;
    public float borderWidth;
    public float radius;
    public int insetLeft;
    public int insetTop;
    public int insetRight;
    public int insetBottom;
    public boolean compatPadding;
    public Paint.Style style;
    public ElevationOverlayProvider elevationOverlay;
    public float strokeWidth;

    /**
     * Copy constructor. The colors, shapeModel and elevationOverlay references are shared with the
     * source; only padding gets its own Rect, so changing one copy's padding leaves the other
     * alone.
     */
    public MaterialShapeState(MaterialShapeState materialShapeState2) {
        // Fields first take the same defaults as the other constructor and are then overwritten
        // from the source. The copy keeps no default except padding, which stays null when the
        // source has none.
        this.fillColor = null;
        this.strokeColor = null;
        this.rippleColor = null;
        this.textColor = null;
        this.tintMode = PorterDuff.Mode.SRC_IN;
        this.padding = null;
        this.scaleX = 1.0f;
        this.scaleY = 1.0f;
        this.alpha = 255;
        this.cornerSize = 0.0f;
        this.borderWidth = 0.0f;
        this.radius = 0.0f;
        this.insetLeft = 0;
        this.insetTop = 0;
        this.insetRight = 0;
        this.insetBottom = 0;
        this.compatPadding = false;
        this.style = Paint.Style.FILL_AND_STROKE;
        // The shape model, overlay and color lists are stored by reference, so a change made
        // inside one of those objects shows through every state that holds it.
        this.shapeModel = materialShapeState2.shapeModel;
        this.elevationOverlay = materialShapeState2.elevationOverlay;
        this.strokeWidth = materialShapeState2.strokeWidth;
        this.fillColor = materialShapeState2.fillColor;
        this.strokeColor = materialShapeState2.strokeColor;
        this.tintMode = materialShapeState2.tintMode;
        this.textColor = materialShapeState2.textColor;
        this.alpha = materialShapeState2.alpha;
        this.scaleX = materialShapeState2.scaleX;
        this.insetRight = materialShapeState2.insetRight;
        this.insetLeft = materialShapeState2.insetLeft;
        this.compatPadding = materialShapeState2.compatPadding;
        this.scaleY = materialShapeState2.scaleY;
        this.cornerSize = materialShapeState2.cornerSize;
        this.borderWidth = materialShapeState2.borderWidth;
        this.radius = materialShapeState2.radius;
        this.insetTop = materialShapeState2.insetTop;
        this.insetBottom = materialShapeState2.insetBottom;
        this.rippleColor = materialShapeState2.rippleColor;
        this.style = materialShapeState2.style;
        // A missing padding stays null rather than becoming an empty Rect, so readers must still
        // allow null padding on a copy.
        if (materialShapeState2.padding != null) {
            this.padding = new Rect(materialShapeState2.padding);
        }
    }

    @Override
    public final int getChangingConfigurations() {
        // Zero declares that no configuration change, such as rotation or density, requires
        // reloading this state.
        return 0;
    }

    @Override
    public Drawable newDrawable() {
        // Each call builds a separate MaterialShapeDrawable on this state. It is flagged as
        // mutated before the caller sees it.
        MaterialShapeDrawable materialShapeDrawable = new MaterialShapeDrawable(this);
        materialShapeDrawable.mutated = true;
        return materialShapeDrawable;
    }

    /**
     * Fresh state with no colors, SRC_IN tint, scale 1, alpha 255, FILL_AND_STROKE and no elevation
     * overlay. strokeWidth keeps Java's default of 0.
     */
    public MaterialShapeState(ShapeAppearanceModel shapeModel) {
        this.fillColor = null;
        this.strokeColor = null;
        this.rippleColor = null;
        this.textColor = null;
        this.tintMode = PorterDuff.Mode.SRC_IN;
        this.padding = null;
        this.scaleX = 1.0f;
        this.scaleY = 1.0f;
        this.alpha = 255;
        this.cornerSize = 0.0f;
        this.borderWidth = 0.0f;
        this.radius = 0.0f;
        this.insetLeft = 0;
        this.insetTop = 0;
        this.insetRight = 0;
        this.insetBottom = 0;
        this.compatPadding = false;
        this.style = Paint.Style.FILL_AND_STROKE;
        // No null check is made here, so a null model is stored as given.
        this.shapeModel = shapeModel;
        this.elevationOverlay = null;
    }
}
