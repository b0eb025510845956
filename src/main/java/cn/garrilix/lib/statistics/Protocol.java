/*
 * Constants shared by the statistics code: numeric app IDs, the channel id, per-app event codes,
 * and the key names used in each stored record. LogStoreUtils.storeData uses
 * APP_ID_MOPAI_SDK_ANDROID, channelId and the CAMERA_SDK_KEY names, and Config appends channelId
 * to every request URL it builds.
 */
package cn.garrilix.lib.statistics;

public final class Protocol {
	public static final int APP_ID_MOPAI_ANDROID = 577477;
	public static final int APP_ID_MOTU_ANDROID = 258979;
	public static final int APP_ID_MOPAI_SDK_ANDROID = 1536255;
	public static final int APP_ID_XIANGCE_ANDROID = 322480;
	public static final String channelId = "yycaishe";
	
	// 统计魔图部分
	public static class MOTU {
		public static final int START = 1;	// 主页显示
		public static final int BEATIFY = 2;	// 自动美化
		public static final int COMPARE = 3;	// 查看原片
		public static final int SAVE_AND_SHARE = 4;	// 保存和分享
		public static final int SPECIAL = 5;	// 特效
	}
	
	// 统计魔拍部分
	public static class MOPAI {
		public static final int START = 1;	// 主页显示
		public static final int TAKE_A_PHONO = 2;	// 魔拍拍照
		public static final int FILTER = 3;	// 滤镜
		public static final int SAVE_AND_SHARE = 4;	// 保存和分享
	}
	
	// 统计相册部分
  	public static class XIANGCE {
  		public static final int START = 1; // 开启
  		public static final int UPLOAD = 2; // 上传
  		public static final int HOME = 3; //主页
  	}

	// 统计基础部分
	public static class CAMERA_SDK_KEY {
		public static final String S_C_TIME = "scT";	// 创建时间
		public static final String S_SID = "sId";	// 日志ID
		public static final String S_APP_ID = "sAId";	// 应用ID
		public static final String S_MAC = "sMac";	// mac号
		public static final String S_VERSION_NAME = "sVName";	// 软件版本号
		public static final String S_CHANNEL_ID = "sChId";	// 渠道号
		public static final String S_LABEL = "sLabel";	// 标签
		public static final String S_OS_VER = "sOsVer";	// 操作系统
		/**
		 * Key for the value from Config.getIMEI.
		 */
		public static final String S_IMEI = "sImei";
		/**
		 * Key for the value from Config.getIpAddress, which is read from StatisticsPreference.
		 */
		public static final String S_IP = "sIp";
	}
}
