// Stand-in for the compat permission helper's callbacks (ActivityCompat's, under its short name).
package unnamed;

public class h7 {

    /** Receives the result of a permission request. */
    public interface a {
        void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);
    }

    /** Validates a permission request code before the request is made. */
    public interface b {
        void b(int requestCode);
    }
}
