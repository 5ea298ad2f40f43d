package com.ralvodor.util;

import android.icu.text.Transliterator;

/** Chinese characters to pinyin in plain letters (other characters stay), for sorting and search. */
public class PinyinUtils {

	private static Transliterator transliterator;

	public static synchronized String toPinyin(String text) {
		if (text == null) {
			return "";
		}
		if (transliterator == null) {
			transliterator = Transliterator.getInstance("Han-Latin; Latin-ASCII");
		}
		return transliterator.transliterate(text).replace(" ", "");
	}
}
