/*
 * Tests the splash under different grants. With both grants, it shows the logo for three seconds
 * and then opens the menu. Without storage permission it asks, and after a refusal its snackbar
 * leads to the app details. Without all-files access, an attempt to start offers that setting
 * instead.
 */
package asav.wififiletransfer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.provider.Settings;
import android.widget.TextView;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import phone.Phone;

@RunWith(RobolectricTestRunner.class)
public class SplashTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private Phone phone;

    private Phone launch(boolean storagePermission, boolean allFilesAccess) {
        phone = new Phone(storagePermission, allFilesAccess, true, folder.getRoot());
        phone.launch();
        return phone;
    }

    @After
    public void quit() {
        phone.quit();
    }

    @Test
    public void splashOpensTheMenuAfterThreeSeconds() {
        launch(true, true);
        assertTrue(phone.front() instanceof MainActivity);
        assertNotNull(phone.front().findViewById(R.id.appLogo));
        // At 2900 ms the splash is still showing and at 3100 ms the menu is, which pins the
        // hand-over to about three seconds.
        phone.advance(2900);
        assertTrue(phone.front() instanceof MainActivity);
        phone.advance(200);
        assertTrue(phone.front() instanceof MenuActivity);
        assertTrue(phone.screen().startsWith("== MenuActivity =="));
    }

    @Test
    public void withoutStoragePermissionTheSplashAsksThenItsSnackbarOpensTheAppDetails() throws Exception {
        launch(false, true).advance(4100);
        assertTrue(phone.screen().contains("-- permission dialog --\n  Allow Wi-Fi File Transfer: android.permission.WRITE_EXTERNAL_STORAGE?"));
        phone.tap("Don't allow");
        // After the refusal the app stays on the splash instead of opening the menu.
        phone.advance(3100);
        assertTrue(phone.front() instanceof MainActivity);
        assertTrue(phone.screen().contains("Provide Storage Permission manually"));
        TextView action = (TextView) phone.find("Open Settings");
        // The snackbar's action is drawn in blue_500.
        assertEquals(phone.app.getColor(R.color.blue_500), action.getCurrentTextColor());

        phone.tap("Open Settings");
        Intent settings = phone.outside.get(0);
        // This snackbar opens the app details, not the all-files-access setting.
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:asav.wififiletransfer", settings.getDataString());
    }

    @Test
    public void startWithoutAllFilesAccessOffersItsSettings() throws Exception {
        // Tapping startServer while all-files access is missing shows the "Permission needed!"
        // prompt.
        launch(true, false).tap("startServer");
        assertTrue(phone.screen().contains("Permission needed!"));
        phone.tap("Settings");
        Intent settings = phone.outside.get(0);
        assertEquals(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION, settings.getAction());
        assertEquals("package:asav.wififiletransfer", settings.getDataString());
    }
}
