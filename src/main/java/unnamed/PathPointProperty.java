/*
 * Adapts a point property to a single float that an animator can drive. set turns the fraction
 * into a distance along the path and writes the point found there; get returns the last fraction
 * set, or 0 before any set.
 */
package unnamed;

import android.graphics.Path;
import android.graphics.PathMeasure;
import android.graphics.PointF;
import android.util.Property;

/** Moves its target's point property along the path as its value goes from 0 to 1. */
public final class PathPointProperty<T> extends Property<T, Float> {
	private final Property<T, PointF> property;
	private final PathMeasure pathMeasure;
	private final float[] position = new float[2];
	private float fraction;

	public PathPointProperty(Property<T, PointF> property, Path path) {
		super(Float.class, property.getName());
		this.property = property;
		pathMeasure = new PathMeasure(path, false);
	}

	@Override
	public Float get(T target) {
		return fraction;
	}

	@Override
	public void set(T target, Float value) {
		fraction = value;
		// On a path 200 units long, 0.25 lands 50 units along; the tangent is not needed, so null
		// is passed for it.
		pathMeasure.getPosTan(pathMeasure.getLength() * value, position, null);
		property.set(target, new PointF(position[0], position[1]));
	}
}
