/*
 * Immutable pair of a news headline and its link, as ResponseParser builds it from "news".
 */
package com.igaworks.adpopcorn.pluslock.model;

public class NewsItem {

	private String title;
	private String linkUrl;

	public NewsItem(String title, String linkUrl) {
		this.title = title;
		this.linkUrl = linkUrl;
	}

	public String getTitle() {
		return title;
	}

	public String getLinkUrl() {
		return linkUrl;
	}
}
