/*
 * Builds a BezierCurve from a pathInterpolator element's android attributes. Whether controlX2 is
 * present decides between cubic and quadratic, and a quadratic is raised to the equal cubic.
 */
package unnamed;

import android.content.Context;
import android.util.AttributeSet;

import org.xmlpull.v1.XmlPullParser;

/**
 * A pathInterpolator element's curve: cubic from controlX1, controlY1, controlX2 and controlY2, or
 * quadratic when only the first control point is given.
 */
public final class XmlPathInterpolator extends BezierCurve {
	private static final String ANDROID = "http://schemas.android.com/apk/res/android";

	public XmlPathInterpolator(Context context, AttributeSet attrs, XmlPullParser parser) {
		// Missing first control coordinates default to 0. A present controlX2 alone makes the
		// curve cubic; a missing controlY2 then defaults to 1.
		this(attrs.getAttributeFloatValue(ANDROID, "controlX1", 0), attrs.getAttributeFloatValue(ANDROID, "controlY1", 0),
				attrs.getAttributeValue(ANDROID, "controlX2") != null, attrs);
	}

	// a quadratic curve is the cubic whose control points lie 2/3 of the way to the quadratic one
	private XmlPathInterpolator(float x1, float y1, boolean cubic, AttributeSet attrs) {
		// For example, the quadratic control point (0.5, 1) becomes the cubic points (0.333,
		// 0.667) and (0.667, 1).
		super(cubic ? x1 : x1 * 2 / 3, cubic ? y1 : y1 * 2 / 3,
				cubic ? attrs.getAttributeFloatValue(ANDROID, "controlX2", 1) : 1 + (x1 - 1) * 2 / 3,
				cubic ? attrs.getAttributeFloatValue(ANDROID, "controlY2", 1) : 1 + (y1 - 1) * 2 / 3);
	}
}
