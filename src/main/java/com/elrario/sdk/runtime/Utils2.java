package com.elrario.sdk.runtime;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.StringTokenizer;

import sdk.lorbenor.lib.UtilsAudio;

public class Utils2 {

	/**
	 * The same check as the SDK's UtilsAudio.checkAccessCoarseLocationPermission.
	 */
	public static boolean hasCoarseLocation(Context context) {
		return UtilsAudio.checkAccessCoarseLocationPermission(context);
	}

	/**
	 * Numbers arrive as strings in the responses; a missing or malformed one reads as 0.
	 */
	public static int parseIntOrDefault(String value) {
		try {
			return Integer.parseInt(value.trim());
		} catch (Exception e) {
			return 0;
		}
	}

	public static long parseLongOrDefault(String value) {
		try {
			return Long.parseLong(value.trim());
		} catch (Exception e) {
			return 0L;
		}
	}

	/**
	 * Reads the stream to its end as UTF-8 text. The caller closes the stream.
	 */
	public static String readStream(InputStream inputStream) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int read;
		while ((read = inputStream.read(buffer)) != -1) {
			out.write(buffer, 0, read);
		}
		return out.toString("UTF-8");
	}

	/**
	 * Splits on any of the delimiter characters, leaving out empty tokens.
	 */
	public static String[] splitTokens(String text, String delimiters) {
		StringTokenizer tokenizer = new StringTokenizer(text, delimiters);
		String[] tokens = new String[tokenizer.countTokens()];
		for (int i = 0; i < tokens.length; i++) {
			tokens[i] = tokenizer.nextToken();
		}
		return tokens;
	}
}
