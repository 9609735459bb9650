package app.shape;

import androidx.annotation.NonNull;

/**
 * Implemented by objects that have a shape appearance.
 */
public interface ShapeAppearanceTarget {

    /**
     * Sets the shapeAppearance for this object.
     */
    public void setShapeAppearanceModel(@NonNull ShapeAppearanceModel shapeAppearanceModel);
}
