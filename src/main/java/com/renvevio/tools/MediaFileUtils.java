/*
 * Builds and checks file paths in the app's private storage; the methods hand back path strings,
 * and only getDownloadPath creates anything, its folder.
 */
package com.renvevio.tools;

import android.content.Context;

import java.io.File;

/** Paths of the files the interview screens download: videos and the codec library. */
public class MediaFileUtils {

	public static boolean fileExists(String path) {
		// A null path counts as missing rather than throwing.
		return path != null && new File(path).exists();
	}

	/**
	 * The codec library's file, e.g. ("libavcodec", ".so"). It lives in its own private directory,
	 * not directly under getFilesDir(), which clearing the cache empties.
	 */
	public static String getLibPath(Context context, String name, String ext) {
		return new File(context.getDir("lib", Context.MODE_PRIVATE), name + ext).getPath();
	}

	/**
	 * A file in the private directory of the given type; an empty name gives a new file name from
	 * the time, so every download gets its own file.
	 */
	public static String getDownloadPath(Context context, String type, String name) {
		File dir = new File(context.getFilesDir(), type);
		// Made here so a caller can write to the path straight away; an existing folder is left as
		// it is.
		dir.mkdirs();
		if (name == null || name.length() == 0) {
			name = String.valueOf(System.currentTimeMillis());
		}
		return new File(dir, name).getPath();
	}

	public static void deleteFile(String path) {
		// A missing file is passed over without any report.
		new File(path).delete();
	}
}
