// Stand-in for the compat remote-input and action-extras helpers (under their short name).
package unnamed;

import android.os.Bundle;
import android.util.SparseArray;

import java.util.List;

public class r7 {

    /** The non-null extras keyed by their index; null when there are none. */
    public static SparseArray<Bundle> a(List<Bundle> actionExtrasList) {
        SparseArray<Bundle> actionExtras = null;
        for (int i = 0; i < actionExtrasList.size(); i++) {
            Bundle extras = actionExtrasList.get(i);
            if (extras != null) {
                if (actionExtras == null) {
                    actionExtras = new SparseArray<>();
                }
                actionExtras.put(i, extras);
            }
        }
        return actionExtras;
    }

    /** Each remote input as a bundle (r7 holds nothing to put in it); null for none. */
    public static Bundle[] b(r7[] remoteInputs) {
        if (remoteInputs == null) {
            return null;
        }
        Bundle[] bundles = new Bundle[remoteInputs.length];
        for (int i = 0; i < remoteInputs.length; i++) {
            // Every bundle stays empty, whereas the compat helper fills each with the input's
            // result key, label, choices and extras.
            bundles[i] = new Bundle();
        }
        return bundles;
    }
}
