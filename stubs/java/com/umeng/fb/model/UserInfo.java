// Stand-in for the Umeng feedback SDK's user info (com.umeng.fb.model.UserInfo): the contact map.
package com.umeng.fb.model;

import java.util.Map;

public class UserInfo {
	private Map<String, String> mContact;

	public Map<String, String> getContact() {
		return mContact;
	}

	public void setContact(Map<String, String> contact) {
		mContact = contact;
	}
}
