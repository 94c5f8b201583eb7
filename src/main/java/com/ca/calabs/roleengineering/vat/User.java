/*
 * Wraps a name as a URNode; getUser returns that same name through getName.
 */
package com.ca.calabs.roleengineering.vat;

public class User extends URNode {

	private static final long serialVersionUID = 1L;

	public User(String name) {
		super(name);
	}

	public String getUser() {
		return getName();
	}

}
