/*
 * The control points are (0.4, 0) and (0.2, 1), easing both the start and the end.
 */
package unnamed;

/** The standard fast-out-slow-in easing curve. */
public final class FastOutSlowInCurve extends BezierCurve {

	public FastOutSlowInCurve() {
		super(0.4f, 0f, 0.2f, 1f);
	}
}
