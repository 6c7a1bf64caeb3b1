/*
 * Robolectric tests of the menu screen, driven through Phone with storage permission and all-files
 * access granted and a temporary folder as storage. Each test starts three seconds in, past the
 * splash, so the menu is in front. The tests cover the entrance animation, the two groups, the
 * port dialog, stopping, and the share and help intents.
 */
package asav.wififiletransfer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.preference.PreferenceManager;
import android.widget.EditText;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.net.Socket;

import phone.Phone;
import unnamed.FileServerTask;
import unnamed.TransferType;

@RunWith(RobolectricTestRunner.class)
public class MenuTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private Phone phone;

    @Before
    public void openMenu() {
        phone = new Phone(true, true, true, folder.getRoot());
        phone.launch();
        // Three seconds carries the clock past the splash, which hands over to the menu at that
        // point.
        phone.advance(3000);
    }

    @After
    public void quit() {
        phone.quit();
    }

    @Test
    public void wifiGroupSlidesDownThenHotspotGroupSlidesOn() {
        MenuActivity menu = (MenuActivity) phone.front();
        assertNotNull(menu.wftGroup.getAnimation());
        assertNull(menu.httGroup.getAnimation());
        // By 600 ms the Wi-Fi group's slide has ended, and its listener has started the hotspot
        // group's slide.
        phone.advance(600);
        assertNotNull(menu.httGroup.getAnimation());
    }

    @Test
    public void groupsOpenTheWifiScreenWithTheirType() throws Exception {
        phone.tap("wft_group");
        assertEquals(TransferType.WIFI_FILE_TRANSFER, ((WifiFileTransferActivity) phone.front()).connectionType);
        // Back returns to the menu so that the second group can be tapped.
        phone.back();
        phone.tap("httGroup");
        assertEquals(TransferType.HOTSPOT_FILE_TRANSFER, ((WifiFileTransferActivity) phone.front()).connectionType);
    }

    @Test
    public void settingsStoresAUsablePortForTheNextServerStart() throws Exception {
        phone.tap("settings");
        // 1234 is the port in effect before any port is saved.
        assertEquals("1234", ((EditText) phone.find("port_val")).getText().toString());
        // Each refused value must leave an error on the field: empty text and letters fail
        // parsing, while 1023 and 65536 fall just outside 1024-65535.
        for (String refused : new String[] {"", "1023", "65536", "port"}) {
            phone.type("port_val", refused);
            phone.tap("submit");
            assertNotNull(refused, ((EditText) phone.find("port_val")).getError());
        }
        // Refusals keep the dialog open.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        phone.type("port_val", "65535");
        phone.tap("submit");
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // The upper bound itself is accepted and saved under SERVER_PORT1.
        assertEquals(65535, PreferenceManager.getDefaultSharedPreferences(phone.app).getInt("SERVER_PORT1", 0));

        phone.tap("settings");
        assertEquals("65535", ((EditText) phone.find("port_val")).getText().toString());
        phone.tap("close");
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        phone.tap("wft_group");
        phone.tap("startServerBtnGroup");
        // After the change, a server start must listen on the new port.
        WebServerTest.connect(65535).close();
    }

    @Test
    public void stopEndsTheRunningServerAndService() throws Exception {
        // Stopping with no server running leaves no task behind.
        phone.tap("stop");
        assertNull(FileServerTask.instance);

        phone.tap("wft_group");
        phone.tap("startServerBtnGroup");
        Socket client = WebServerTest.connect(1234);
        client.close();
        phone.back();
        phone.tap("stop");
        // Stopping ends the service and marks the started task stopped, with its listening socket
        // closed.
        assertNull(phone.service);
        assertTrue(FileServerTask.instance.stopped);
        assertTrue(FileServerTask.instance.serverSocket.isClosed());
    }

    @Test
    public void shareAndHelpGoToOtherApps() throws Exception {
        phone.tap("share");
        Intent share = phone.outside.get(0);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("text/plain", share.getType());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).startsWith("Wifi File Transfer!"));
        phone.tap("help");
        Intent help = phone.outside.get(1);
        assertEquals(Intent.ACTION_VIEW, help.getAction());
        assertEquals("https://appmaker.example/wifi-file-transfer/", help.getDataString());
    }
}
