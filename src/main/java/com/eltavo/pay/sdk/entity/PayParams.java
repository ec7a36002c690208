package com.eltavo.pay.sdk.entity;

import java.io.Serializable;

/**
 * What the game sells: its order id, the item's name and the amount in yuan.
 */
public class PayParams implements Serializable {
	private static final long serialVersionUID = 1L;
	private String orderId;
	private String propsName;
	private float amount;
	private String extraParam;

	public String getOrderId() {
		return orderId;
	}

	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}

	public String getPropsName() {
		return propsName;
	}

	public void setPropsName(String propsName) {
		this.propsName = propsName;
	}

	public float getAmount() {
		return amount;
	}

	public void setAmount(float amount) {
		this.amount = amount;
	}

	public String getExtraParam() {
		return extraParam;
	}
}
