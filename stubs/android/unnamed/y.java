// Stand-in for the compat base activity (AppCompat's, under its short name): only what the app calls.
package unnamed;

import android.app.Activity;

import androidx.core.app.ActivityCompat;

public class y extends Activity implements ActivityCompat.RequestPermissionsRequestCodeValidator {

    /** Validates a permission request code: only the lower 16 bits may be used. */
    @Override
    public void validateRequestPermissionsRequestCode(int requestCode) {
        if ((requestCode & 0xffff0000) != 0) {
            throw new IllegalArgumentException("Can only use lower 16 bits for requestCode");
        }
    }
}
