/*
 * Holds one page of the user's report history with its paging counters; the report list starts
 * empty and getReports returns it live, so callers add to it in place.
 */
package br.com.priteza.android.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Página do histórico do usuário.
 */
public class HistoryReports implements Serializable {

	private static final long serialVersionUID = -172237242060633201L;

	private int userId;
	/**
	 * currentPage and pages have getters; userId and pageSize can only be set.
	 */
	private int currentPage;
	private int pages;
	private int pageSize;
	/**
	 * ListsTest checks, through getMyReports, that this list is empty once the user's only report
	 * is removed.
	 */
	private List<HistoryReport> reports = new ArrayList<HistoryReport>();

	/**
	 * @param userId
	 *            the userId to set
	 */
	public void setUserId(int userId) {
		this.userId = userId;
	}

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

	/**
	 * @return the reports
	 */
	public List<HistoryReport> getReports() {
		return reports;
	}

}
