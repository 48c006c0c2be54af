/*
 * Holds a user's profile behind getters only. The class has no setters or constructor, so any
 * field not filled elsewhere stays null, or 0 for gender.
 */
package com.alrilio.txboss.account.util.json.entity;

/**
 * A user's profile.
 */
public class UserBase {
	private String email;
	private String userRealName;
	private String dateOfBirth;
	private int gender;
	private String qqNumber;
	private String sinaWeibo;

	public String getEmail() {
		return email;
	}

	public String getUserRealName() {
		return userRealName;
	}

	public String getDateOfBirth() {
		return dateOfBirth;
	}

	public int getGender() {
		return gender;
	}

	public String getQqNumber() {
		return qqNumber;
	}

	public String getSinaWeibo() {
		return sinaWeibo;
	}
}
