// Stand-in for the compat alert dialog and its builder (AppCompat's, under its short name): a dialog
// showing the view that the builder was given.
package unnamed;

import android.app.Dialog;
import android.content.Context;
import android.view.View;

public class v extends Dialog {

    public v(Context context) {
        super(context);
    }

    /** The values the builder collects; i is the dialog's custom view. */
    public static class Params {
        public final Context context;
        public View i;

        public Params(Context context) {
            this.context = context;
        }
    }

    public static class a {
        public final Params a;

        public a(Context context) {
            a = new Params(context);
        }

        public v a() {
            v dialog = new v(a.context);
            if (a.i != null) {
                dialog.setContentView(a.i);
            }
            return dialog;
        }
    }
}
