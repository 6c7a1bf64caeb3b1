/*
 * Runs a small HTTP file server's request handling by writing raw HTTP responses straight to an
 * OutputStream. Handlers read a parameter map to delete, rename or zip a path, to serve a byte
 * range or an app resource, or to report zip progress. serveFileOrListing either streams one file
 * or builds a whole HTML directory page. That page and refreshStorageList share the static
 * ServerState.storageList, which is rebuilt before every listing and then labelled and ranked
 * against the requested path. Zipping reports progress through a shared ZipTask that addFilesToZip
 * updates per file and per buffer and writeZipStatus renders. The rest are standalone helpers for
 * local IPv4 lookup, systrace, storage sizes, byte formatting, interpolators, path animators and
 * signal strength.
 */
package unnamed;

import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.os.Trace;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.util.Property;
import android.util.Xml;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AnimationUtils;
import android.view.animation.AnticipateInterpolator;
import android.view.animation.AnticipateOvershootInterpolator;
import android.view.animation.BounceInterpolator;
import android.view.animation.CycleInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.OvershootInterpolator;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeSet;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Holds only static members; the two static fields are a lazily filled reflection cache used by
 * isTraceEnabled.
 */
public final class FileServerUtils {

	/**
	 * Value of Trace.TRACE_TAG_APP read by reflection; it is only meaningful once
	 * isTagEnabledMethod is non-null, because both are assigned together.
	 */
	public static long traceTagApp;
	/**
	 * Cached reflective handle to Trace.isTagEnabled(long); while it is null, isTraceEnabled first
	 * tries the public Trace.isEnabled.
	 */
	public static Method isTagEnabledMethod;

	/**
	 * Returns the first non-loopback, site-local IPv4 address across all interfaces in enumeration
	 * order. Returns the empty string, not null, when nothing matches or enumeration throws. IPv6
	 * is told apart only by a colon in the host address.
	 */
	public static String getIpAddress() {
		String ip = "";
		try {
			List<NetworkInterface> interfaces = Collections.list(NetworkInterface.getNetworkInterfaces());

			// This pass only logs each interface; the search happens in the next loop.
			for (int i = 0; i < interfaces.size(); i++) {
				Log.d("TAG", "getIPAddress: " + interfaces.get(i));

			}
			for (NetworkInterface intf : interfaces) {
				List<InetAddress> addrs = Collections.list(intf.getInetAddresses());
				for (InetAddress addr : addrs) {
					// Site-local covers the private ranges 10.x, 172.16-31.x and 192.168.x, so a
					// public address is skipped even when it is the only one.
					if (!addr.isLoopbackAddress() && addr.isSiteLocalAddress()) {
						String sAddr = addr.getHostAddress();
						boolean isIPv4 = sAddr.indexOf(':') < 0;

						if (isIPv4) {
							ip = sAddr;
							return ip;
						}
					}
				}
			}
		} catch (Exception ex) {
		}
		return ip;
	}

	/**
	 * For WIFI_FILE_TRANSFER the Wi-Fi network must be connected, and only interfaces whose
	 * lowercased name contains wlan but not swlan are searched. For any other transfer type, names
	 * containing wlan, swlan or ap are all accepted. Each branch returns the first non-loopback,
	 * site-local IPv4 address it finds.
	 */
	public static String findWifiAddress(Context context,TransferType transferType) {
		String ip = "";
		if(transferType == TransferType.WIFI_FILE_TRANSFER) {
			ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo wifi = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
			boolean success = wifi.isConnected();
			if(!success) { return null; }
			try {
				List<NetworkInterface> interfaces = Collections.list(NetworkInterface.getNetworkInterfaces());
				for (int i =0; i< interfaces.size();i++) {
					NetworkInterface intf = interfaces.get(i);
					// Example: wlan0 passes, while swlan0 and rmnet0 are skipped.
					if((!(intf.getName().toLowerCase().contains("wlan"))) || (intf.getName().toLowerCase().contains("swlan")))
						continue;
					List<InetAddress> addrs = Collections.list(intf.getInetAddresses());
					for (InetAddress addr : addrs) {
						if (!addr.isLoopbackAddress() && addr.isSiteLocalAddress()) {
							String sAddr = addr.getHostAddress();
							boolean isIPv4 = sAddr.indexOf(':') < 0;
							if (isIPv4) {
								ip = sAddr;
								return ip;
							}
						}
					}
				}
			} catch (SocketException ex) {
			}
		}else{
			try {
				List<NetworkInterface> interfaces = Collections.list(NetworkInterface.getNetworkInterfaces());
				for (int i =0; i< interfaces.size();i++) {
					NetworkInterface intf = interfaces.get(i);
					// Example: wlan0, swlan0 and ap0 all pass, as does any other name that
					// contains the letters ap.
					if(((intf.getName().toLowerCase().contains("wlan")) || (intf.getName().toLowerCase().contains("swlan"))) || intf.getName().toLowerCase().contains("ap") ){

						List<InetAddress> addrs = Collections.list(intf.getInetAddresses());
						for (InetAddress addr : addrs) {
							if (!addr.isLoopbackAddress() && addr.isSiteLocalAddress()) {
								String sAddr = addr.getHostAddress();
								boolean isIPv4 = sAddr.indexOf(':') < 0;

								if (isIPv4) {
									ip = sAddr;
									return ip;
								}
							}
						}
					}
				}
			} catch (SocketException ex) {}
		}
		// Both branches end here when nothing matched or enumeration failed, so callers must
		// handle null.
		return null;
	}

	/**
	 * Opens a systrace section with the given name on API 18 and later and does nothing on older
	 * devices. Each call needs a matching endTrace on the same thread, because Trace sections nest
	 * per thread.
	 */
	public static void beginTrace(String path) {
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR2) {
			Trace.beginSection(path);
		}
	}

	public static void endTrace() {
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR2) {
			Trace.endSection();
		}
	}

	/**
	 * Tries the public Trace.isEnabled while no reflective handle is cached. Where that method is
	 * missing, the linkage error is swallowed and the code falls back to reflection on
	 * Trace.isTagEnabled with TRACE_TAG_APP, caching both so the lookup runs once. A
	 * RuntimeException thrown by the invoked method is rethrown as is and any other cause is
	 * wrapped. Other reflection failures are logged and give false.
	 */
	@SuppressLint("NewApi")
	public static boolean isTraceEnabled() {
		try {
			if (isTagEnabledMethod == null) {
				return Trace.isEnabled();
			}
		}catch(NoSuchMethodError e){

		}
		catch(NoClassDefFoundError n){}

		// Stays false below API 18 or when the reflective lookup fails.
		boolean ret = false;
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR2) {
			try {

				if (isTagEnabledMethod == null) {
					traceTagApp = Trace.class.getField("TRACE_TAG_APP").getLong(null);
					isTagEnabledMethod = Trace.class.getMethod("isTagEnabled", Long.TYPE);
				}
				// Once the handle is cached, the first branch is skipped on later calls, so every
				// call after that goes straight to reflection.
				ret = ((Boolean) isTagEnabledMethod.invoke(null, traceTagApp)).booleanValue();
			} catch (Exception e) {

				if (e instanceof InvocationTargetException) {
					Throwable t = e.getCause();

					if (t instanceof RuntimeException) {
						throw (RuntimeException) t;
					} else {
						throw new RuntimeException(t);
					}
				} else {
					Log.v("Trace", "Unable to call isTagEnabled via reflection", e);
				}
			}

		}
		return ret;
	}

	/**
	 * Recursively writes file into zos under an entry name of parentFolder plus the file name, so
	 * entry paths mirror the tree below the starting file. Example: zipping /sdcard/Docs with a
	 * null parent gives the name Docs, and its child a.txt becomes Docs/a.txt. Directories add no
	 * entry of their own, so an empty directory leaves nothing in the archive. Progress goes into
	 * zObj: currentFile, fileLength and bytesDone for each file, and zippedFiles after each file.
	 */
	public static void addFilesToZip(ZipOutputStream zos, File file, String parentFolder,
									 ZipTask zObj) throws IOException {
		final int BUFFER = 4096;
		if(file==null || !file.exists())
			return;
		// Checked before every file and directory, so cancellation is seen between entries as well
		// as inside the copy loop.
		if(zObj.cancelled) return;
		String fileName = file.getName();
		if(!(parentFolder==null || parentFolder.isEmpty() )) {
			fileName = StringConcat.builder(parentFolder).append(File.separator).append(file.getName()).toString();
		}
		if (!file.isDirectory()) {

			System.out.println("   " + fileName);
			zObj.currentFile = fileName;
			byte[] data = new byte[BUFFER];
			FileInputStream fi = new FileInputStream(file);
			try {
				int bytesRead = 0;
				zObj.fileLength =file.length();
				zObj.bytesDone = 0l;
				zos.putNextEntry(new ZipEntry(fileName));
				// read returns -1 at end of file, so the loop ends there after at most 4096 bytes
				// per pass.
				while ((bytesRead = fi.read(data))>0){
					// On cancel the loop breaks, but the entry is still closed and zippedFiles is
					// still incremented for this file.
					if(zObj.cancelled) break;
					zos.write(data, 0, bytesRead);
					zObj.bytesDone=zObj.bytesDone + bytesRead;
				}
				// Set to the full length after the loop, so the status shows this file as complete
				// even if the loop broke early.
				zObj.bytesDone =file.length();
				zos.closeEntry();
			} finally {
				// The input file is closed even when writing to the zip throws; the exception
				// still reaches handleZip's catch.
				fi.close();
			}
			zObj.zippedFiles=zObj.zippedFiles + 1;
		}
		else {
			System.out.println("+" + fileName);
			File[] files = file.listFiles();
			// listFiles returns null for an unreadable directory or an I/O error, and such a
			// directory is skipped without error.
			if (files == null) return;
			for (File fl:files) {
				addFilesToZip(zos, fl, fileName, zObj);}
		}
	}

	/**
	 * Deletes the file or directory named by the file parameter, using FileTools.deleteDirectory
	 * for directories, and counts the deletion in the shared stats. A missing parameter or a path
	 * that does not exist is not an error; the default response is still written. If the path
	 * still exists afterwards, an IOException is thrown before any response is written and the
	 * counter is not bumped.
	 */
	public static void handleDelete(Map<String, String> parms, OutputStream out,String defResponse) throws IOException {
		if(parms.containsKey("file")) {

			String path = parms.get("file");
			File fileToDelete = new File(path);

			if (fileToDelete.exists()) {
				if(fileToDelete.isDirectory())
					FileTools.deleteDirectory(fileToDelete);
				else {
					try{
						if (fileToDelete.isDirectory()) {FileTools.cleanDirectory(fileToDelete);}
					}catch (Exception e){}
					try {
						fileToDelete.delete();
					}catch (Exception e){}
				}
				// Success is judged by checking existence again rather than by delete's return
				// value, so a failure swallowed above still surfaces here.
				if (fileToDelete.exists()) throw new IOException("Could not delete " + path);
				ServerState.stats.deleteCount.addAndGet(1);
			}
		}
		// Written on every non-throwing path, including when nothing was deleted.
		String msg = HttpResponses.defaultResponse(defResponse);
		byte[] msgBytes = msg.getBytes();
		out.write(msgBytes,0,msg.length());
	}

	/**
	 * Zips the path in the file parameter into a sibling archive named after the path plus .zip;
	 * for example /sdcard/Docs becomes /sdcard/Docs.zip. The ZipTask status is then written as the
	 * response. This only happens when zObj is given and not in progress, and the path exists, is
	 * writable and has a parent; every other case gets the default response. totalFiles is set
	 * before copying, so the status has a total to measure zippedFiles against while addFilesToZip
	 * runs.
	 */
	public static void handleZip(Map<String, String> parms, OutputStream out, String defResponse, ZipTask zObj) throws IOException {
		try {
			// inProgress works as a single-job guard: a request arriving while a zip runs gets the
			// default response instead of starting a second job.
			if(parms.containsKey("file") && zObj!=null && !(zObj.inProgress)) {
				zObj.reset();
				String path = parms.get("file");
				File f = new File(path);
				// A path with no parent, such as the root /, is refused.
				if(f.exists() && f.canWrite() && !(TextUtils.isEmpty(f.getParent()))) {
					zObj.inProgress = true;
					if(f.isDirectory())
						zObj.totalFiles = countFiles(f);
					else
						zObj.totalFiles = 1;
					ServerState.stats.zipCount.addAndGet(1);
					try (FileOutputStream fos = new FileOutputStream(f.getAbsolutePath() + ".zip");
						 ZipOutputStream zos = new ZipOutputStream(fos)) {
						addFilesToZip(zos,f,null,zObj);
						try {
							// Status is rendered from zObj before zObj.reset() runs. A failure
							// while writing it is ignored and does not stop the streams from being
							// flushed and closed.
							writeZipStatus(zObj, false, out);
						}catch (Exception e){}
						zObj.reset();
						zObj.cancelled = false;
						zos.flush();
						fos.flush();
						zos.close();
						fos.close();
					}
					// Returns without the default response, because the zip status has already
					// been written as the reply.
					return;
				}
			}
		} catch (Exception e){
			// Any failure, including an IOException partway through a file, resets zObj and
			// answers with the errorResponse(28) header followed by the text Zip failed!.
			zObj.reset();
			String failed = HttpResponses.errorResponse(28) + "Zip failed!";
			out.write(failed.getBytes(), 0, failed.length());
			return;
		}
		String msg = HttpResponses.defaultResponse(defResponse);
		byte[] msgBytes = msg.getBytes();
		out.write(msgBytes,0,msg.length());
	}

	/**
	 * Renames the file parameter to the name parameter within the same parent directory. The
	 * rename only happens when the source exists, the new name passes isPlainFileName, and no
	 * other file holds that name. The case-insensitive comparison lets a case-only change such as
	 * a.txt to A.TXT go ahead where the filesystem reports the target as already existing. A
	 * renameTo failure throws before any response; every other path, skipped renames included,
	 * ends with the default response.
	 */
	public static void handleRename(Map<String, String> parms, OutputStream out,String defResponse) throws IOException {
		if(parms.containsKey("file") && parms.containsKey("name")) {
			String path = parms.get("file");
			String newName = parms.get("name");
			File originalFile = new File(path);
			File parentDirectory = originalFile.getParentFile();
			File newFile = new File(parentDirectory.getAbsolutePath()+ File.separator + newName);
			if (originalFile.exists() && isPlainFileName(newName)
					&& (!newFile.exists() || newName.equalsIgnoreCase(originalFile.getName()))) {
				if (!originalFile.renameTo(newFile)) throw new IOException("Could not rename " + path);
				ServerState.stats.renameCount.addAndGet(1);
			}
		}
		String msg = HttpResponses.defaultResponse(defResponse);
		byte[] msgBytes = msg.getBytes();
		out.write(msgBytes,0,msg.length());
	}

	/** Text for a quoted JavaScript string inside an HTML attribute. */
	private static String jsText(String text) {
		// Backslashes are escaped before quotes so the backslash added for a quote is not doubled.
		// HTML encoding comes last because the browser decodes the attribute before running the
		// script. Example: O'Neil becomes O\'Neil, then O\&#39;Neil.
		return TextUtils.htmlEncode(text.replace("\\", "\\\\").replace("'", "\\'"));
	}

	/**
	 * Accepts a single path component only. It rejects null or empty names, . and .., any slash or
	 * platform separator, and NUL, so the renamed file is always a direct child of the original's
	 * parent.
	 */
	private static boolean isPlainFileName(String name) {
		return !TextUtils.isEmpty(name) && !name.equals(".") && !name.equals("..")
				&& name.indexOf('/') < 0 && name.indexOf(File.separatorChar) < 0 && name.indexOf('\0') < 0;
	}

	/**
	 * Answers a Range header of the form bytes=from-to or bytes=from- with a 206 header and that
	 * slice of the file. The end defaults to the last byte when it is absent or not a number.
	 * Example for a 1000-byte file and bytes=100-: from 100, to 999, length 900, giving
	 * Content-Range bytes 100-999/1000. A missing or unparsable start, or any other exception in
	 * the try block, leads to the 416 reply.
	 */
	public static void sendPartialFile(String path,OutputStream out,String rangeStr) throws IOException{
		File fp = new File(path);
		long from,to;
		try{
			String rngStr = rangeStr.replace("bytes=","");
			// For bytes=100- the split drops the trailing empty string and gives only [100], so
			// range[1] throws and the defaults stand.
			String[] range = rngStr.split("-");
			from = Long.parseLong(range[0]);
			to =fp.length()-1;
			long len = fp.length() - from;
			try{
				to = Long.parseLong(range[1]);
				len=to - from + 1;
			}catch (Exception e){}
			// Counted before the bytes are sent, so the stats include a transfer that later fails.
			ServerState.stats.streamBytes.addAndGet(len);
			String mime = FileFormat.mimeType(fp.getName());
			long defLen = fp.length();
			String partialResp = String.format(Locale.US, "HTTP/1.1 206 Partial Content\r\n"
							+ "Content-Type: %s\r\n" + "Content-Length: %d\r\n" + "Accept-Ranges: bytes\r\n"
							+ "Content-Range: bytes %d-%d/%d\r\n\r\n", mime, len, from, to,
					defLen);

			out.write(partialResp.getBytes(),0,partialResp.length());
			StreamCopy.copyRange(new FileInputStream(fp), out, from, len);
		}
		catch (Exception e){
			long defLen = fp.length();
			String res = String.format(Locale.US, "HTTP/1.1 416 Range Not Satisfiable\r\n"
							+ "Date: %s\r\n" + "Content-Range: bytes */%d\r\n\r\n", new java.util.Date().toString(),
					defLen);
			out.write(res.getBytes(),0,res.length());
			return;
		}
	}

	/**
	 * Serves an app resource by name. The res parameter minus its last extension is looked up as a
	 * raw resource for names ending in css or js, and as a drawable otherwise; for example
	 * res=folder.png looks up the drawable folder. With the dw parameter present, the drawable is
	 * drawn at its intrinsic size and sent as PNG. Without it, the raw bytes are streamed with the
	 * length read from the file descriptor.
	 */
	public static void sendResource(Map<String, String> parms,OutputStream out,Context ctx) throws IOException{
		String resPath =parms.get("res");
		int id = 0;
		String resName = resPath.substring(0, Math.max(0, resPath.lastIndexOf(".")));
		if(resPath.toLowerCase().endsWith("css") || resPath.toLowerCase().endsWith("js") ){
			id = ctx.getResources().getIdentifier(resName, "raw", ctx.getPackageName());
		}
		else
			id = ctx.getResources().getIdentifier(resName, "drawable", ctx.getPackageName());
		// getIdentifier returns 0 when no resource matches, which skips straight to the not-found
		// reply.
		if(id > 0){
			if(parms.containsKey("dw")){
				Bitmap bitmap = null;
				Resources res = ctx.getResources();
				byte[] imageInBytes=null;
				try{
					Drawable img = res.getDrawable(id);
					bitmap = Bitmap.createBitmap(img.getIntrinsicWidth(), img.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
					Canvas canvas = new Canvas(bitmap);
					img.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
					img.draw(canvas);
					ByteArrayOutputStream baos = new ByteArrayOutputStream();
					bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
					imageInBytes=baos.toByteArray();
				}
				catch (OutOfMemoryError e){}
				if(imageInBytes != null) {
					// The type comes from a .png name because the body is always re-encoded as
					// PNG, whatever format the drawable came from.
					String imgType = FileFormat.mimeType(resName + ".png");
					String imgResp = HttpResponses.fileHeader(imgType, imageInBytes.length, resPath);
					out.write(imgResp.getBytes(), 0, imgResp.length());
					InputStream inputStream = new ByteArrayInputStream(imageInBytes);
					try {
						StreamCopy.copy(inputStream, out);
					} finally {
						inputStream.close();
					}
					return;
				}

			}
			else{
				long fileLen = -1;
				try {
					// openRawResourceFd only works for resources stored uncompressed. When it
					// throws, fileLen stays -1 and the not-found reply is sent.
					AssetFileDescriptor afd = ctx.getResources().openRawResourceFd(id);
					fileLen = afd.getLength();
				afd.close();
				}catch (Exception e){
					e.printStackTrace();
				}
				if(fileLen > 0){
					String imgType = FileFormat.mimeType(resPath);
					String imgResp = HttpResponses.fileHeader(imgType, fileLen, resPath);
					out.write(imgResp.getBytes(),0,imgResp.length());
					InputStream inputStream = ctx.getResources().openRawResource(id);
					try {
						StreamCopy.copy(inputStream, out);
					} finally {
						inputStream.close();
					}
					return;
				}

			}


		}
		// Reached on any lookup miss, zero or unknown length, or failed rasterising: the
		// errorResponse(15) header followed by a File Not Found! body.
		String notFoundResp = HttpResponses.errorResponse(15);
		out.write(notFoundResp.getBytes(),0,notFoundResp.length());
		InputStream stream = new ByteArrayInputStream("File Not Found!".getBytes());
		StreamCopy.copy(stream, out);
	}

	/**
	 * Writes zObj.toString() after the header from HttpResponses.htmlHeader(defer). A null task,
	 * an empty status string, or a task whose totalFiles is 0 all get the errorResponse(15) header
	 * with a File Not Found! body.
	 */
	public static void writeZipStatus(ZipTask zObj,boolean defer, OutputStream out) throws IOException {
		if(zObj==null){
			String notFoundResp = HttpResponses.errorResponse(15);
			out.write(notFoundResp.getBytes(),0,notFoundResp.length());
			InputStream stream = new ByteArrayInputStream("File Not Found!".getBytes());
			StreamCopy.copy(stream, out);
			return;
		}
		String data = zObj.toString();
		if(!(TextUtils.isEmpty(data)) && zObj.totalFiles !=0) {
			data = HttpResponses.htmlHeader(defer) + data;
			int dataSize = data.getBytes().length;
			data = data + "\n\r";
			out.write(data.getBytes(), 0, dataSize);
		}
		else{
			String notFoundResp = HttpResponses.errorResponse(15);
			out.write(notFoundResp.getBytes(),0,notFoundResp.length());
			InputStream stream = new ByteArrayInputStream("File Not Found!".getBytes());
			StreamCopy.copy(stream, out);
		}
	}

	/**
	 * For a non-directory path, streams the file with a header built from its length. The header
	 * uses application/octet-stream when downloadType equals download in any case, and the
	 * detected MIME type otherwise; a missing file gets the not-found reply. For a directory it
	 * writes one HTML page: storage tabs, a breadcrumb, a sortable table of readable children with
	 * their actions, storage usage bars, and hidden dialogs. mobile is passed on to htmlHeader.
	 */
	public static void serveFileOrListing(String path,OutputStream out,String downloadType,Map<String, String> parms,boolean mobile) throws IOException {
		InputStream stream =null;
		File fp = new File(path);

		if(!fp.isDirectory()){
			if(fp.exists()){
				String mimeTypeForFile = FileFormat.mimeType(fp.getName());
				boolean downLoadTheFile=false;
				if(downloadType.toLowerCase().equals("download"))
					downLoadTheFile=true;
				String theDownloadType = downLoadTheFile ? "application/octet-stream" : mimeTypeForFile;
				String theDownloadFileName=fp.getName();
				String header = HttpResponses.fileHeader(theDownloadType,fp.length(), theDownloadFileName);
				out.write(header.getBytes(),0,header.length());
				InputStream inputStream = new FileInputStream(fp);
				try {
					StreamCopy.transfer(inputStream, out);
					// Counted only after the whole transfer succeeds; a failing copy propagates
					// and is not counted.
					ServerState.stats.downloadBytes.addAndGet(fp.length());
				} finally {
					inputStream.close();
				}

				return;
			}
			else{
				String notFound = HttpResponses.errorResponse(15);
				out.write(notFound.getBytes(), 0, notFound.length());
				stream = new ByteArrayInputStream("File Not Found!".getBytes());
				StreamCopy.copy(stream, out);
				return;
			}

		}
		else{
			// Rebuilt on every listing, so tabs and usage bars reflect volumes mounted or removed
			// since the last request. The tab code below reads index 0 and assumes the list is not
			// empty.
			refreshStorageList();
			StringBuilder mBuilder = new StringBuilder(HttpResponses.htmlHeader(mobile));
			mBuilder.append("<!DOCTYPE html><html lang=\"en\">");
			mBuilder.append(PageTemplates.headHtml);

			mBuilder.append("<body style=\"font-size: 0.825em;padding: 10px;\">\n" +
					"<h1 style=\"margin-top: 10px;\" class=\"display-6 d-flex justify-content-center\"><img style=\"width: 206px;\" src=\"https://assets.example/img/wftl.png\" />" +
					"</h1>" +
					"<div class=\"container-fluid\">\n" +
					"<div class=\"row\">" +
					"<ul class=\"nav nav-tabs\">");

			String tabContent="";
			int selInd=0;
			// Starting at Integer.MIN_VALUE makes sure some storage is selected even when no
			// characters match.
			int toCompare=Integer.MIN_VALUE;
			// pick the storage whose path shares the most characters with the requested path
			for (int a=0;a<ServerState.storageList.size();a++){

				String storagePath = ServerState.storageList.get(a).path.toLowerCase();
				String givenPath=path.toLowerCase();
				int len=0;
				if(storagePath.length()<path.length())
					len=storagePath.length();
				else
					len=path.length();
				// Characters are compared position by position, not as a prefix. Example for
				// /storage/emulated/0/Music against /storage/emulated/0 and /storage/ABCD-1234:
				// the first matches 19 positions and the second 9, so the first wins. Ties keep
				// the earlier index because the comparison is strict.
				int sCount = 0;
				for (int b=0;b<len;b++){
					if(storagePath.charAt(b)==givenPath.charAt(b))
						sCount+=1;else continue;
				}
				if(sCount>toCompare) {
					selInd = a;
					toCompare=sCount;
				}

			}
			// Labels are rewritten on every listing. Index 0 is the first entry refreshStorageList
			// added, normally the primary external storage directory, and every later entry is
			// called External Storage.
			ServerState.storageList.get(0).label="Home Storage";
			tabContent =tabContent + "<li class=\"nav-item\"> <a "+ (selInd==0? "class=\"nav-link active\" aria-current=\"page\"" :"class=\"nav-link\"")+" href=\""+ServerState.storageList.get(0).path +  "\">" + ServerState.storageList.get(0).label + "</a></li>";

			for (int c=1;c<ServerState.storageList.size();c++){

				ServerState.storageList.get(c).label="External Storage";
				tabContent =tabContent + "<li class=\"nav-item\"> <a "+ (c==selInd? "class=\"nav-link active\" aria-current=\"page\"" :"class=\"nav-link\"")+" href=\""+ServerState.storageList.get(c).path +  "\">" + ServerState.storageList.get(c).label + "</a></li>";

			}
			mBuilder.append(tabContent);
			mBuilder.append(
					"</ul>" +
					"</div>" +
					"<div class=\"row\">" +
					"<div class=\"col-lg-8\" >");
			File f = new File(path);
			// The sort links start as path?srtName=..., and flip parameters are appended below
			// when a sort is active, so the next click sends desc or asc opposite to the current
			// request.
			String nameUrl=StringConcat.join(path,"?srtName=name");
			String dateUrl=StringConcat.join(path,"?srtName=date");
			String sizeUrl=StringConcat.join(path,"?srtName=size");
			// Uses the device's default locale; the instance is created per call, so it is never
			// shared between threads.
			SimpleDateFormat modDate = new SimpleDateFormat("MM-dd-yy hh:mm aa");

			StringBuilder msgBuilder = new StringBuilder("");
			msgBuilder.append("<input type=\"hidden\" id=\"currLOCPath\" value=\"" + TextUtils.htmlEncode(path) +"\">");
			String breadcrumb="";
			ArrayList<File> breadCrumbList = new ArrayList<File>();
			File currentFile=f;
			// Walks up through parents while they are readable, so the breadcrumb starts at the
			// highest readable ancestor rather than always at /.
			while(currentFile != null && currentFile.canRead()) {
				breadCrumbList.add(currentFile);
				currentFile=currentFile.getParentFile();
			}
			if(breadCrumbList.size()>0){
				// The list runs from the current directory at index 0 up to the top ancestor, so
				// it is read backwards. With three entries, 2 is the Home link, 1 a plain link and
				// 0 the active label. With one entry, the pre-decrement skips the loop and z
				// becomes -1, so only Home appears.
				int z = breadCrumbList.size() - 1;
				breadcrumb= StringConcat.builder("<nav style=\"--bs-breadcrumb-divider: url(&#34;data:image/svg+xml,%3Csvg xmlns='http://www.w3.org/2000/svg' width='8' height='8'%3E%3Cpath d='M2.5 0L1 1.5 3.5 4 1 6.5 2.5 8l4-4-4-4z' fill='currentColor'/%3E%3C/svg%3E&#34;); margin: 10px;\" aria-label=\"breadcrumb\">"	+		"<ol class=\"breadcrumb\">"		+				"<li class=\"breadcrumb-item\"><a href=\"" +TextUtils.htmlEncode(breadCrumbList.get(z).getAbsolutePath())+"\">Home</a></li>").toString();
				while(--z > 0) {
					breadcrumb=breadcrumb+StringConcat.builder("<li class=\"breadcrumb-item\"><a href=\"" +TextUtils.htmlEncode(breadCrumbList.get(z).getAbsolutePath())+"\">"+        TextUtils.htmlEncode(breadCrumbList.get(z).getName())+"</a></li>").toString();
				}
				if(z==0){
					breadcrumb=breadcrumb+StringConcat.builder("<li class=\"breadcrumb-item active\" aria-current=\"page\">"					+TextUtils.htmlEncode(breadCrumbList.get(z).getName())+"</li>").toString();
				}
				breadcrumb=breadcrumb+ "</ol>"	+"</nav>";
			}

			msgBuilder.append(breadcrumb);
			msgBuilder.append("<table id=\"fileList\" class=\"table table-striped\">");
			File[] childFiles = f.listFiles();
			// A null from listFiles, as for an unreadable directory, gives an empty table instead
			// of an exception.
			if (childFiles == null) childFiles = new File[0];
			ArrayList<File> fileList = new ArrayList<File>();
			ArrayList<File> dirList = new ArrayList<File>();
			for(File cFile:childFiles){
				// Unreadable children are left out. Directories and files are kept in separate
				// lists so that directories always come first after the merge below.
				if(cFile.canRead()){
					if(cFile.isDirectory())
						dirList.add(cFile);
					else
						fileList.add(cFile);
				}
			}
			Arrays.fill(childFiles, null);

			if(parms.containsKey("srtName")){
				String sortName = parms.get("srtName");
				boolean sorted=false;

				if(TextUtils.isEmpty(sortName)){ } else {
					nameUrl=StringConcat.builder(nameUrl).append((parms.containsKey("desc")?"&asc=1":"&desc=1")).toString();
					if(sortName.equalsIgnoreCase("name")){
						sorted=true;
						Collections.sort(fileList, FileNameComparator.INSTANCE);
						Collections.sort(dirList, FileNameComparator.INSTANCE);
					}
					if(sortName.equalsIgnoreCase("date")){
						dateUrl=StringConcat.builder(dateUrl).append((parms.containsKey("desc")?"&asc=1":"&desc=1")).toString();
						sorted=true;
						Collections.sort(fileList, FileDateComparator.INSTANCE);
						Collections.sort(dirList, FileDateComparator.INSTANCE);
					}
					if(sortName.equalsIgnoreCase("size")){
						sizeUrl=StringConcat.builder(sizeUrl).append((parms.containsKey("desc")?"&asc=1":"&desc=1")).toString();
						sorted=true;
						Collections.sort(fileList, FileSizeComparator.INSTANCE);
						Collections.sort(dirList, FileSizeComparator.INSTANCE);
					}
					// Reversal only follows a recognised sort, so desc on its own leaves the order
					// listFiles returned.
					if(sorted && parms.containsKey("desc")) {
						Collections.reverse(fileList);
						Collections.reverse(dirList);
					}
				}
			}
			msgBuilder.append("<thead class=\"header\">");

			// The three URLs go through jsText because each sits in a quoted script string inside
			// an onclick attribute.
			String fileListHeader=String.format("<tr class=\"filetable_entry brd-top txt-bold\">\n"+
					"\t<th colspan=\"2\">&nbsp;</th>\n"+
					"\t<th id='fileSort'><input type=\"hidden\" id=\"fileSortFlag\" value= /><a href=\"javascript:void(0)\" onclick=\"javascript:goToURL('%s')\">Name</a></th>\n"+
					"\t<th id='dateSort'><input type=\"hidden\" id=\"dateSortFlag\" value= /><a href=\"javascript:void(0)\" onclick=\"javascript:goToURL('%s')\">Last modified</a></th>\n"+
					"\t<th id='sizeSort'><input type=\"hidden\" id=\"sizeSortFlag\" value= /><a href=\"javascript:void(0)\" onclick=\"javascript:goToURL('%s')\">Size</a></th>\n"+
					"\t<th>Actions</th>\n" + "</tr>",jsText(nameUrl),jsText(dateUrl),jsText(sizeUrl));
			msgBuilder.append(fileListHeader);
			msgBuilder.append("</thead>");

			// Files are appended after directories and the merged list is used from here on, so
			// each group keeps its own sort order.
			dirList.addAll(fileList);
			fileList.clear();
			for(int z=0;z<dirList.size();z++){
				String fileName = dirList.get(z).getName();
				String absPath = dirList.get(z).getAbsolutePath();
				// as text in the page, and as a script's string in a javascript: link (which is %-decoded first)
				String htmlName = TextUtils.htmlEncode(fileName);
				String htmlPath = TextUtils.htmlEncode(absPath);
				// Example: a folder named 100%done is written as 100%25done in the link, and the
				// script receives 100%done.
				String jsPath = jsText(absPath.replace("%", "%25"));
				long lm = dirList.get(z).lastModified() ;
				String lastModified = modDate.format(lm);
				String linkTarget="target=\"_blank\"";
				boolean dir=false;
				if((dirList.get(z).isDirectory()))
					dir=true;
				if(dir)
					linkTarget="";
				String fileSize=FileFormat.sizeText((dirList.get(z).length()),dir);
				String fSize="";
				// Directories carry Long.MAX_VALUE as their hidden size value instead of their
				// length.
				if(dir)
					fSize=String.valueOf(Long.MAX_VALUE);
				else
					fSize = String.valueOf(dirList.get(z).length());

				// Icons are chosen in order: folder; then a case-sensitive apk suffix; then the
				// audio, video or image MIME prefixes. Unknown types and everything else keep
				// ic_file.png.
				String imgName = "ic_file.png";
				String mimeType = FileFormat.mimeType(fileName);
				if(dir){imgName = "folder.png";} else {
					if(fileName.endsWith("apk")){imgName="ic_android.png";}else {
						if(!(mimeType.equals("application/octet-stream"))){
							if(mimeType.startsWith("audio")){imgName="ic_music.png";} else{
								if(mimeType.startsWith("video")){imgName="ic_video.png";} else{
									if(mimeType.startsWith("image")){imgName="ic_image.png";}else{
										imgName="ic_file.png";
									} } }
						} } }
				// Each icon is requested back from this server as ?res=name&dw=as, which
				// sendResource draws and returns as PNG.
				msgBuilder.append("<tr class=\"filetable_entry\">" +
						"<td class=\"checkbox_cell\">" +
						"<input style=\"display:none\" type=\"checkbox\" name=\""+htmlName+"\" class=\"chkbox\" value=\"dir\"></td>" +
						"<td class=\"icon_cell\">" +
						"<a href=\""+htmlPath+"\" title=\"tmp\" "+linkTarget+
						">"+"<img src=\"?res="+imgName+"&dw=as\" style=\"width: 23px; height: 23px;\" " +
						"alt=\"\"></a></td><td><input type=\"hidden\" value=\"" + htmlName +"\"/>" +
						"<a href=\""+htmlPath+"\" title=\""+htmlName+"\" "+linkTarget+">"+
						TextUtils.htmlEncode(TextUtils.isEmpty(fileName) || (fileName!=null && fileName.length()<=55)?fileName:fileName.substring(0, 50)+".....")+"</a></td>");
				msgBuilder.append("<td><input type=\"hidden\" value=\"" + lm +"\"/> " + lastModified +"</td>");
				msgBuilder.append("<td class=\"size_cell\"><input type=\"hidden\" value=\"" + fSize +"\"/> " + fileSize +"</td>");
				msgBuilder.append("<td> <a href=\"javascript:goToURL('"+jsPath+"','delete')\" class=\"btn btn-outline-danger btn-sm\" onclick=\"return confirm('Are you sure you want to delete this item?');\">delete</a> " +
						" <a data-bs-target=\"#zipPopupParent\" href=\"javascript:displayRenamePopup('"+jsPath+"','rename')\" class=\"btn btn-outline-primary btn-sm\" >rename</a> <a href=\"javascript:zip('"+jsPath+"')\" " +
						"class=\"btn btn-outline-primary btn-sm\" >zip</a> ");
				// Only files get a download button, which links to the same path with
				// act=download.
				msgBuilder.append( dir?("</td></tr>"):("<a href=\""+htmlPath+"?act=download\" title=\""+htmlName+"\" class=\"btn btn-secondary btn-sm\" >download</a> </td></tr>"));
			}
			msgBuilder.append("</tbody>");
			msgBuilder.append("</table></div>");
			mBuilder.append(msgBuilder);

			mBuilder.append("<div class=\"col-sm-4\"><div class=\"container\">" +
					"<div class=\"row\" style=\"margin-bottom: 10px;\">" +
					"<h4>Device Status</h4>" +
					"</div>");
			String devicesStorage="";
			for(StorageInfo dEntry: ServerState.storageList){
				long tot=dEntry.totalBytes;
				long space=dEntry.availableBytes;
				// Used-space percentage is total minus available, times 100, over total. Example:
				// 64 GB total with 16 GB free gives 75. total is never 0 here, because
				// getStorageInfo drops zero-sized volumes before they reach the list.
				int percentage = (int) ((tot-space)*100 / tot);
				devicesStorage = devicesStorage +
						"<div class=\"row\" style=\"margin-top: 10px;\"><h5>" + dEntry.label + "</h5>" +
						"<div class=\"col-2\">Available</div>\n<div class=\"col-6\"><div class=\"progress\">" +
						"<div class=\"progress-bar\" role=\"progressbar\" style=\"width: "+percentage+"%\" " +
						"aria-valuenow=\""+percentage+"\" aria-valuemin=\"0\" aria-valuemax=\"100\"></div>" +
						"</div></div>\n<div class=\"col\">"+FileFormat.sizeText(dEntry.availableBytes ,false)+" of "+FileFormat.sizeText(dEntry.totalBytes ,false)+"</div>\n"+
						"</div>";
			}
			mBuilder.append(devicesStorage);


			mBuilder.append(PageTemplates.footerHtml);

			mBuilder.append("<div class=\"modal fade\" id=\"staticBackdrop\" data-bs-backdrop=\"static\" data-bs-keyboard=\"false\"" +
					" tabindex=\"-1\" aria-labelledby=\"staticBackdropLabel\" aria-hidden=\"true\">\n" +
					"  <div class=\"modal-dialog modal-dialog-centered\">\n" +
					"    <div class=\"modal-content\">\n" +
					"      <div class=\"modal-header\">\n" +
					"        <h5 class=\"modal-title\" id=\"uploadPopupTitle\">Upload</h5>\n" +
					"      </div>\n" +
					"      <div class=\"modal-body\">\n" +
					"\t\t\t<div class=\"progress\"> <div id=\"uploadProgress\" class=\"progress-bar progress-bar-striped\" role=\"progressbar\" style=\"width: 10%\" aria-valuenow=\"10\" " +
					"aria-valuemin=\"0\" aria-valuemax=\"100\"></div></div> <label id=\"fileNameLbl\" style=\"margin-top: 8px;\"></label><br/> " +
					"<label id=\"fileSizeLbl\" style=\"margin-top: 8px;\"></label>" +
					"      </div>\n" +
					"      <div class=\"modal-footer\">\n" +
					"        <button type=\"button\" class=\"btn btn-primary\" id='closeButton' onclick='hidePopup()'>Close</button>\n" +
					"      </div>\n" +
					"    </div>\n" +
					"  </div>\n" +
					"</div>"+
					"<div class=\"modal fade\" id=\"zipPopupParent\" data-bs-backdrop=\"static\" data-bs-keyboard=\"false\"" +
					" tabindex=\"-1\" aria-labelledby=\"staticBackdropLabel\" aria-hidden=\"true\">\n" +
					"  <div class=\"modal-dialog modal-dialog-centered\">\n" +
					"    <div class=\"modal-content\">\n" +
					"      <div class=\"modal-header\">\n" +
					"        <h5 class=\"modal-title\" id=\"zipPopupTitle\">Upload</h5>\n" +
					"      </div>\n" +
					"      <div class=\"modal-body\">\n" +
					"\t\t\t<div class=\"progress\"> <div id=\"zipProgress\" class=\"progress-bar progress-bar-striped\" role=\"progressbar\" style=\"width: 0%\" aria-valuenow=\"10\" " +
					"aria-valuemin=\"0\" aria-valuemax=\"100\"></div></div> <label id=\"zipFileNameLbl\" style=\"margin-top: 8px;\"></label><br/> " +
					"<label id=\"zipFileSizeLbl\" style=\"margin-top: 8px;\"></label>" +
					"      </div><input type=\"hidden\" id=\"zipPath\"/>\n" +
					"      <div class=\"modal-footer\">\n" +
					"        <button type=\"button\" class=\"btn btn-primary\" id='zipCloseButton' onclick='hidePopup()'>Close</button>\n" +
					"      </div>\n" +
					"    </div>\n" +
					"  </div>\n" +
					"</div>"+

					"<div class=\"modal fade\" id=\"renameFileModal\" tabindex=\"-1\" aria-labelledby=\"exampleModalLabel\" aria-hidden=\"true\">\n" +
					"  <div class=\"modal-dialog modal-dialog-centered\">\n" +
					"    <div class=\"modal-content\">\n" +
					"      <div class=\"modal-header\">\n" +
					"        <h5 class=\"modal-title\" id=\"renamePopupTitle\">Rename confirm</h5>\n" +
					"        <button type=\"button\" id=\"renameCloseBtn1\"class=\"btn-close\" data-bs-dismiss=\"modal\" aria-label=\"Close\"></button>\n" +
					"      </div>\n" +
					"      <div class=\"modal-body\">\n" +
					"       <div class=\"form-floating mb-3\" >\n" +
					"  \t\t<input type=\"text\" class=\"form-control\" id=\"renameFileName\" placeholder=\"Name here\" /> \n" +
					"  \t\t<label for=\"floatingInput\">New Name</label>\n" +
					"\t\t</div><span id=\"fileNameError\" class=\"error\"></span>" +
					"      </div>\n" +
					"      <div class=\"modal-footer\">\n" +
					"        <button type=\"button\" class=\"btn btn-secondary\" id=\"renameCloseBtn2\" data-bs-dismiss=\"modal\">Close</button>\n" +
					"        <button type=\"button\" class=\"btn btn-primary\" id=\"renameSubmiteBtn\" onclick=\"renameFileReq()\">Rename</button>\n" +
					"      </div>\n" +
					"    </div>\n" +
					"  </div>\n" +
					"</div>");
			mBuilder.append("</body>");
			mBuilder.append("</html>");
			stream = new ByteArrayInputStream(mBuilder.toString().getBytes());
			StreamCopy.copy(stream, out);

		}
	}

	/**
	 * Counts regular files under file recursively; directories themselves are not counted, and an
	 * unreadable directory adds 0. handleZip stores the result in totalFiles.
	 */
	public static int countFiles(File file) {
		File[] files = file.listFiles();
		int count = 0;
		if (files == null) return count;
		for (File f : files) {
			if (f.isFile())
				count++;
			if (f.isDirectory())
				count += countFiles(f);
		}
		return count;
	}

	/**
	 * Rebuilds ServerState.storageList in place. The primary external storage directory goes
	 * first, then every readable mount point from /proc/mounts that passes the filter, in sorted
	 * path order. The TreeSet removes duplicates among the mount points. Entries whose StatFs
	 * fails or reports zero size are skipped, and an exception while reading mounts leaves the
	 * list holding whatever was added up to that point.
	 */
	public static void refreshStorageList() {
		ServerState.storageList.clear();
		File externalStoragePath = Environment.getExternalStorageDirectory();
		File androidAppsPath = new File(externalStoragePath.getAbsolutePath());
		String storagePath = androidAppsPath.getAbsolutePath();
		StorageInfo storageInfo = getStorageInfo(storagePath);
		if (storageInfo != null) {		ServerState.storageList.add(storageInfo); }
		try {
			String internalStoragePath=storagePath;
			TreeSet<String> storagePaths = new TreeSet<>();
			Map<String, ArrayList<String>> deviceToMountPoint = new HashMap<>();
			BufferedReader mounts = new BufferedReader(new FileReader("/proc/mounts"));
			String line;
			String internaldevicePath = "";
			ArrayList<String> directoryPaths = new ArrayList<>();
			while ((line = mounts.readLine()) != null) {
				// A line is kept only if it mentions /mnt, /storage or /sdcard and none of asec,
				// tmpfs, none or pstore. The test looks anywhere in the line, so a tmpfs mounted
				// under /storage is dropped.
				if (!((line.contains("/mnt")) || (line.contains("/storage")) || (line.contains("/sdcard"))) ||
						(line.contains("asec")) || (line.contains("tmpfs")) || (line.contains("none")) || (line.contains("pstore")))
					continue;
				// /proc/mounts fields are separated by spaces as device, mount point, type and
				// options; only the first two are used.
				String[] splitArray = line.split(" ");
				String devicePath = splitArray[0];
				if (!deviceToMountPoint.containsKey(devicePath)) {
					deviceToMountPoint.put(devicePath, new ArrayList());
				}
				deviceToMountPoint.get(devicePath).add(splitArray[1]);
				if ((splitArray[1]).equals(internalStoragePath))
					internaldevicePath = devicePath;
				directoryPaths.add(splitArray[1]);
			}
			mounts.close();

			for (String absolutePath : directoryPaths) {

				try{
					File file = new File(absolutePath);
					// Mount points the app cannot read are left out, so they never become tabs.
					if(!file.canRead())
						continue;
					storagePaths.add(absolutePath);
				} catch (Exception e) {

				}
			}

			for (String sStoragePath : storagePaths) {
				StorageInfo storeInfo = getStorageInfo(sStoragePath);
				if(storeInfo!=null){
					ServerState.storageList.add(storeInfo);
				}
			}
			return;
		} catch (Exception e) {
			return;
		}
	}

	/**
	 * Total and available sizes are block counts times block size. The first factor is cast to
	 * long, so the product is computed in long and does not overflow int. Example: 1,000,000
	 * blocks of 4096 bytes give 4,096,000,000 bytes. Returns null for a zero-sized volume or when
	 * StatFs throws, such as for a missing path.
	 */
	public static StorageInfo getStorageInfo(String path) {
		try {
			StatFs stats = new StatFs(path);
			long storageVolume = (long) stats.getBlockCount() * stats.getBlockSize();
			long availableSpace = (long) stats.getAvailableBlocks()
					* stats.getBlockSize();
			if(storageVolume==0){return null;}
			return new StorageInfo(storageVolume, availableSpace, path);

		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * Uses 1024-based units with one decimal, and the decimal mark follows the default locale.
	 * Examples: 1023 gives 1023 B and 1536 gives 1.5 KB. Anything from 1024^3 bytes upward is
	 * shown in GB, the largest unit.
	 */
	public static String formatFileSize(long size) {
		if (size < 1024) {
			return String.format("%d B", size);
		}else if (size < 1024 * 1024) {
			float value = size / 1024.0f;
			return String.format("%.1f KB", value);
		}else if (size < 1024 * 1024 * 1024) {
			float value = size / 1024.0f / 1024.0f;
			return String.format("%.1f MB", value);
		}else {
			float value = size / 1024.0f / 1024.0f / 1024.0f;
			return String.format("%.1f GB", value);
		}
	}

	/**
	 * On Lollipop and later this defers to AnimationUtils. On older devices the three material
	 * curve ids map to the FastOutLinearInCurve, FastOutSlowInCurve and LinearOutSlowInCurve
	 * classes, and any other id is read as animation XML and built by parseInterpolator. XML or
	 * I/O errors are rethrown as Resources.NotFoundException with the id in hex and the original
	 * error as the cause.
	 */
	public static Interpolator loadInterpolator(Context context, int id) throws
			Resources.NotFoundException {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			return AnimationUtils.loadInterpolator(context, id);
		} else {
			XmlResourceParser parser = null;
			try {
				if (id == android.R.interpolator.fast_out_linear_in) {
					//FAST_OUT_LINEAR_IN.
					return new FastOutLinearInCurve();
				} else if (id == android.R.interpolator.fast_out_slow_in) {
					//FAST_OUT_SLOW_IN.
					return new FastOutSlowInCurve();
				} else if (id == android.R.interpolator.linear_out_slow_in) {
					//LINEAR_OUT_SLOW_IN.
					return new LinearOutSlowInCurve();
				}

				parser = context.getResources().getAnimation(id);

				return parseInterpolator(context, parser);
			} catch (XmlPullParserException ex) {
				Resources.NotFoundException rnfe = new Resources.NotFoundException
						("Can't load animation resource ID #0x" + Integer.toHexString(id));
				rnfe.initCause(ex);
				throw rnfe;
			} catch (IOException ex) {
				Resources.NotFoundException rnfe = new Resources.NotFoundException
						("Can't load animation resource ID #0x" + Integer.toHexString(id));
				rnfe.initCause(ex);
				throw rnfe;
			} finally {
				// The parser is opened only after the early returns, so the null check lets
				// finally run on every exit.
				if (parser != null) parser.close();
			}
		}
	}

	/**
	 * Reads start tags below the parser's current depth and builds an interpolator for each known
	 * tag name, so when several tags appear the last one wins. Types that take attributes get the
	 * tag's attributes as an AttributeSet, and pathInterpolator also receives the parser itself.
	 * An unknown tag name throws RuntimeException, and a document with no start tags returns null.
	 */
	public static Interpolator parseInterpolator(Context context, XmlPullParser parser)
			throws XmlPullParserException, IOException {
		Interpolator interpolator = null;

		int type;
		int depth = parser.getDepth();

		// Keeps going past nested end tags while deeper than the starting depth, and stops at the
		// end tag that closes the starting level or at end of document.
		while (((type = parser.next()) != XmlPullParser.END_TAG || parser.getDepth() > depth)
				&& type != XmlPullParser.END_DOCUMENT) {

			if (type != XmlPullParser.START_TAG) {
				continue;
			}

			AttributeSet attrs = Xml.asAttributeSet(parser);

			String name = parser.getName();

			if (name.equals("linearInterpolator")) {
				interpolator = new LinearInterpolator();
			} else if (name.equals("accelerateInterpolator")) {
				interpolator = new AccelerateInterpolator(context, attrs);
			} else if (name.equals("decelerateInterpolator")) {
				interpolator = new DecelerateInterpolator(context, attrs);
			} else if (name.equals("accelerateDecelerateInterpolator")) {
				interpolator = new AccelerateDecelerateInterpolator();
			} else if (name.equals("cycleInterpolator")) {
				interpolator = new CycleInterpolator(context, attrs);
			} else if (name.equals("anticipateInterpolator")) {
				interpolator = new AnticipateInterpolator(context, attrs);
			} else if (name.equals("overshootInterpolator")) {
				interpolator = new OvershootInterpolator(context, attrs);
			} else if (name.equals("anticipateOvershootInterpolator")) {
				interpolator = new AnticipateOvershootInterpolator(context, attrs);
			} else if (name.equals("bounceInterpolator")) {
				interpolator = new BounceInterpolator();
			} else if (name.equals("pathInterpolator")) {
				interpolator = new XmlPathInterpolator(context, attrs, parser);
			} else {
				throw new RuntimeException("Unknown interpolator name: " +parser.getName());
			}
		}
		return interpolator;
	}

	/**
	 * On Lollipop and later, ObjectAnimator moves the property along path directly. On older
	 * devices it animates a float from 0 to 1 on a PathPointProperty built from the property and
	 * the path.
	 */
	public static <T> ObjectAnimator createPathAnimator(T target, Property<T, PointF> property, Path path) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) return ObjectAnimator.ofObject(target, property, null, path);
		else return ObjectAnimator.ofFloat(target,
					new PathPointProperty(property, path)
					, 0f, 1f);
	}

	// Maps a signal level in dBm to a 0-100 value; the middle range gets a 0/1 jitter.
	public static int getSignalLevel(int rssi) {
		// Anything above -41 dBm, for example -30, counts as full strength.
		if (rssi > -41) {
			return 100;
		}
		if (rssi < -40 && rssi > -90) {
			// Doubles the distance above -90 and adds 0 or 1 from the clock's parity. Example: -60
			// gives (30 << 1) = 60, so 60 or 61; -41 gives 98 or 99.
			return (int) (System.currentTimeMillis() % 2L + ((rssi + 90) << 1));
		}
		// -90 through -99 all give 2.
		if (rssi < -89 && rssi > -100) {
			return 2;
		}
		// -100 and below give 0.
		return 0;
	}
}
