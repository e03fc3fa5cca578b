/*
 * Holds a state's id, name and code for Zone to point at; code has a setter but no getter.
 */
package br.com.priteza.android.bean;

import java.io.Serializable;

/**
 * Estado do litoral.
 */
public class State implements Serializable {

	private static final long serialVersionUID = -3470532647126757975L;

	private int id;
	private String name;
	/**
	 * No getter, so only the id and the name reach other code.
	 */
	private String code;

	/**
	 * @return the id
	 */
	public int getId() {
		return id;
	}

	/**
	 * @param id
	 *            the id to set
	 */
	public void setId(int id) {
		this.id = id;
	}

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
	 * @param code
	 *            the code to set
	 */
	public void setCode(String code) {
		this.code = code;
	}

}
