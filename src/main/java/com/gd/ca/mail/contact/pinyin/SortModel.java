package com.gd.ca.mail.contact.pinyin;

import java.io.Serializable;

/**
 * One contact row of the list: its database id, name, email, the sort letter it is grouped under
 * and whether it is checked.
 */
public class SortModel implements Serializable {
	private static final long serialVersionUID = 1L;

	private int id;
	private String name;
	private String email;
	private String sortLetters;
	private boolean check;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getSortLetters() {
		return sortLetters;
	}

	public void setSortLetters(String sortLetters) {
		this.sortLetters = sortLetters;
	}

	public boolean isCheck() {
		return check;
	}

	public void setCheck(boolean check) {
		this.check = check;
	}
}
