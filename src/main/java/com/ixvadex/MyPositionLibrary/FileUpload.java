/*
 * Builds and sends one multipart POST that holds the position fields and the image bytes, and
 * returns the server's answer as text. The caller sets everything in the constructor and then
 * calls doFileUpload, which blocks on file and network I/O. The private helpers write every part
 * with the shared boundary in the same fixed layout.
 */
package com.ixvadex.MyPositionLibrary;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Uploads an image with its position as multipart/form-data to http://HOST/upload, where HOST is
 * the system property "myposition.upload.domain" (default "localhost:8765").
 */
public class FileUpload {

	/**
	 * Multipart framing requires CRLF line ends.
	 */
	private static final String LINE_END = "\r\n";
	/**
	 * The server splits the body on this marker, so it must not appear in any part's content.
	 */
	private static final String BOUNDARY = "----MyPositionUploadBoundary";

	private Context context;
	private Uri imageUri;
	private Double lat;
	private Double lng;
	private String address;
	private boolean deleteAfter24h;
	private boolean isPublic;
	private String androidId;

	public FileUpload(Context context, Uri imageUri, Double lat, Double lng, String address,
			boolean deleteAfter24h, boolean isPublic, String androidId) {
		this.context = context;
		this.imageUri = imageUri;
		this.lat = lat;
		this.lng = lng;
		this.address = address;
		this.deleteAfter24h = deleteAfter24h;
		this.isPublic = isPublic;
		this.androidId = androidId;
	}

	/**
	 * Returns the link the server answers with, or "error" on a status other than 200 or any
	 * failure.
	 */
	public String doFileUpload() {
		HttpURLConnection conn = null;
		try {
			// The whole image is read into memory before connecting, so a missing or unreadable
			// Uri returns "error" before any request goes out.
			byte[] imageBytes = readStream(context.getContentResolver().openInputStream(imageUri));

			String host = System.getProperty("myposition.upload.domain", "localhost:8765");
			URL url = new URL("http://" + host + "/upload");

			conn = (HttpURLConnection) url.openConnection();
			conn.setDoInput(true);
			conn.setDoOutput(true);
			conn.setUseCaches(false);
			conn.setRequestMethod("POST");
			// The boundary named here must match the one that each part below starts with.
			conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + BOUNDARY);

			OutputStream out = conn.getOutputStream();
			// String.valueOf writes a null Double as the text "null", and string concatenation in
			// writeTextPart does the same for a null address or androidId.
			writeTextPart(out, "lat", String.valueOf(lat));
			writeTextPart(out, "lng", String.valueOf(lng));
			writeTextPart(out, "address", address);
			writeTextPart(out, "deleteAfter24h", String.valueOf(deleteAfter24h));
			writeTextPart(out, "isPublic", String.valueOf(isPublic));
			writeTextPart(out, "androidId", androidId);

			// The file part header ends with a blank line, and the raw image bytes follow it.
			write(out, "--" + BOUNDARY + LINE_END
					+ "Content-Disposition: form-data; name=\"uploadedfile\"; filename=\"myposition.jpeg\"" + LINE_END
					+ "Content-Type: image/jpeg" + LINE_END
					+ LINE_END);
			out.write(imageBytes);
			// The closing delimiter is the boundary followed by a trailing "--".
			write(out, LINE_END + "--" + BOUNDARY + "--" + LINE_END);
			out.flush();
			out.close();

			// Blocks until the server sends its status line.
			int responseCode = conn.getResponseCode();
			Log.d("Myposition", "upload responseCode=" + responseCode);
			if (responseCode != HttpURLConnection.HTTP_OK) {
				return "error";
			}

			// The body is decoded as UTF-8 and trimmed, so a trailing newline from the server does
			// not end up in the returned link.
			return new String(readStream(conn.getInputStream()), "UTF-8").trim();
		} catch (Exception e) {
			e.printStackTrace();
			return "error";
		} finally {
			// Runs on every path, including the early "error" returns.
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	/**
	 * Each text part is written as a delimiter line, a disposition header with the field name, a
	 * blank line, the value, and CRLF. Values are written without any escaping.
	 */
	private void writeTextPart(OutputStream out, String name, String value) throws Exception {
		write(out, "--" + BOUNDARY + LINE_END
				+ "Content-Disposition: form-data; name=\"" + name + "\"" + LINE_END
				+ LINE_END
				+ value + LINE_END);
	}

	private void write(OutputStream out, String text) throws Exception {
		out.write(text.getBytes("UTF-8"));
	}

	/**
	 * Reads to the end of the stream in 8 KB chunks and closes the stream even on failure; the
	 * returned array holds the whole content.
	 */
	private byte[] readStream(InputStream in) throws Exception {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		try {
			int count;
			while ((count = in.read(buffer)) != -1) {
				bytes.write(buffer, 0, count);
			}
		} finally {
			in.close();
		}
		return bytes.toByteArray();
	}
}
