// The phone launcher's entry (stubs/phone runs it): hosts the app on the phone stand-in (Phone) in
// Robolectric, lets time pass in real time, and works the screen from the actions typed on standard
// input, one a line: tap ID, type ID TEXT, back, wait SECONDS, quit.
package phone;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhoneMain {
    private Phone phone;
    private long clock;

    /** Options: --storage DIR, --no-storage-permission, --no-all-files-access, --no-wifi. */
    public static void main(String[] args) {
        for (int i = 0; i < args.length; i++) {
            if (args[i].equals("--storage") && i + 1 < args.length) {
                System.setProperty("phone.storage", args[++i]);
            } else if (args[i].startsWith("--no-")) {
                System.setProperty("phone." + args[i].substring(2), "true");
            } else {
                System.err.println("unknown option " + args[i]);
                System.exit(2);
            }
        }
        Result result = new JUnitCore().run(PhoneMain.class);
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void run() throws Exception {
        String storageOption = System.getProperty("phone.storage");
        File storage = storageOption != null ? new File(storageOption).getAbsoluteFile()
                : Files.createTempDirectory("phone-storage").toFile();
        phone = new Phone(!Boolean.getBoolean("phone.no-storage-permission"),
                !Boolean.getBoolean("phone.no-all-files-access"), !Boolean.getBoolean("phone.no-wifi"), storage);
        phone.out = System.out;
        System.out.println("phone: storage " + storage + " (Environment.getExternalStorageDirectory())");

        final BlockingQueue<String> lines = new LinkedBlockingQueue<>();
        Thread reader = new Thread(new Runnable() {
            public void run() {
                try {
                    BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
                    for (String line = in.readLine(); line != null; line = in.readLine()) {
                        lines.add(line);
                    }
                } catch (IOException e) {
                }
                lines.add("quit");
            }
        });
        reader.setDaemon(true);
        reader.start();

        clock = System.nanoTime();
        phone.launch();
        System.out.print(phone.screen());
        while (true) {
            String line = lines.poll(100, TimeUnit.MILLISECONDS);
            passTime();
            if (line != null && !line.trim().isEmpty()) {
                String[] words = line.trim().split("\\s+", 3);
                try {
                    switch (words[0]) {
                        case "tap":
                            phone.tap(line.trim().substring(3).trim());
                            break;
                        case "type":
                            phone.type(words[1], words.length > 2 ? words[2] : "");
                            break;
                        case "back":
                            phone.back();
                            break;
                        case "wait":
                            long end = System.nanoTime() + (long) (Double.parseDouble(words[1]) * 1e9);
                            while (System.nanoTime() < end) {
                                Thread.sleep(100);
                                passTime();
                            }
                            break;
                        case "quit":
                            phone.quit();
                            System.out.println("phone: off");
                            return;
                        default:
                            System.out.println("phone: actions are tap ID, type ID TEXT, back, wait SECONDS, quit");
                    }
                } catch (Exception e) {
                    System.out.println("phone: " + e.getMessage());
                }
                System.out.print(phone.screen());
            } else if (phone.screenChanged) {
                System.out.print(phone.screen());
            }
        }
    }

    /** Lets the phone's clock catch up with the real time passed. */
    private void passTime() {
        long now = System.nanoTime();
        long millis = (now - clock) / 1_000_000;
        clock += millis * 1_000_000;
        phone.advance(millis);
    }
}
