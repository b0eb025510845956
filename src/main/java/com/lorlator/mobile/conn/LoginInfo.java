/*
 * Plain holder of public login fields, defaulting to zero and a null cookie, filled in and read
 * directly by callers.
 */
package com.lorlator.mobile.conn;

/** *********************************************************************************
 * 
 * 这个类代表登录时所需要的Login参数。
 *
 * ********************************************************************************/
public class LoginInfo
{
	public int		uid = 0;
	public int		sid = 0;
	public int		subSid = 0;
	public byte[]	cookie = null;
	public int		timestamp = 0;
	public int 		cookieKeyVer = 0;
	public byte		netType = 0;
}
