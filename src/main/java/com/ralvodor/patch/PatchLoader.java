package com.ralvodor.patch;

import android.content.Context;

import java.io.File;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

import dalvik.system.DexClassLoader;

/**
 * Installs or removes the patch classes of a downloaded patch jar: each "X$Patch" class in the jar
 * becomes the injected implementation of class X (see PatchManager.applyPatch).
 */
class PatchLoader {

	private static final String PATCH_SUFFIX = "$Patch";

	static void load(Context context, String path) throws Throwable {
		ClassLoader loader = loaderFor(context, path);
		for (String className : patchedClasses(path)) {
			PatchManager.applyPatch(className, loader.loadClass(className + PATCH_SUFFIX));
		}
	}

	static void unload(Context context, String path) throws Throwable {
		ClassLoader loader = loaderFor(context, path);
		for (String className : patchedClasses(path)) {
			PatchManager.removePatch(className, loader.loadClass(className + PATCH_SUFFIX));
		}
	}

	private static ClassLoader loaderFor(Context context, String path) {
		File optimized = context.getDir("patch_dex", Context.MODE_PRIVATE);
		return new DexClassLoader(path, optimized.getAbsolutePath(), null, context.getClassLoader());
	}

	/** The classes the jar patches, read from its "X$Patch.class" entries. */
	private static List<String> patchedClasses(String path) throws Throwable {
		List<String> names = new ArrayList<String>();
		JarFile jar = new JarFile(path);
		try {
			Enumeration<JarEntry> entries = jar.entries();
			while (entries.hasMoreElements()) {
				String name = entries.nextElement().getName();
				String suffix = PATCH_SUFFIX + ".class";
				if (name.endsWith(suffix)) {
					names.add(name.substring(0, name.length() - suffix.length()).replace('/', '.'));
				}
			}
		} finally {
			jar.close();
		}
		return names;
	}
}
