package com.iflytek.utility;

import android.icu.text.Transliterator;

/**
 * Pinyin of Chinese names for sorting and searching contacts and audio files, through Android's
 * ICU transliterator ("Han-Latin", tone marks removed). Other characters are kept as they are.
 */
public class PinyinHelper {

	/**
	 * Implemented by items that are sorted and searched by the pinyin of their name.
	 */
	public interface PinyinSortable {
		void setFullPinYin(String fullPinYin);

		void setAllWordsPrefix(String firstWord);

		void setPrefix(String prefix);
	}

	private static Transliterator transliterator;

	/**
	 * Pinyin of each Chinese character, joined with no separator; null gives "".
	 */
	public static String toPinyin(String text) {
		return toPinyin(text, "");
	}

	/**
	 * Syllables of Chinese characters are separated by separator, for example "铃声a" gives
	 * "ling sheng a" with " ". Other characters are copied unchanged and not separated.
	 */
	public static String toPinyin(String text, String separator) {
		if (text == null) {
			return "";
		}
		StringBuilder sb = new StringBuilder();
		boolean lastWasHan = false;
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			if (isHan(c)) {
				if (sb.length() > 0 && separator != null) {
					sb.append(separator);
				}
				sb.append(syllable(c));
				lastWasHan = true;
			} else {
				if (lastWasHan && separator != null) {
					sb.append(separator);
				}
				sb.append(c);
				lastWasHan = false;
			}
		}
		return sb.toString();
	}

	/**
	 * Full pinyin, the initials of every word, and the first letter, for example "张三" gives
	 * "zhangsan", "zs" and "z".
	 */
	public static void fillPinyin(String name, PinyinSortable item) {
		if (item == null) {
			return;
		}
		String full = toPinyin(name, "");
		String words = toPinyin(name, " ");
		StringBuilder initials = new StringBuilder();
		for (String word : words.split(" ")) {
			if (word.length() > 0) {
				initials.append(word.charAt(0));
			}
		}
		item.setFullPinYin(full);
		item.setAllWordsPrefix(initials.toString());
		item.setPrefix(full.length() > 0 ? full.substring(0, 1) : "");
	}

	public static boolean isLetter(char c) {
		return (c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z');
	}

	public static boolean isDigit(char c) {
		return c >= '0' && c <= '9';
	}

	private static boolean isHan(char c) {
		return Character.UnicodeScript.of(c) == Character.UnicodeScript.HAN;
	}

	private static synchronized String syllable(char c) {
		if (transliterator == null) {
			transliterator = Transliterator.getInstance("Han-Latin; Latin-ASCII");
		}
		return transliterator.transliterate(String.valueOf(c)).trim();
	}
}
