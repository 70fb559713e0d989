/*
 * Holds a cookie store and a session id in static fields shared by the whole process.
 */
package com.selrovex.frame.request;

import java.net.CookieStore;

public class MyCookieStore
{
		/**
		 * 存储常量
		 */
		public static CookieStore cookieStore;

		public static String jsessionid;
}
