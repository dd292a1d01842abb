/*
 * Plain value holder for a payment order: the constructor fills every field once, there are no
 * setters, and the getters and toString only read the values back.
 */
package com.galvivia.sgi.mz.model;

/**
 * 支付订单
 */
public class SGIChOrder {

	/**
	 * 金额
	 */
	private int price;

	/**
	 * 支付描述
	 */
	private String body;

	/**
	 * 标题
	 */
	private String subject;

	/**
	 * 回调地址
	 */
	private String notifyURL;

	private String id;

	/**
	 * 透传参数
	 */
	private String extra;

	/**
	 * Arguments come in a different order from the field declarations, with id first and price
	 * second; nothing is validated, so nulls pass straight through.
	 */
	public SGIChOrder(String id, int price,String body, String subject, String notifyURL, String extra) {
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
		return "Order [id=" + id + ", price=" + price + ", body=" + body + ", subject=" + subject + ", notifyURL="
				+ notifyURL + ", extra=" + extra + "]";
	}

}
