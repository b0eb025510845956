/*
 * Shared string keys for report payload fields and session data, together with event IDs, network
 * type values, data-type codes, a version string and the upload endpoint. Every field of an
 * interface is implicitly public static final, so these are compile-time constants that callers
 * inline. Their values make up the wire format the server reads.
 */
package com.yy.sdk.report.utils;

public interface ConstDefine {

	/** 产品id */
	public static final String PRODUCT = "pro";
	/** 操作系统 */
	public static final String OS = "os";
	/** 客户端版本 */
	public static final String SDK_VER = "sdk_ver";
	/** 应用版本 */
	public static final String SELF_VERSION = "2.0.4";
	/** 事件ID */
	public static final String EVENTID_ERROR = "error/crash";// content/"errorCode"
	/**
	 * Event ID that HeartBeatProducer passes to ReportHandler.buildEvent for each beat.
	 */
	public static final String EVENTID_HEARTBEAT = "heartbeat";
	/**
	 * Key names used inside an error event's content, matching the note on EVENTID_ERROR.
	 */
	public static final String ERROER_CODE = "errorCode";
	public static final String ERROER_CONTENT = "content";

	/** 应用渠道 */
	public static final String CHANNEL = "cha";
	/**
	 * Key for the network type; its value is either NET_MOBILE or NET_WIFI.
	 */
	public static final String NET_TYPE = "net_type";
	public static final String NET_MOBILE = "mobile";
	public static final String NET_WIFI = "wifi";

	/** 国家 或 地区 */
	public static final String COUNTRY = "country";
	/** YY 用户UID */
	public static final String YYUID = "yyuid";
	/** Analyse ID */
	public static final String ATI = "ati";

	/** 用户机器唯一标识 */
	public static final String MACHINE = "machine";
	/** 屏幕分辨率 */
	public static final String RESOLUTION = "sre";

	public static final String MID = "mid";

	public static final String REPORT_STRATEGY = "strategy";

	/** session_id */
	public static final String SESSIONID = "session_id";
	/** session type */
	public static final String SESSION_TYPE = "session_type";

	/** event地址 */
	public static final String EVENT_DATA = "/event";
	/** session_data地址 */
	public static final String SESSION_DATA = "/session_data";

	/** 子事件ID也即错误码 */
	public static final String EID_DESC = "eid_desc";

	public static final String RSO = "rso";
	public static final String RSO_DESC = "rso_desc";

	/** heart beat duration日志 */
	public static final String DUR = "dur";
	/**
	 * Line separator used when joining text.
	 */
	public static final String LF = "\n";

	/** 事件ID 的 字符串类型 */
	public static final String EVENTID = "eid";
	/** 事件ID的触发次数 */
	public static final String EVENT_BUM = "num";

	/** 事件content内容 */
	public static final String EVENT_CONTENT_ID = "contentId";
	/**
	 * Same value as ERROER_CONTENT, so either constant gives the same key.
	 */
	public static final String CONTENT = "content";
	
	/** 数据类型 */
	public static final String DATA_TYPE = "dty";
	/**
	 * String values for the DATA_TYPE key; the int constants below use 1 for pas and 2 for gas.
	 */
	public static final String DATA_TYPE_GAS = "gas";
	public static final String DATA_TYPE_PAS = "pas";
	
	public static final int TYPE_PAS = 1;
	public static final int TYPE_GAS = 2;
	
	public static final String GAM = "gam";
	public static final String GSE = "gse";
	public static final String IVE = "ive";
	
	public static final String ACTION = "act";

	public static final String URL = "http://stats.example/data.do?__yafm=pbgzip";
}
