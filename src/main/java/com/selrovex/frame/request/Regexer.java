package com.selrovex.frame.request;

import java.util.ArrayDeque;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 正则表达式工具类
 *
 */
public class Regexer {

	/**
	 * 是否匹配正则表达式
	 * 
	 * @param source
	 * @param regex
	 * @return
	 */
	public static boolean isRegex(String source, String regex) {
		try {
			if (source == null || regex == null) {
				return false;
			}
			return source.matches(regex);
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * 替换掉正则表达式的匹配项 返回新字符串
	 * 
	 * @param original
	 * @param regex
	 * @return
	 */
	public static String replace(String original, String regex) {

		if (original == null || regex == null) {
			return null;
		}
		String result = original;

		try {
			Pattern p = Pattern.compile(regex, Pattern.CASE_INSENSITIVE);// 1
			Matcher m = p.matcher(original);// 2
			result = m.replaceAll("");// 3

		} catch (Exception e) {
			e.printStackTrace();
		}

		return result;
	}

	/**
	 * 判断 source 是否匹配 正则表达式 regex
	 * 
	 * @param source
	 * @param regex
	 *            正则表达式
	 * @return true 匹配成功, false 失败或参数不符
	 */
	public static boolean is_regex(String source, String regex) {
		boolean flag = false;

		if (source == null || regex == null) {
			return flag;
		}

		try {

			flag = source.matches(regex);

		} catch (Exception e) {
			e.printStackTrace();
		}

		return flag;
	}

	/**
	 * 获取正则表达式匹配的 数字组
	 * 
	 * @param original
	 *            原始字符串
	 * @param regex
	 *            正则表达式
	 * @param number
	 *            返回数字组的 第几个
	 * @return number &lt;1 或 没有 返回null，反之为相应的数字组
	 */
	public static String numberOfSingleGroups(String original, String regex,
			int number) {

		if (regex == null || original == null) {
			return null;
		}
		String result = null;

		String[] re_array = singleGroups(original, regex);

		if (re_array == null) {
			return null;
		}

		if (number < 1 || number > re_array.length) {
			return null;
		}

		result = re_array[number - 1];

		return result;
	}

	/**
	 * 获取正则表达式匹配的 数字组
	 * 
	 * @param original
	 *            原始字符串
	 * @param regex
	 *            正则表达式
	 * @return 成功并有匹配项为array，反之为null
	 */
	public static String[] singleGroups(String original, String regex) {

		if (original == null || regex == null) {
			return null;
		}
		String[] array_s = null;

		try {

			Pattern p = Pattern.compile(regex, Pattern.CASE_INSENSITIVE);
			Matcher m = p.matcher(original);

			if (m.find()) {
				array_s = new String[m.groupCount()];

				for (int i = 1; i <= m.groupCount(); i++) {

					array_s[i - 1] = m.group(i);

				}

				return array_s;

			} else {
				return null;
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		return array_s;
	}

	/**
	 * 
	 * 获取匹配项的所有 正则表达式 数字组
	 * 
	 * @param original
	 *            原始字符串
	 * 
	 * @param regex
	 *            正则表达式
	 * @param number
	 *            数字组的 第几个
	 * 
	 *            返回的字符串数组
	 * 
	 */

	public static String[] regexAllNumberGroup(String original, String regex,
			int number) {
		if (original == null || regex == null) {
			return null;
		}

		String[] array_s = null;

		try {

			ArrayDeque<String> queue = new ArrayDeque<String>();

			Pattern p = Pattern.compile(regex, Pattern.CASE_INSENSITIVE);
			Matcher m = p.matcher(original);

			while (m.find()) {
				queue.add(new String(m.group(number)));

			}

			array_s = new String[queue.size()];

			int i = 0;

			while (queue.isEmpty() != true) {
				array_s[i] = queue.poll().toString();
				i++;

			}

			queue.clear();

		} catch (Exception e) {
			e.printStackTrace();
		}

		return array_s;
	}

}
