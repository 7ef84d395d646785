package org.zkoss.zktc.core.util;

import java.io.IOException;
import java.io.Reader;

public class Files {
	/**
	 * Reads the reader to its end; the reader is left open for its owner to close.
	 */
	public static StringBuilder readAll(Reader reader) throws IOException {
		StringBuilder sb = new StringBuilder();
		char[] buf = new char[4096];
		int n;
		while ((n = reader.read(buf)) != -1) {
			sb.append(buf, 0, n);
		}
		return sb;
	}
}
