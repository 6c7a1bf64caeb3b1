/*
 * The control points are (0.4, 0) and (1, 1); the second lies on the end point, so the curve meets
 * its end without easing.
 */
package unnamed;

/** The standard fast-out-linear-in easing curve. */
public final class FastOutLinearInCurve extends BezierCurve {

	public FastOutLinearInCurve() {
		super(0.4f, 0f, 1f, 1f);
	}
}
