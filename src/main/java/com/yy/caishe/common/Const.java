/*
 * Holds app-wide static values: the id of the chat now open and a topic color table of ten rows
 * with seven hex color strings each.
 */
package com.yy.caishe.common;

/**
 * Every palette row ends with the same string it starts with, so the deepest vote shade equals the
 * topic's main color.
 */
public class Const {

	/** 当前打开的聊天对象的 userId，没有时为 ""，不能为 null */
	public static String mCurrentChatUserId = "";

	/**
	 * 话题配色：第0列是话题的主色（按 bgColor 0到9 取），第1到6列是投票条由浅到深的色阶。
	 */
	public static final String[][] colorPalette = {
			{ "#F35B5B", "#FAC2C2", "#F9ADAD", "#F89898", "#F68484", "#F47070", "#F35B5B" },
			{ "#FF8A3D", "#FFD3B6", "#FFC49E", "#FFB686", "#FFA76E", "#FF9955", "#FF8A3D" },
			{ "#F5B700", "#FBE49F", "#FADB80", "#F9D260", "#F8C940", "#F6C020", "#F5B700" },
			{ "#8CC63F", "#D4EAB7", "#C6E29F", "#B7DB87", "#A9D46F", "#9ACD57", "#8CC63F" },
			{ "#2BB673", "#B0E4CA", "#95DAB9", "#7AD1A8", "#60C896", "#46BF84", "#2BB673" },
			{ "#1FB5C9", "#ABE3EB", "#8FDAE4", "#73D1DD", "#57C8D6", "#3BBED0", "#1FB5C9" },
			{ "#3D8BE8", "#B6D4F6", "#9EC5F4", "#86B6F1", "#6EA8EE", "#559AEB", "#3D8BE8" },
			{ "#6C63D9", "#C8C4F1", "#B6B1EC", "#A39EE7", "#918AE2", "#7E76DE", "#6C63D9" },
			{ "#B55FD6", "#E3C3F0", "#DAAFEA", "#D19BE5", "#C887E0", "#BE73DB", "#B55FD6" },
			{ "#E9578F", "#F7C0D5", "#F4ABC7", "#F196B9", "#EE81AB", "#EC6C9D", "#E9578F" } };
}
