// Stand-in for the compat activity options (ActivityOptionsCompat's, under its short name).
package unnamed;

import android.app.Activity;
import android.app.ActivityOptions;
import android.os.Bundle;
import android.view.View;

public class i7 {
    public final ActivityOptions options;

    public i7(ActivityOptions options) {
        this.options = options;
    }

    /** A scene transition from the shared view to the started activity. */
    public static i7 a(Activity activity, View sharedElement, String sharedElementName) {
        return new i7(ActivityOptions.makeSceneTransitionAnimation(activity, sharedElement, sharedElementName));
    }

    public Bundle b() {
        return options.toBundle();
    }
}
