/*
 * Holds the signed-in account's profile and credentials in a serializable bean; every field can be
 * set, but only name, picture and fbid can be read back.
 */
package br.com.priteza.android.bean;

import java.io.Serializable;

/**
 * Conta do usuário logado, lida do Login.
 */
public class Account implements Serializable {

	/**
	 * Fixed, so that serialized instances stay readable after compatible changes to the class;
	 * changing it makes older serialized copies fail to load.
	 */
	private static final long serialVersionUID = 2671521945691753783L;

	private String name;
	private String nickName;
	private String picture;
	private String email;
	/**
	 * A long here, while Friend keeps its fbId as a String; 0 until set.
	 */
	private long fbid;
	private String message;
	private String password;

	/**
	 * @return the name
	 */
	public String getName() {
		return name;
	}

	/**
	 * @param name
	 *            the name to set
	 */
	public void setName(String name) {
		this.name = name;
	}

	/**
	 * @param nickName
	 *            the nickName to set
	 */
	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	/**
	 * @return the picture
	 */
	public String getPicture() {
		return picture;
	}

	/**
	 * @param picture
	 *            the picture to set
	 */
	public void setPicture(String picture) {
		this.picture = picture;
	}

	/**
	 * @param email
	 *            the email to set
	 */
	public void setEmail(String email) {
		this.email = email;
	}

	/**
	 * @return the fbid
	 */
	public long getFbid() {
		return fbid;
	}

	/**
	 * @param fbid
	 *            the fbid to set
	 */
	public void setFbid(long fbid) {
		this.fbid = fbid;
	}

	/**
	 * @param message
	 *            the message to set
	 */
	public void setMessage(String message) {
		this.message = message;
	}

	/**
	 * @param password
	 *            the password to set
	 */
	public void setPassword(String password) {
		this.password = password;
	}

}
