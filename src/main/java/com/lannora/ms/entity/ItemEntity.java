package com.lannora.ms.entity;

/**
 * A row of the service lists: section title, text, icon and the page it opens.
 */
public class ItemEntity {

	private String title;
	private String content;
	private int icon;
	private String contentUrl;

	public ItemEntity(String title, String content, int icon, String contentUrl) {
		this.title = title;
		this.content = content;
		this.icon = icon;
		this.contentUrl = contentUrl;
	}

	public String getTitle() {
		return title;
	}

	public String getContent() {
		return content;
	}

	public int getIcon() {
		return icon;
	}

	public String getContentUrl() {
		return contentUrl;
	}
}
