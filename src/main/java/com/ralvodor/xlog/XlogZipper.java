package com.ralvodor.xlog;

import com.ralvodor.util.FileUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/** Packs a log file or a folder of log files into one zip file. */
public class XlogZipper {

	public static void zip(String sourcePath, String zipPath) throws IOException {
		File source = new File(sourcePath);
		ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zipPath));
		try {
			add(out, source, source.getName());
		} finally {
			out.close();
		}
	}

	private static void add(ZipOutputStream out, File file, String name) throws IOException {
		if (file.isDirectory()) {
			File[] children = file.listFiles();
			if (children == null) {
				return;
			}
			for (File child : children) {
				add(out, child, name + "/" + child.getName());
			}
			return;
		}
		out.putNextEntry(new ZipEntry(name));
		InputStream in = new FileInputStream(file);
		try {
			FileUtil.copyStream(in, out);
		} finally {
			in.close();
		}
		out.closeEntry();
	}
}
