// Stand-in for the APICloud engine's core utilities: writes text files and names the engine's version.
package com.uzmap.pkg.uzcore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;

public class UZCoreUtil {

	public static boolean writeString(String path, String text, boolean append) {
		File file = new File(path);
		file.getParentFile().mkdirs();
		try (Writer writer = new OutputStreamWriter(new FileOutputStream(file, append), StandardCharsets.UTF_8)) {
			writer.write(text);
			return true;
		} catch (IOException e) {
			return false;
		}
	}

	public static String getUzVersion() {
		return "1.3.0";
	}
}
