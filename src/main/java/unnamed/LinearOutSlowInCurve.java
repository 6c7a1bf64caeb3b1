/*
 * The first control point sits on the start (0, 0) and the second at (0.2, 1), so the curve eases
 * only into its end.
 */
package unnamed;

/** The standard linear-out-slow-in easing curve. */
public final class LinearOutSlowInCurve extends BezierCurve {

	public LinearOutSlowInCurve() {
		super(0f, 0f, 0.2f, 1f);
	}
}
