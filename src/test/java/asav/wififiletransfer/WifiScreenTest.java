/*
 * Drives the Wi-Fi transfer screen end to end inside a Robolectric Phone. Each test builds a fresh
 * Phone over a temporary folder, opens the screen through the launcher and a tap, then reads the
 * screen's views and its static state. Time moves only through phone.advance, so every step that
 * waits for the screen to refresh or the server to start advances the clock, mostly by 1.5 s.
 * Phone.setWifi fixes the connected reading at -55 dBm, 72 Mbps and 2437 MHz, and the Phone sets
 * the server port to 1234; the assertions expect both.
 */
package asav.wififiletransfer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.view.View;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import phone.Phone;

@RunWith(RobolectricTestRunner.class)
public class WifiScreenTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private Phone phone;

    /**
     * Storage permission is always granted, and the flags choose all-files access and Wi-Fi. The 3
     * s wait lets the first screen's delayed work run before wft_group is tapped, and the 1.5 s
     * after it lets the new screen settle. The cast throws ClassCastException if another activity
     * is in front.
     */
    private WifiFileTransferActivity openWifiScreen(boolean allFilesAccess, boolean wifi) throws Exception {
        phone = new Phone(true, allFilesAccess, wifi, folder.getRoot());
        phone.launch();
        phone.advance(3000);
        phone.tap("wft_group");
        phone.advance(1500);
        return (WifiFileTransferActivity) phone.front();
    }

    @After
    public void quit() {
        // This is needed because the next Phone sets FileServerTask.instance to null without
        // stopping that server, so a server left running would keep its socket.
        phone.quit();
    }

    @Test
    public void showsTheWifiConnection() throws Exception {
        WifiFileTransferActivity screen = openWifiScreen(true, true);
        assertEquals("CONNECTED", screen.wifiStatusView.getText().toString());
        // Accepts 70 or 71 % for the fixed -55 dBm reading, while the bar count must be exactly 4
        // of 5.
        assertTrue(screen.signalPctView.getText().toString().matches("7[01] %"));
        assertEquals("4/5", screen.levelView.getText().toString());
        assertEquals("-55 dBm", screen.rssiView.getText().toString());
        assertEquals("72 Mbps", screen.linkSpeedView.getText().toString());
        assertEquals("2437 MHz", screen.wifiFreqView.getText().toString());
        assertEquals(View.VISIBLE, screen.connectedPhoneView.getVisibility());
        assertEquals(View.VISIBLE, screen.startServerGroup.getVisibility());
        assertNotNull(screen.startServerGroup.getAnimation());
    }

    @Test
    public void levelBarsFollowTheSignal() throws Exception {
        WifiFileTransferActivity screen = openWifiScreen(true, true);
        WifiManager wifi = (WifiManager) phone.app.getSystemService(Context.WIFI_SERVICE);
        // Pairs of RSSI in dBm and the expected bars out of 5: -85 and -95 both give 1 bar, and
        // -100 gives 0. After each reading is set, 1.5 s passes so the screen reads it again, and
        // the dBm value serves as the failure message.
        int[][] rssiToBars = {{-30, 5}, {-85, 1}, {-95, 1}, {-100, 0}};
        for (int[] pair : rssiToBars) {
            shadowOf(wifi.getConnectionInfo()).setRssi(pair[0]);
            phone.advance(1500);
            assertEquals(pair[0] + " dBm", pair[1] + "/5", screen.levelView.getText().toString());
        }
    }

    @Test
    public void withoutWifiTheStartWifiGroupOpensWifiSettings() throws Exception {
        WifiFileTransferActivity screen = openWifiScreen(true, false);
        assertEquals("NOT CONNECTED", screen.wifiStatusView.getText().toString());
        assertEquals("--", screen.levelView.getText().toString());
        assertEquals(View.VISIBLE, screen.notConnectedPhoneView.getVisibility());
        assertEquals(View.GONE, screen.startServerGroup.getVisibility());
        phone.tap("startWifiBtnGroup");
        // Phone records every intent meant for another app in outside, so its first entry is the
        // one this tap sent.
        assertEquals(Settings.ACTION_WIFI_SETTINGS, phone.outside.get(0).getAction());
    }

    @Test
    public void startRunsTheServerAndShowsItsAddress() throws Exception {
        WifiFileTransferActivity screen = openWifiScreen(true, true);
        phone.tap("startServerBtnGroup");
        phone.advance(1500);
        assertEquals("http://192.168.49.1:1234", screen.ipView.getText().toString());
        assertEquals(View.GONE, screen.startServerGroup.getVisibility());
        assertEquals(View.VISIBLE, screen.otherDeviceGroup.getVisibility());
        WebServerTest.connect(1234).close();
    }

    @Test
    public void withoutAllFilesAccessStartOffersItsSettings() throws Exception {
        openWifiScreen(false, true);
        phone.tap("startServerBtnGroup");
        // Without all-files access the tap starts no service. Open Settings is found by its text,
        // and its intent's data names the app's package.
        assertNull(phone.service);
        phone.tap("Open Settings");
        Intent settings = phone.outside.get(0);
        assertEquals(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION, settings.getAction());
        assertEquals("package:asav.wififiletransfer", settings.getDataString());
    }

    @Test
    public void serviceShowsTheAddressInItsNotificationWhoseTapOpensTheSplash() throws Exception {
        openWifiScreen(true, true);
        phone.tap("startServerBtnGroup");
        // Strips a trailing 12-hour time such as 09:41 AM from the notification's texts, leaving
        // the channel name and the address. No advance is needed, because tap dispatches the
        // service start at once.
        assertEquals("Sender Stats: http://192.168.49.1:1234", phone.notificationText().replaceAll(" \\d\\d:\\d\\d [AP]M$", ""));
        Notification notification = phone.notification();
        assertTrue((notification.flags & Notification.FLAG_ONGOING_EVENT) != 0);
        phone.tap("notification");
        // One back leaves no screen, so the notification's tap replaced the Wi-Fi screen rather
        // than opening on top of it.
        assertTrue(phone.front() instanceof MainActivity);
        phone.back();
        assertNull(phone.front());
    }

    @Test
    public void browserRequestShowsTheDeviceAndCounters() throws Exception {
        WifiFileTransferActivity screen = openWifiScreen(true, true);
        phone.tap("startServerBtnGroup");
        phone.advance(1500);
        assertEquals(View.VISIBLE, screen.notConnectedDeviceView.getVisibility());
        // A rename of a missing file is enough to mark the device as connected, but it leaves the
        // rename counter at 0 and the streamed bytes at 0 B.
        WebServerTest.get("/?act=rename&file=/missing&name=x");
        phone.advance(1500);
        assertEquals(View.VISIBLE, screen.connectedDeviceView.getVisibility());
        assertEquals(View.VISIBLE, screen.ftGroup.getVisibility());
        assertEquals("0 B", screen.streamBytesView.getText().toString());
        assertEquals("0", screen.totalRenameView.getText().toString());
    }

    @Test
    public void stoppedServerOrLostWifiEndsTheActiveState() throws Exception {
        WifiFileTransferActivity screen = openWifiScreen(true, true);
        phone.tap("startServerBtnGroup");
        WebServerTest.get("/");
        phone.advance(1500);
        assertEquals(WifiFileTransferActivity.STATE_SERVER_ACTIVE, WifiFileTransferActivity.state);
        // This intent goes straight to the app; the next dispatch hands it to the running
        // ServerService.
        phone.app.startService(new Intent(phone.app, ServerService.class).setAction("test.action.stop"));
        phone.advance(1500);
        assertEquals(WifiFileTransferActivity.STATE_NORMAL, WifiFileTransferActivity.state);
        assertEquals(View.VISIBLE, screen.startServerGroup.getVisibility());

        phone.tap("startServerBtnGroup");
        WebServerTest.get("/");
        phone.setWifi(false);
        phone.advance(1500);
        assertEquals(WifiFileTransferActivity.STATE_STOPPED, WifiFileTransferActivity.state);
        assertNull(phone.service);
        assertEquals(View.GONE, screen.ftGroup.getVisibility());
        // One more second passes before the check that the start group's animation has been
        // removed.
        phone.advance(1000);
        assertNull(screen.startServerGroup.getAnimation());

        phone.setWifi(true);
        phone.advance(1500);
        assertEquals(View.VISIBLE, screen.startServerGroup.getVisibility());
        assertNotNull(screen.startServerGroup.getAnimation());
    }
}
