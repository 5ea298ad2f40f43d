package com.ralvodor.patch;

import android.content.Context;

import java.io.File;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

import dalvik.system.DexClassLoader;
import dalvik.system.DexFile;

/**
 * Loads a downloaded patch jar: every class in it named "X$Patch" replaces the methods of class X
 * through PatchManager (X's $blinject field); unloading takes those replacements back.
 */
class PatchLoader {

	private static final String PATCH_SUFFIX = "$Patch";

	static void load(Context context, String path) throws Throwable {
		DexClassLoader loader = loaderFor(context, path);
		for (String name : patchedClasses(context, path)) {
			PatchManager.applyPatch(name, loader.loadClass(name + PATCH_SUFFIX));
		}
	}

	static void unload(Context context, String path) throws Throwable {
		DexClassLoader loader = loaderFor(context, path);
		for (String name : patchedClasses(context, path)) {
			PatchManager.removePatch(name, loader.loadClass(name + PATCH_SUFFIX));
		}
	}

	private static DexClassLoader loaderFor(Context context, String path) {
		return new DexClassLoader(path, optimizedDir(context).getAbsolutePath(), null, context.getClassLoader());
	}

	private static File optimizedDir(Context context) {
		File dir = context.getDir("patch_opt", Context.MODE_PRIVATE);
		dir.mkdirs();
		return dir;
	}

	/** The names of the classes the patch replaces (X for each X$Patch in the jar). */
	@SuppressWarnings("deprecation")
	private static List<String> patchedClasses(Context context, String path) throws Throwable {
		List<String> names = new ArrayList<>();
		File out = new File(optimizedDir(context), new File(path).getName() + ".dex");
		DexFile dex = DexFile.loadDex(path, out.getAbsolutePath(), 0);
		try {
			Enumeration<String> entries = dex.entries();
			while (entries.hasMoreElements()) {
				String entry = entries.nextElement();
				if (entry.endsWith(PATCH_SUFFIX)) {
					names.add(entry.substring(0, entry.length() - PATCH_SUFFIX.length()));
				}
			}
		} finally {
			dex.close();
		}
		return names;
	}
}
