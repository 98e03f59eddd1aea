/*
 * Static helpers that turn objects into Base64 text through Java serialization and back, and that
 * write or read whole text files. Files are addressed either by name in app-private storage or by
 * a File path. Encoding serializes into a byte buffer, then Base64-encodes that buffer with flags
 * 0, which is Base64.DEFAULT, the same flag stringToObject decodes with. Failures are not thrown:
 * encoders and the decoder return null, writers return nothing, and readers return whatever text
 * was collected.
 */
package cn.talvizo.silkroad.cache;

import android.content.Context;
import android.util.Base64;
import android.util.Base64InputStream;
import android.util.Base64OutputStream;
import android.util.Log;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStreamWriter;
import java.io.Serializable;

import org.json.JSONObject;

public class SerializeObject {
	private static final String TAG = "SerializeObject";

	// Write the object to a Base64 string
	public static String objectToString(Serializable o) {
		try {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			ObjectOutputStream oos = new ObjectOutputStream(baos);
			oos.writeObject(o);

			// Get the bytes of the serialized object
			byte[] buf = baos.toByteArray();
			baos.close();

			// Get the Base64 string of the serialized object
			baos = new ByteArrayOutputStream();
			// The encoder emits the final partial group and its padding only on close, so b64 must
			// be closed before baos is read. DEFAULT output also breaks lines every 76 characters.
			Base64OutputStream b64 = new Base64OutputStream(baos, 0);
			b64.write(buf);
			b64.close();

			baos.close();
			return new String(baos.toByteArray());
		} catch (Exception e) {
			e.printStackTrace();
		} catch (OutOfMemoryError e) {

		}
		return null;
	}

	// Write the object to a Base64 string
	public static String objectToString(JSONObject o) {
		try {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			ObjectOutputStream oos = new ObjectOutputStream(baos);
			oos.writeObject(o.toString());

			// Get the bytes of the serialized object
			byte[] buf = baos.toByteArray();
			baos.close();

			// Get the Base64 string of the serialized object
			baos = new ByteArrayOutputStream();
			Base64OutputStream b64 = new Base64OutputStream(baos, 0);
			b64.write(buf);
			b64.close();

			baos.close();
			return new String(baos.toByteArray());
		} catch (Exception e) {
			e.printStackTrace();
		} catch (OutOfMemoryError e) {

		}
		return null;
	}

	// Read the object from Base64 string
	public static Object stringToObject(String encodedObject) {
		try {
			return new ObjectInputStream(new Base64InputStream(
					new ByteArrayInputStream(encodedObject.getBytes()),
					Base64.DEFAULT)).readObject();
		} catch (Exception e) {
			e.printStackTrace();
		} catch (OutOfMemoryError e) {

		}
		return null;
	}

	/**
	 * Mode 0 is MODE_PRIVATE, so the named file is created or truncated and replaced with data.
	 * The caller gets no sign of failure.
	 */
	public static void WriteSettings(Context context, String data, String filename) {
		FileOutputStream outStream = null;
		OutputStreamWriter outWriter = null;
		try {
			outStream = context.openFileOutput(filename, 0);
			outWriter = new OutputStreamWriter(outStream);
			outWriter.write(data);
			outWriter.flush();

		} catch (Exception e) {
			e.printStackTrace();
		} catch (OutOfMemoryError e) {

		} finally {
			// The writer is closed before the stream so its buffered characters reach the file.
			// The stream is closed too, in case the writer was never created.
			try {
				if (outWriter != null)
					outWriter.close();
				if (outStream != null)
					outStream.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * FileOutputStream truncates an existing file, so the write replaces its contents. Unlike the
	 * name-based overload, a failure also shows a short toast using context.
	 */
	public static void WriteSettings(Context context, String data, File file) {
		FileOutputStream outStream = null;
		OutputStreamWriter outWriter = null;
		try {
			if (!file.exists()) {
				file.createNewFile();
			}
			outStream = new FileOutputStream(file);
			outWriter = new OutputStreamWriter(outStream);
			outWriter.write(data);
			outWriter.flush();

		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(context, "Settings not saved", Toast.LENGTH_SHORT)
					.show();
		} catch (OutOfMemoryError e) {

		} finally {
			try {
				if (outWriter != null)
					outWriter.close();
				if (outStream != null)
					outStream.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * readLine strips line terminators and lines are appended with no separator, so a file holding
	 * "a\nb" comes back as "ab". A missing file or read error returns what was read so far, often
	 * "".
	 */
	public static String ReadSettings(Context context, File filename) {
		StringBuffer dataBuffer = new StringBuffer();
		try {
			FileInputStream fileInputStream = new FileInputStream(filename);
			if (fileInputStream != null) {
				InputStreamReader inputreader = new InputStreamReader(
						fileInputStream);
				BufferedReader buffreader = new BufferedReader(inputreader);
				String newLine;

				// Read the data from the stream, one line at a time.
				while ((newLine = buffreader.readLine()) != null) {
					dataBuffer.append(newLine);
				}
				fileInputStream.close();
			}
		} catch (FileNotFoundException e) {
			Log.e(TAG, "FileNotFoundException in ReadSettings filename = "
					+ filename);
		} catch (IOException e) {
			Log.e(TAG, "IO Error in ReadSettings filename = " + filename);
		} catch (Exception e) {
			Log.e(TAG, "Error in ReadSettings filename = " + filename);
		} catch (OutOfMemoryError e) {

		}
		return dataBuffer.toString();
	}

	public static String ReadSettings(Context context, String filename) {
		StringBuffer dataBuffer = new StringBuffer();
		try {
			// Used for reading files
			InputStream instream = context.openFileInput(filename);
			if (instream != null) {
				// prepare the file for reading
				InputStreamReader inputreader = new InputStreamReader(instream);
				BufferedReader buffreader = new BufferedReader(inputreader);
				String newLine;

				// Read the data from the stream, one line at a time.
				while ((newLine = buffreader.readLine()) != null) {
					dataBuffer.append(newLine);
				}

				instream.close();
			}
		} catch (FileNotFoundException e) {
			Log.e(TAG, "FileNot Found in ReadSettings filename = " + filename);

			try {
				// openFileOutput creates the missing private file empty, so later reads find it.
				// This call itself still returns "".
				context.openFileOutput(filename, 0);
			} catch (FileNotFoundException e1) {
				e1.printStackTrace();
			}
		} catch (IOException e) {
			Log.e(TAG, "IO Error in ReadSettings filename = " + filename);
		}
		return dataBuffer.toString();
	}
}
