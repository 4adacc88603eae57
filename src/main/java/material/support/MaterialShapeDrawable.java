package material.support;

/**
 * The drawable MaterialShapeState.newDrawable builds. Material's own MaterialShapeDrawable takes
 * only its own state class, through a protected constructor, so this one draws the state's shape
 * model with the real drawable and carries the mutated flag the state sets.
 */
public class MaterialShapeDrawable extends com.google.android.material.shape.MaterialShapeDrawable {
    public boolean mutated;

    public MaterialShapeDrawable(MaterialShapeState state) {
        super(state.shapeModel);
    }
}
