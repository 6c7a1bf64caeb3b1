/*
 * End-to-end tests over real sockets. Each test boots the app past the splash, starts the server
 * from the Wi-Fi group and waits until the port accepts. It then sends raw GET requests and reads
 * each reply until the server closes the connection. The temporary folder is the phone's storage,
 * so files written here show in listings and are what delete, rename and zip act on. The
 * assertions cover status lines, heads, bodies and the TransferStats counters.
 */
package asav.wififiletransfer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ConnectException;
import java.net.Socket;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.zip.ZipFile;

import phone.Phone;
import unnamed.ServerState;

/** The browser's jobs, over a real socket to the server that the Wi-Fi screen's Start runs. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WebServerTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private Phone phone;
    private File storage;

    /** Connects to the address the phone shows, on the given port, once the server listens. */
    static Socket connect(int port) throws Exception {
        // The host comes from the address the phone shows, so this also checks that the shown
        // address can be reached.
        String host = URI.create(MainActivity.ipAddress).getHost();
        for (int tries = 0; ; tries++) {
            try {
                return new Socket(host, port);
            } catch (ConnectException e) {
                // Up to 51 tries, 100 ms apart, give the server about five seconds to start
                // listening before the last ConnectException is rethrown.
                if (tries == 50) {
                    throw e;
                }
                Thread.sleep(100);
            }
        }
    }

    /** The whole response, head and body, to a GET of the path (already URL-encoded). */
    static String get(String path, String... headers) throws Exception {
        return new String(request(path, headers), StandardCharsets.UTF_8);
    }

    static byte[] request(String path, String... headers) throws Exception {
        try (Socket socket = connect(MainActivity.serverPort)) {
            OutputStream out = socket.getOutputStream();
            // The final CRLF ends the request headers, so each extra header passed in must end in
            // its own CRLF.
            out.write(("GET " + path + " HTTP/1.1\r\nHost: phone\r\n" + String.join("", headers) + "\r\n").getBytes(StandardCharsets.UTF_8));
            out.flush();
            InputStream in = socket.getInputStream();
            ByteArrayOutputStream response = new ByteArrayOutputStream();
            // Reads to end of stream, since the server closes each connection after one reply and
            // not every reply carries a Content-Length.
            in.transferTo(response);
            return response.toByteArray();
        }
    }

    private static String body(String response) {
        // The body starts after the first blank line; a response with no blank line would yield
        // everything from index 3.
        return response.substring(response.indexOf("\r\n\r\n") + 4);
    }

    private File write(String name, String content) throws IOException {
        File file = new File(storage, name);
        // Nested names such as music/song.mp3 need their folders made first.
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), content.getBytes(StandardCharsets.UTF_8));
        return file;
    }

    @Before
    public void startServer() throws Exception {
        storage = folder.getRoot();
        phone = new Phone(true, true, true, storage);
        phone.launch();
        phone.advance(3000);
        phone.tap("wft_group");
        phone.tap("startServerBtnGroup");
        // Returns only once the server accepts, so no test races the start.
        connect(MainActivity.serverPort).close();
    }

    @After
    public void quit() {
        phone.quit();
    }

    @Test
    public void rootListsTheStorageWithItsResources() throws Exception {
        write("notes.txt", "hello");
        write("music/song.mp3", "la");
        write("Tom & Jerry's.mp4", "cartoon");
        String page = get("/");
        assertTrue(page.startsWith("HTTP/1.1 200 OK\r\nContent-Type: text/html"));
        assertTrue(page.contains("title=\"notes.txt\""));
        assertTrue(page.contains("href=\"" + storage.getAbsolutePath() + "/music\""));
        assertTrue(page.contains("?res=folder.png&dw=as"));
        // The five bytes of notes.txt show as 5 B.
        assertTrue(page.contains("5 B</td>"));
        assertTrue(page.contains("Home Storage"));
        // Names are HTML-escaped in attributes, and inside the delete call's JavaScript string the
        // escaped apostrophe also gets a backslash.
        assertTrue(page.contains("title=\"Tom &amp; Jerry&#39;s.mp4\""));
        assertTrue(page.contains("goToURL('" + storage.getAbsolutePath() + "/Tom &amp; Jerry\\&#39;s.mp4','delete')"));

        assertTrue(get(storage.getAbsolutePath() + "/music").contains("?res=ic_music.png&dw=as"));
        assertTrue(get("/?res=bootstrap.css").startsWith("HTTP/1.1 200 OK\r\nContent-Type: text/css"));
        assertTrue(get("/?res=wifi_page.js").contains("function renameFileReq()"));
        byte[] icon = request("/?res=folder.png&dw=as");
        // Only the first 40 bytes are read as ASCII, because the PNG body is binary.
        String head = new String(icon, 0, 40, StandardCharsets.US_ASCII);
        assertTrue(head.startsWith("HTTP/1.1 200 OK\r\nContent-Type: image/png"));
        // ISO-8859-1 keeps every byte as one char, so the PNG signature can be found right after
        // the head.
        assertTrue(new String(icon, StandardCharsets.ISO_8859_1).contains("\r\n\r\n\u0089PNG"));
    }

    @Test
    public void listingSortsByNameDateAndSizeBothWays() throws Exception {
        File a = write("a.txt", "12345");
        File b = write("B.txt", "1");
        File c = write("c.txt", "123");
        // The dates are set so that date order matches size order, with B, c, a oldest and
        // smallest first, and differs from name order.
        a.setLastModified(3000000L);
        b.setLastModified(1000000L);
        c.setLastModified(2000000L);
        String path = storage.getAbsolutePath();
        // Name order ignores case, which places B.txt between a.txt and c.txt.
        assertEquals("a.txt B.txt c.txt", order(get(path + "?srtName=name")));
        assertEquals("c.txt B.txt a.txt", order(get(path + "?srtName=name&desc=1")));
        assertEquals("B.txt c.txt a.txt", order(get(path + "?srtName=date")));
        assertEquals("a.txt c.txt B.txt", order(get(path + "?srtName=date&desc=1")));
        assertEquals("B.txt c.txt a.txt", order(get(path + "?srtName=size")));
        assertEquals("a.txt c.txt B.txt", order(get(path + "?srtName=size&desc=1")));
        // A size-sorted page links to the descending size sort, with & written as &amp;.
        assertTrue(get(path + "?srtName=size").contains("goToURL('" + path + "?srtName=size&amp;desc=1')"));
    }

    private static String order(String page) {
        StringBuilder names = new StringBuilder();
        // Splits the page at each link's title attribute and keeps the .txt entry names in page
        // order.
        for (String part : page.split("<a href=\"[^\"]*\" title=\"")) {
            if (part.contains(".txt\" target")) {
                names.append(names.length() == 0 ? "" : " ").append(part, 0, part.indexOf('"'));
            }
        }
        return names.toString();
    }

    @Test
    public void fileOpensInlineOrDownloadsWithItsMimeType() throws Exception {
        String path = write("song one.mp3", "music!").getAbsolutePath();
        // Spaces must be sent as %20, since a raw space would split the request line.
        String inline = get(path.replace(" ", "%20"));
        assertTrue(inline.startsWith("HTTP/1.1 200 OK\r\nContent-Type: audio/mpeg\r\nContent-Length: 6\r\n"));
        assertEquals("music!", body(inline));
        String download = get(path.replace(" ", "%20") + "?act=download");
        // With act=download, the same file is sent as application/octet-stream.
        assertTrue(download.startsWith("HTTP/1.1 200 OK\r\nContent-Type: application/octet-stream\r\n"));
        // Both replies count: 6 bytes inline plus 6 bytes downloaded make 12.
        assertEquals(12, ServerState.stats.downloadBytes.get());
        assertTrue(get(write("x.unknown", "?").getAbsolutePath()).contains("Content-Type: application/octet-stream"));
    }

    @Test
    public void rangeGetsExactlyThoseBytesAndABadRangeIsRefused() throws Exception {
        String path = write("video.mp4", "0123456789").getAbsolutePath();
        String partial = get(path, "Range: bytes=2-5\r\n");
        // bytes=2-5 is inclusive, giving 4 bytes and a Content-Range of 2-5/10.
        assertTrue(partial.startsWith("HTTP/1.1 206 Partial Content\r\nContent-Type: video/mp4\r\nContent-Length: 4\r\n"));
        assertTrue(partial.contains("Content-Range: bytes 2-5/10\r\n"));
        assertEquals("2345", body(partial));
        // An open end runs to the last byte, so 7- gives 789.
        assertEquals("789", body(get(path, "Range: bytes=7-\r\n")));
        // The two partial replies add 4 + 3 = 7 to streamBytes.
        assertEquals(7, ServerState.stats.streamBytes.get());
        assertTrue(get(path, "Range: bytes=x-y\r\n").startsWith("HTTP/1.1 416 Range Not Satisfiable\r\n"));
    }

    @Test
    public void deleteRemovesAFileOrAFolder() throws Exception {
        File file = write("old.txt", "x");
        File dir = write("dir/inner/deep.txt", "y").getParentFile().getParentFile();
        // A delete answers with the plain text OK.
        assertEquals("OK", body(get("/?act=delete&file=" + file.getAbsolutePath())));
        get("/?act=delete&file=" + dir.getAbsolutePath());
        assertFalse(file.exists());
        // The folder is removed together with its nested contents.
        assertFalse(dir.exists());
        // Each delete counts once, whether it removes a file or a folder.
        assertEquals(2, ServerState.stats.deleteCount.get());
    }

    @Test
    public void renameKeepsTheFolderAndRefusesASlash() throws Exception {
        File file = write("draft.txt", "x");
        get("/?act=rename&file=" + file.getAbsolutePath() + "&name=final%20copy.txt");
        // The %20 in the new name is decoded, so the file becomes "final copy.txt" in the same
        // folder.
        assertTrue(new File(storage, "final copy.txt").exists());
        get("/?act=rename&file=" + storage.getAbsolutePath() + "/final%20copy.txt&name=..%2Fout.txt");
        // A new name holding an encoded slash is refused, and the file keeps its name.
        assertTrue(new File(storage, "final copy.txt").exists());
        write("notes.txt", "keep me");
        get("/?act=rename&file=" + storage.getAbsolutePath() + "/final%20copy.txt&name=notes.txt");
        // Renaming onto an existing name leaves that file's content untouched.
        assertEquals("keep me", Files.readString(new File(storage, "notes.txt").toPath()));
        // Only the first rename counted.
        assertEquals(1, ServerState.stats.renameCount.get());
    }

    @Test
    public void zipWritesTheFolderBesideIt() throws Exception {
        write("album/one.txt", "1");
        write("album/sub/two.txt", "22");
        // The zip request answers once the zip is done, with the final progress as its body.
        String status = body(get("/?act=zip&file=" + storage.getAbsolutePath() + "/album"));
        assertTrue(status, status.contains("\"totalFiles\":2,\"zippedFiles\":2"));
        try (ZipFile zip = new ZipFile(new File(storage, "album.zip"))) {
            // Entry names start from the zipped folder, so the nested file is album/sub/two.txt,
            // holding its 2 bytes.
            assertEquals(2, zip.getEntry("album/sub/two.txt").getSize());
            assertEquals(2, zip.size());
        }
        assertEquals(1, ServerState.stats.zipCount.get());
        // After the zip has finished, zipStatus answers 404 Not Found.
        assertTrue(get("/?act=zipStatus").startsWith("HTTP/1.1 404 Not Found"));

        new File(storage, "album.zip").delete();
        // A folder sitting at album.zip makes the next zip fail with a 500.
        new File(storage, "album.zip").mkdir();
        assertTrue(get("/?act=zip&file=" + storage.getAbsolutePath() + "/album").startsWith("HTTP/1.1 500"));
        get("/?act=zip&file=" + storage.getAbsolutePath() + "/album/one.txt");
        // A single file can be zipped too, and the zip lands beside it as one.txt.zip.
        assertTrue(new File(storage, "album/one.txt.zip").exists());
    }

    @Test
    public void missingPathIsNotFound() throws Exception {
        String response = get(storage.getAbsolutePath() + "/nothing.txt");
        assertTrue(response.startsWith("HTTP/1.1 404 Not Found\r\n"));
        // The body of the 404 reply is the text "File Not Found!".
        assertEquals("File Not Found!", body(response));
    }
}
