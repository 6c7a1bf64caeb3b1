/*
 * Checks FileServerUtils.parseInterpolator against the platform. The framework's fast_out_slow_in
 * XML is parsed, and the result is compared with a PathInterpolator built from control points 0.4,
 * 0, 0.2 and 1, within 0.002.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.content.res.XmlResourceParser;
import android.view.animation.Interpolator;
import android.view.animation.PathInterpolator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FileServerUtilsInterpolatorTest {

    @Test
    public void pathInterpolatorFollowsTheCurveItsXmlGives() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        XmlResourceParser parser = context.getResources().getAnimation(android.R.interpolator.fast_out_slow_in);
        Interpolator parsed = FileServerUtils.parseInterpolator(context, parser);
        Interpolator platform = new PathInterpolator(0.4f, 0f, 0.2f, 1f);
        // 0.125 is exact in binary, so x reaches exactly 1 and nine points are compared: 0, 0.125,
        // and so on up to 1.
        for (float x = 0; x <= 1; x += 0.125f) {
            assertEquals(platform.getInterpolation(x), parsed.getInterpolation(x), 0.002f);
        }
    }
}
