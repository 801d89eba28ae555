package com.iflytek.utility;

import java.io.Serializable;
import java.util.List;

/**
 * Carries a contact list in an Intent extra (SetSpecialRingActivity's "contacts").
 */
public class ContactListHelper implements Serializable {
	private static final long serialVersionUID = 1L;

	public List<ContactInfo> mList;

	public ContactListHelper(List<ContactInfo> list) {
		mList = list;
	}
}
