/*
 * Writes a multipart/form-data request body for HttpReader: writeBytes sets the content type and
 * opens the connection's output stream, then writeMultipart sends each upload file, then each text
 * field, then the closing boundary. The two maps are set beforehand through setUploadFiles and
 * setPostData and are only read while writing. Any IOException, including one for a missing upload
 * file, reaches the caller as a RemoteException.
 */
package com.daltaro.net;

import com.evlalio.net.HttpReader;
import com.evlalio.net.RemoteException;
import com.evlalio.util.IO;
import com.evlalio.util.Utils;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.Map;

/**
 * Class to handle multipart POST.
 */
class MultipartSerializer extends HttpReader {

	/**
	 * BOUNDARY appears both in the Content-Type header and between parts, so the two uses must
	 * stay identical.
	 */
	private static final String TWO_HYPHENS = "--", ENCODING = "UTF-8", BOUNDARY =
	   "514y481u1830l", LINE_END = "\r\n";

	// field name to path of the file to upload
	private Map<String, String> mUploadFiles;
	/**
	 * Maps each form field name to its text value; a null map sends no text fields.
	 */
	private Map<String, String> mPostData;

	public MultipartSerializer() { }

	@Override
	protected void writeBytes(HttpURLConnection connection) throws RemoteException {
		connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + BOUNDARY);
		// Output must be enabled before getOutputStream is called, or the connection will not
		// accept a request body.
		connection.setDoOutput(true);
		DataOutputStream writer = null;
		try {
			writer = new DataOutputStream(connection.getOutputStream());
			writeMultipart(writer);
		} catch (IOException e) {
			throw new RemoteException(e);
		} finally {
			IO.close(writer);
		}
	}

	private void writeMultipart(DataOutputStream writer) throws IOException {
		// Send uploaded files
		if (mUploadFiles != null) {
			for(Map.Entry<String, String> entry : mUploadFiles.entrySet()) {
				String fileName = entry.getValue();
				FileInputStream imageIn = null;
				// Entries with a null or empty path are skipped, so no part is written for them.
				if (fileName != null && (fileName.length() > 0)) {
					File file = new File(fileName);
					if (!file.exists()) {
						throw new IOException("Cannot find file: " + fileName);
					}
					try {
						imageIn = new FileInputStream(file);
						writeMultipartBoundary(writer, entry.getKey(), file.getName());

						// create a buffer of maximum size
						int bytesAvailable = imageIn.available();
						int maxBufferSize = 32 * 1024;
						// Chunks are capped at 32 KiB; with 100000 bytes available, for example,
						// the first read asks for 32768 bytes.
						int bufferSize = Math.min(bytesAvailable, maxBufferSize);
						byte[] buffer = new byte[bufferSize];

						// read file and write it into form...
						int bytesRead = imageIn.read(buffer, 0, bufferSize);
						while (bytesRead > 0) {
							// Writes bytesRead bytes, so only the data from this read is sent.
							writer.write(buffer, 0, bytesRead);
							bytesAvailable = imageIn.available();
							bufferSize = Math.min(bytesAvailable, maxBufferSize);
							bytesRead = imageIn.read(buffer, 0, bufferSize);
						}

						writer.writeBytes(LINE_END);
					} finally {
						IO.close(imageIn);
					}
				}
			}
		}

		// Send any post data
		writePostData(writer);

		// Write closing boundary
		writer.writeBytes(TWO_HYPHENS + BOUNDARY + TWO_HYPHENS + LINE_END);
		writer.flush();
		IO.close(writer);
	}

	private void writeMultipartBoundary(DataOutputStream writer, String field, String fileName)
	   throws IOException {
		// Write the boundary
		writer.writeBytes(TWO_HYPHENS + BOUNDARY + LINE_END);
		// Write headers
		writer.writeBytes("Content-Disposition: form-data; name=\"");
		// Names go through getBytes in UTF-8 because writeBytes keeps only the low byte of each
		// char and would garble non-ASCII text.
		writer.write(field.getBytes(ENCODING));
		writer.writeBytes("\"; filename=\"");
		writer.write(fileName.getBytes(ENCODING));
		writer.writeBytes("\"" + LINE_END);
		writer.writeBytes("Content-Type: application/octet-stream" + LINE_END);
		writer.writeBytes("Content-Transfer-Encoding: binary" + LINE_END);
		writer.writeBytes(LINE_END);
	}

	private void writePostData(DataOutputStream writer) throws IOException {
		if (mPostData == null) {
			return;
		}
		// Each field becomes its own part with a text/plain header; a null or empty value still
		// sends the part, with an empty body.
		for (String key : mPostData.keySet()) {
			writer.writeBytes(TWO_HYPHENS + BOUNDARY + LINE_END);
			// Write headers
			writer.writeBytes("Content-Disposition: form-data; name=\"");
			writer.write(key.getBytes(ENCODING));
			writer.writeBytes("\"" + LINE_END);
			writer.writeBytes("Content-Type: text/" + "plain" + LINE_END);
			writer.writeBytes(LINE_END);

			// Add the data itself
			String pageText = mPostData.get(key);
			if (!Utils.isEmpty(pageText)) {
				writer.write(pageText.getBytes(ENCODING));
			}
			writer.writeBytes(LINE_END);
		}
	}

	public void setPostData(Map<String, String> postData) {
		mPostData = postData;
	}

	public void setUploadFiles(Map<String, String> files) {
		mUploadFiles = files;
	}
}
