package com.yy.caishe.utils;

public class StringUtil {

	public static boolean isNullOrEmpty(String str) {
		return str == null || str.length() == 0;
	}

	// null 转为 ""
	public static String stringNUll2Empty(String str) {
		return str == null ? "" : str;
	}
}
