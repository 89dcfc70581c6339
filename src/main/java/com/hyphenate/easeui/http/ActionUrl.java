/*
 * Server base address and the full endpoint URL built from it by concatenation.
 */
package com.hyphenate.easeui.http;

public class ActionUrl {
		public static final String BASE_URL = "http://test.api-server.example/";
		public static String USERINFO = BASE_URL+"user/getUserMessage.action";//个人信息

}
