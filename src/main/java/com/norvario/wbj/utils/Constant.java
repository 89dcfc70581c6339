/*
 * Chat-related string constants; extending EaseConstant makes its constants reachable through this
 * class too.
 */
package com.norvario.wbj.utils;

import com.hyphenate.easeui.EaseConstant;

/**
 * 常量 
 */
public class Constant extends EaseConstant{
	
	/**
	 * These values are compile-time constant Strings, so they are copied into callers, and
	 * changing one means rebuilding those callers.
	 */
	public static final String NEW_FRIENDS_USERNAME = "item_new_friends";
	public static final String GROUP_USERNAME = "item_groups";
	//聊天机器人
	public static final String CHAT_ROBOT = "item_robots";
	//聊天房间
	public static final String CHAT_ROOM = "item_chatroom";

	//账号在别处登录
	public static final String ACCOUNT_CONFLICT = "conflict";
	//账号被移除
	public static final String ACCOUNT_REMOVED = "account_removed";
	
	public static final String ACTION_GROUP_CHANAGED = "action_group_changed";
	public static final String ACTION_CONTACT_CHANAGED = "action_contact_changed";
	public static final String MESSAGE_ATTR_ROBOT_MSGTYPE = "msgtype";

}
