package ly.warp.sdk.utils;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * Writes a Serializable object to a file under the app's files dir and reads it back.
 */
public class ObjectSerializer {

	private final File mDirectory;

	public ObjectSerializer(Context context) {
		mDirectory = context.getFilesDir();
	}

	public void serialize(Object object, String fileName) {
		try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(new File(mDirectory, fileName)))) {
			out.writeObject(object);
		} catch (IOException e) {
			WarpUtils.warn("[WARP Trace] Failed serializing " + fileName, e);
		}
	}

	/**
	 * The object, or null when the file is absent or unreadable.
	 */
	public Object deserialize(String fileName) {
		File file = new File(mDirectory, fileName);
		if (!file.exists()) {
			return null;
		}
		try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(file))) {
			return in.readObject();
		} catch (IOException | ClassNotFoundException e) {
			WarpUtils.warn("[WARP Trace] Failed deserializing " + fileName, e);
			return null;
		}
	}
}
