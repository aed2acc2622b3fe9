/*
 * Reads and writes one Java-serialized object per file. Both methods swallow failures: loadObject
 * returns null on any error, such as a missing file or an unknown class, and saveObject prints the
 * stack trace and returns.
 */
package com.talrino.mrfixclient.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public final class ObjectFileUtils {
	public static Object loadObject(String filePath) {
		Object object = null;
		try {
			object = readObjectFromFile(filePath);
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		
		return object;
	}

	public static void saveObject(Object object, String filePath) {
		try {
			// FileOutputStream replaces any existing content at this path.
			File file = new File(filePath);
			
			FileOutputStream outputStream = new FileOutputStream(file);
			ObjectOutputStream oos = new ObjectOutputStream(outputStream);
			oos.writeObject(object);
			try {
				// Flushing pushes the serialized bytes into the file stream before the streams are
				// closed.
				oos.flush();
			} catch (Exception e) {}
			try {
				outputStream.close();
			} catch (Exception e) {}
			try {
				oos.close();
			} catch (Exception e2) {}
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private static Object readObjectFromFile(String fileName)
			throws IOException, ClassNotFoundException {
		File file = new File(fileName);
		FileInputStream inputStream = new FileInputStream(file);
		ObjectInputStream ois = new ObjectInputStream(inputStream);
		// Only the first object in the file is read, and the caller must cast the result.
		Object object = ois.readObject();
		try {
			inputStream.close();
		} catch (Exception e1) {
		}
		try {
			ois.close();
		} catch (Exception e) {
		}
		return object;
	}
}
