/*
 * Serves HTTP from a background task. An accept loop starts a thread for each connection; that
 * thread parses the request line, a Range header and the query, then dispatches to FileServerUtils
 * by the res and act parameters. stopServer marks a started task stopped and closes the listening
 * socket, which makes accept throw and ends the loop; getInstance then builds a fresh task. The
 * static zipTask is the single progress record that every connection shares.
 */
package unnamed;

import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.util.Log;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.HashMap;
import java.util.Map;

import asav.wififiletransfer.MainActivity;
import asav.wififiletransfer.WifiFileTransferActivity;

/**
 * The web server: listens on MainActivity.serverPort until stopServer() and serves each connection on
 * its own thread, so that the zip dialog can ask for progress while a zip runs.
 */
public final class FileServerTask extends AsyncTask<Void, Void, Void> {
	public static FileServerTask instance;
	public static final ZipTask zipTask = new ZipTask();

	public final Context context;
	public volatile ServerSocket serverSocket;
	public volatile boolean stopped;

	public FileServerTask(Context context) {
		this.context = context;
	}

	/** The task to run: the current one until it has been stopped after starting, then a fresh one. */
	public static synchronized FileServerTask getInstance(Context context) {
		// A task that was never executed is reused even after stopServer, because stopServer
		// leaves stopped false while the task is still pending.
		if (instance == null || instance.stopped) {
			instance = new FileServerTask(context.getApplicationContext());
		}
		return instance;
	}

	public void stopServer() {
		stopped = getStatus() != Status.PENDING;
		try {
			if (serverSocket != null) {
				serverSocket.close();
			}
		} catch (IOException e) {
		}
	}

	@Override
	protected Void doInBackground(Void... voids) {
		try (ServerSocket socket = new ServerSocket()) {
			// Lets a restart bind the same port at once while old connections still linger.
			socket.setReuseAddress(true);
			socket.bind(new InetSocketAddress(MainActivity.serverPort));
			serverSocket = socket;
			while (!stopped) {
				final Socket client = socket.accept();
				// A thread per connection keeps a long zip from blocking the next accept, such as
				// the zip dialog's zipStatus poll.
				new Thread(new Runnable() {
					public void run() {
						serve(client);
					}
				}).start();
			}
		} catch (IOException e) {
			Log.d("TAG", "server stopped: " + e);
		}
		return null;
	}

	public void serve(Socket client) {
		try (Socket socket = client) {
			// ISO-8859-1 maps every byte to one char, so reading never fails on odd bytes; percent
			// escapes are decoded later.
			BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), "ISO-8859-1"));
			String requestLine = in.readLine();
			if (requestLine == null) {
				return;
			}
			String range = null;
			// Headers end at the first empty line. Only Range is kept, and if Range repeats, the
			// last one wins; for "Range: bytes=2-5" the value kept is "bytes=2-5".
			for (String line = in.readLine(); line != null && !line.isEmpty(); line = in.readLine()) {
				if (line.regionMatches(true, 0, "Range:", 0, 6)) {
					range = line.substring(6).trim();
				}
			}
			// A request line without a space throws here; the catch below logs it, and the socket
			// closes with no reply.
			String target = requestLine.split(" ")[1];
			int query = target.indexOf('?');
			// A target of /a%20b?x=1 gives the path "/a b"; splitting off the query before
			// decoding keeps an encoded ? inside the path.
			String path = Uri.decode(query < 0 ? target : target.substring(0, query));
			Map<String, String> parms = new HashMap<>();
			if (query >= 0) {
				for (String pair : target.substring(query + 1).split("&")) {
					int eq = pair.indexOf('=');
					// A pair with no = maps to the empty string, and a repeated name keeps its
					// last value.
					parms.put(Uri.decode(eq < 0 ? pair : pair.substring(0, eq)), eq < 0 ? "" : Uri.decode(pair.substring(eq + 1)));
				}
			}
			if (path.equals("/")) {
				path = Environment.getExternalStorageDirectory().getAbsolutePath();
			}
			WifiFileTransferActivity.state = WifiFileTransferActivity.STATE_SERVER_ACTIVE;

			OutputStream out = new BufferedOutputStream(socket.getOutputStream());
			String act = parms.containsKey("act") ? parms.get("act") : "";
			// res wins over every act; an unknown act falls through to the Range branch or to the
			// listing.
			if (parms.containsKey("res")) {
				FileServerUtils.sendResource(parms, out, context);
			} else if (act.equals("delete")) {
				FileServerUtils.handleDelete(parms, out, "OK");
			} else if (act.equals("rename")) {
				FileServerUtils.handleRename(parms, out, "OK");
			} else if (act.equals("zip")) {
				FileServerUtils.handleZip(parms, out, "OK", zipTask);
			} else if (act.equals("zipStatus")) {
				FileServerUtils.writeZipStatus(zipTask, true, out);
			} else if (range != null) {
				FileServerUtils.sendPartialFile(path, out, range);
			} else {
				// true: the listing changes with every action, so browsers must not store it
				FileServerUtils.serveFileOrListing(path, out, act, parms, true);
			}
			// The buffered stream must be flushed before the try closes the socket, or the tail of
			// the reply is lost.
			out.flush();
		} catch (Exception e) {
			Log.d("TAG", "request failed: " + e);
		}
	}
}
