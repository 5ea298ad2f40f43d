package com.ralvodor.xlog.target.file.header;

import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

/** Called when a new log file is started; write() puts text at its top. */
public class FileHeaderWriter {

	private File file;

	public void onFileCreated(File file) {
		this.file = file;
	}

	public void write(String text) {
		if (file == null) {
			return;
		}
		FileWriter writer = null;
		try {
			writer = new FileWriter(file, true);
			writer.write(text);
		} catch (IOException e) {
			Log.w("FileHeaderWriter", "can't write the header of " + file, e);
		} finally {
			if (writer != null) {
				try {
					writer.close();
				} catch (IOException ignored) {
				}
			}
		}
	}
}
