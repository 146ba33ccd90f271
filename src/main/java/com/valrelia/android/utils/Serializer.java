/*
 * Turns any Serializable object into one line of Base64 text and back, so it can be kept as a
 * CacheStore string. Failures are logged and yield null rather than throwing.
 */
package com.valrelia.android.utils;

import android.text.TextUtils;
import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * Java serialization to and from Base64 text, so that objects fit in CacheStore.
 */
public class Serializer {
	public static String serialize(Object object) {
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			ObjectOutputStream out = new ObjectOutputStream(bytes);
			out.writeObject(object);
			// Closing flushes the object stream into the byte buffer before the buffer is read.
			out.close();
			return Base64.encodeToString(bytes.toByteArray(), Base64.NO_WRAP);
		} catch (IOException e) {
			LogUtils.printExceptionStackTrace(e);
			return null;
		}
	}

	/** Null for empty or unreadable text. */
	public static Object deserialize(String text) {
		if (TextUtils.isEmpty(text)) {
			return null;
		}
		try {
			// Base64.decode throws IllegalArgumentException on text it cannot decode, and the
			// catch turns that into null, as it does for a stream or class error.
			ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(Base64.decode(text, Base64.NO_WRAP)));
			try {
				return in.readObject();
			} finally {
				in.close();
			}
		} catch (IOException | ClassNotFoundException | IllegalArgumentException e) {
			LogUtils.printExceptionStackTrace(e);
			return null;
		}
	}
}
