/*
 * Same set of build metadata constants as the other build-info class, differing only in the
 * artifactId value; readers inline these literals at compile time.
 */
package com.lorlator.mobile.util;

public final class YYMobileSDKBuildInfo {
	public static final String artifactId = "yymobilelib";
	public static final String buildCause = "MANUALTRIGGER";
	public static final String buildTime = "2014-12-23_23-01-37";
	public static final String groupId = "com.duowan.android.yymobilesdk";
	public static final String jobName = "yymobilesdk-android";
	public static final String projectInfo = "项目名称：yymobilesdk 负责人：张三";
	public static final String svnBuildTag = "jenkins-yymobilesdk-android-243";
	public static final String svnRevision = "739258";
	public static final String versionCode = "243";
	public static final String versionName = "1.2.45";
}
