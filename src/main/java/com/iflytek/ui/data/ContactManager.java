/*
 * Holds the application's contact list in a lazily created single instance so screens can share
 * it, replace it wholesale, or swap one entry by id. updateContact edits the stored list itself,
 * so holders of the list returned by getContacts see the change.
 */
package com.iflytek.ui.data;

import com.iflytek.common.utils.StringUtils;
import com.iflytek.utility.ContactInfo;
import com.iflytek.utility.SingleNumContactInfo;

import java.util.List;

public class ContactManager {
	private static ContactManager instance;
	List<ContactInfo> contacts;
	List<SingleNumContactInfo> singleNumContacts;
	
	public static final ContactManager getInstance(){
		if(instance == null){
			instance = new ContactManager();
		}
		return instance;
	}
	
	
	public void setContacts(List<ContactInfo> contacts){
		this.contacts = contacts;
	}
	public void setContactsWithSingleNum(List<ContactInfo> contacts,List<SingleNumContactInfo> singleNumContacts){
		this.contacts = contacts;
		this.singleNumContacts = singleNumContacts;
	}
	/**
	 * Replaces the first stored contact whose id equals the given one, keeping its position. It
	 * does nothing when the store is empty, the id is blank, or no id matches. A null contact
	 * throws on getId.
	 */
	public void updateContact(ContactInfo contact) {
		String id = contact.getId();
		if(!isEmpty() && !StringUtils.isBlank(id)){
			for(ContactInfo c : contacts){
				if(id.equals(c.getId())){
					int index = contacts.indexOf(c);
					contacts.remove(c);
					contacts.add(index, contact);
					// Leaving the loop right after the list is modified avoids the
					// ConcurrentModificationException the for-each iterator would throw on its
					// next step.
					break;
				}
			}
		}
	}
	
	public boolean isEmpty(){
		return contacts == null || contacts.isEmpty();
	}

	public void clear() {
		if(contacts != null){
			contacts.clear();
		}
	}

	public List<ContactInfo> getContacts() {
		return contacts;
	}
}
