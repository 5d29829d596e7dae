/*
 * A public-field data holder with no logic; callers fill and read it directly.
 */
package com.dalbevex.redeem.sdk.bean;

/**
 * 兑换码内容中的一项：名称与数量
 */
public class Item {
	public String name;
	public long value;
}
