package com.dalbevex.redeem.sdk.bean;

import java.util.ArrayList;

/**
 * 兑换码验证结果信息类
 */
public class ResultRedeemMessage {
	/**
	 * 1000 means success. -1 is set for network or parse failures.
	 */
	public int stateCode;
	public String stateReason;
	public String redeemCode;
	public String contentId;
	/**
	 * Successful redemptions of contentId on this device, or 0 when not successful.
	 */
	public int contentNum;
	public ArrayList<Item> items;
	
	public ResultRedeemMessage() {
		// Starts empty, so items is not null when the response has no resultArray.
		items = new ArrayList<Item>();
	}

	/**
	 * 获得提现目标ID
	 * @return 提现目标ID
	 */
	public String getContentId() {
		return contentId;
	}

	/**
	 * 获得相同提现目标兑换成功的次数
	 * @return 该兑换码相同兑换次数
	 */
	public int getContentNum() {
		return contentNum;
	}

	/**
	 * 获取兑换码内容列表
	 * @return 兑换码内容列表
	 */
	public ArrayList<Item> getItems() {
		return items;
	}

	/**
	 * 获取兑换码
	 * @return 兑换码
	 */
	public String getRedeemCode() {
		return redeemCode;
	}

	/**
	 * 获取当前错误码
	 * @return 错误码
	 */
	public int getStateCode() {
		return stateCode;
	}

	/**
	 * 获取当前错误信息
	 * @return 错误信息
	 */
	public String getStateReason() {
		return stateReason;
	}

	/**
	 * 设置错误信息
	 * @param stateReason 错误信息
	 */
	public void setStateReason(String stateReason) {
		this.stateReason = stateReason;
	}

}
