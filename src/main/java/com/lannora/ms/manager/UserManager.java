/*
 * A lazily created, process-wide holder for the current User. dump drops the instance, so the next
 * getInstance call starts with no user.
 */
package com.lannora.ms.manager;

import com.lannora.ms.entity.User;

/**
 * Holds the logged-in user for this process.
 */
public class UserManager {

	private static UserManager userManager = null;

	private User user;

	public static UserManager getInstance() {
		if (null == userManager) {
			userManager = new UserManager();
		}
		return userManager;
	}

	public static void dump() {
		userManager = null;
	}

	public User getUser() {
		return user;
	}

	public void setUser(User user) {
		this.user = user;
	}
}
