/*
 * Eases animation progress: getInterpolation bisects for the curve parameter whose x is the input,
 * then returns that parameter's y.
 */
package unnamed;

import android.view.animation.Interpolator;

/** An easing curve: the cubic Bezier from (0,0) to (1,1) with the two given control points. */
public class BezierCurve implements Interpolator {
	public final float x1, y1, x2, y2;

	public BezierCurve(float x1, float y1, float x2, float y2) {
		this.x1 = x1;
		this.y1 = y1;
		this.x2 = x2;
		this.y2 = y2;
	}

	private static float at(float t, float p1, float p2) {
		float u = 1 - t;
		// One coordinate of a curve whose end values are 0 and 1. At t 0.5 it is
		// 0.375(p1+p2)+0.125, so control values 1/3 and 2/3 give 0.5.
		return 3 * u * u * t * p1 + 3 * u * t * t * p2 + t * t * t;
	}

	/** Finds the t whose x is the input (x grows with t), then gives that t's y. */
	@Override
	public float getInterpolation(float input) {
		float low = 0, high = 1, t = input;
		for (int i = 0; i < 30; i++) {
			t = (low + high) / 2;
			if (at(t, x1, x2) < input) {
				low = t;
			} else {
				high = t;
			}
		}
		return at(t, y1, y2);
	}
}
