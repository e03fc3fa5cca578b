/*
 * Serializable bean read by both the friends list and the friend search in ListsTest; request
 * tells pending requests from accepted friends, and report links a Report.
 */
package br.com.priteza.android.bean;

import java.io.Serializable;

/**
 * Amigo, pedido de amizade ou usuário encontrado na busca.
 */
public class Friend implements Serializable {

	private static final long serialVersionUID = -3026239342489546536L;

	private int id;
	/**
	 * A String here, while Account keeps fbid as a long.
	 */
	private String fbId;
	private String name;
	private String from;
	private String picture;
	/**
	 * True for a pending request: ListsTest expects such rows to open nothing on tap and to offer
	 * accept and refuse buttons instead.
	 */
	private boolean request;
	/**
	 * Null until setReport is called, so readers need a check.
	 */
	private Report report;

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
	 * @return the fbId
	 */
	public String getFbId() {
		return fbId;
	}

	/**
	 * @param fbId
	 *            the fbId to set
	 */
	public void setFbId(String fbId) {
		this.fbId = fbId;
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
	 * @return the from
	 */
	public String getFrom() {
		return from;
	}

	/**
	 * @param from
	 *            the from to set
	 */
	public void setFrom(String from) {
		this.from = from;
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
	 * @return the request
	 */
	public boolean isRequest() {
		return request;
	}

	/**
	 * @param request
	 *            the request to set
	 */
	public void setRequest(boolean request) {
		this.request = request;
	}

	/**
	 * @return the report
	 */
	public Report getReport() {
		return report;
	}

	/**
	 * @param report
	 *            the report to set
	 */
	public void setReport(Report report) {
		this.report = report;
	}

}
