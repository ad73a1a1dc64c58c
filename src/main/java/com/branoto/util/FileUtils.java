/*
 * Deletes a file or directory tree depth-first, because File.delete removes a directory only once
 * it is empty.
 */
package com.branoto.util;

import java.io.File;

public class FileUtils {

	/**
	 * 删除文件，目录连同其内容一起删除
	 */
	public static void deleteFile(File f) {
		File[] children = f.listFiles();
		if (children != null)
			for (File child : children)
				deleteFile(child);
		f.delete();
	}
}
