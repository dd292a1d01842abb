/*
 * Holds one order as six values that are set only by the constructor and read through getters,
 * since nothing here changes them afterwards. toString prints all six in one bracketed line.
 * Nothing is validated, so a null string is stored as is and prints as "null".
 */
package com.galvivia.sgi.lib.model;

/**
 * 订单实体类
 */
public class SGIOrder {
	private String id;
	private int price;
	private String body;
	private String subject;
	private String notifyURL;
	private String extra;

	public SGIOrder(String id, int price, String body, String subject, String notifyURL, String extra) {
		this.id = id;
		this.price = price;
		this.body = body;
		this.subject = subject;
		this.notifyURL = notifyURL;
		this.extra = extra;
	}

	public String getId() {
		return id;
	}

	public int getPrice() {
		return price;
	}

	public String getBody() {
		return body;
	}

	public String getSubject() {
		return subject;
	}

	public String getNotifyURL() {
		return notifyURL;
	}

	public String getExtra() {
		return extra;
	}

	@Override
	public String toString() {
		return "Order [id=" + id + ", price=" + price + ", body=" + body +
				", subject=" + subject + ", notifyURL=" + notifyURL + ", extra=" + extra + "]";
	}
}
