// Stand-in for Paper's Book (io.paperdb): one file per key, the value's object graph written with Kryo.
package io.paperdb;

import com.esotericsoftware.kryo.Kryo;
import com.esotericsoftware.kryo.io.Input;
import com.esotericsoftware.kryo.io.Output;
import com.esotericsoftware.kryo.util.DefaultInstantiatorStrategy;

import org.objenesis.strategy.StdInstantiatorStrategy;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;

public class Book {

	private final File mDir;
	private final Kryo mKryo = new Kryo();

	Book(File dir) {
		mDir = dir;
		mKryo.setRegistrationRequired(false);
		// Classes without a no-arg constructor are made through objenesis.
		mKryo.setInstantiatorStrategy(new DefaultInstantiatorStrategy(new StdInstantiatorStrategy()));
	}

	public synchronized <T> Book write(String key, T value) {
		mDir.mkdirs();
		try (Output output = new Output(new FileOutputStream(file(key)))) {
			mKryo.writeClassAndObject(output, value);
		} catch (FileNotFoundException e) {
			throw new RuntimeException(e);
		}
		return this;
	}

	/**
	 * Null when the key was never written or was deleted.
	 */
	@SuppressWarnings("unchecked")
	public synchronized <T> T read(String key) {
		final File file = file(key);
		if (!file.exists()) {
			return null;
		}
		try (Input input = new Input(new FileInputStream(file))) {
			return (T) mKryo.readClassAndObject(input);
		} catch (FileNotFoundException e) {
			throw new RuntimeException(e);
		}
	}

	public synchronized void delete(String key) {
		file(key).delete();
	}

	private File file(String key) {
		return new File(mDir, key + ".pt");
	}
}
