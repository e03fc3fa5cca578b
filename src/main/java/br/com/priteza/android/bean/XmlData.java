/*
 * Carries three paging counters: currentPage and pages can be read back, and pageSize can only be
 * set. They match the counters in HistoryReports, but there is no list of items.
 */
package br.com.priteza.android.bean;

import java.io.Serializable;

/**
 * Paginação da última lista paginada lida.
 */
public class XmlData implements Serializable {

	private static final long serialVersionUID = -2155044242747779381L;

	/**
	 * All three start at 0 until set.
	 */
	private int currentPage;
	private int pages;
	private int pageSize;

	/**
	 * @return the currentPage
	 */
	public int getCurrentPage() {
		return currentPage;
	}

	/**
	 * @param currentPage
	 *            the currentPage to set
	 */
	public void setCurrentPage(int currentPage) {
		this.currentPage = currentPage;
	}

	/**
	 * @return the pages
	 */
	public int getPages() {
		return pages;
	}

	/**
	 * @param pages
	 *            the pages to set
	 */
	public void setPages(int pages) {
		this.pages = pages;
	}

	/**
	 * @param pageSize
	 *            the pageSize to set
	 */
	public void setPageSize(int pageSize) {
		this.pageSize = pageSize;
	}

}
