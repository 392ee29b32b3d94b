/*
 * Serializable bean carrying one push message between components; every accessor stores or returns
 * its field as given, with no checks or conversion.
 */
package com.cynonex.weiju.push;

import java.io.Serializable;

public class PushMessage implements Serializable{
	
	/**
	 * Unset fields keep Java defaults: strings are null and type, cursorId and timestamp are zero,
	 * so a freshly built message has type 0 until setType is called.
	 */
	private String content;
	
	private int type;
	
	private String title;
	

	private int cursorId;
	
	private String accountKey;
	
	private String url;

	private long timestamp;
	

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public int getCursorId() {
		return cursorId;
	}

	public void setCursorId(int cursorId) {
		this.cursorId = cursorId;
	}

	public String getAccountKey() {
		return accountKey;
	}

	public void setAccountKey(String accountKey) {
		this.accountKey = accountKey;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public long getTimestamp() {
		return timestamp;
	}

	public void setTimestamp(long timestamp) {
		this.timestamp = timestamp;
	}
}
