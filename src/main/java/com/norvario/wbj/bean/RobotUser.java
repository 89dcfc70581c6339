/*
 * An EaseUser whose username is lowercased at construction, so a null username throws
 * NullPointerException.
 */
package com.norvario.wbj.bean;

import com.hyphenate.easeui.domain.EaseUser;

public class RobotUser extends EaseUser {
	public RobotUser(String username) {
		super(username.toLowerCase());
	}
}
