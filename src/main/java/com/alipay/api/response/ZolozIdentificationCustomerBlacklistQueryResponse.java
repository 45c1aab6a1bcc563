/*
 * Response model for the blacklist query call. It holds three text values, each read from the
 * response key named in its @ApiField annotation, and exposes them through plain getters and
 * setters.
 */
package com.alipay.api.response;

import com.alipay.api.AlipayResponse;

import com.alipay.api.internal.mapping.ApiField;

/**
 * ALIPAY API: zoloz.identification.customer.blacklist.query response.
 */
public class ZolozIdentificationCustomerBlacklistQueryResponse extends AlipayResponse {

	private static final long serialVersionUID = 3696358751366816985L;

	@ApiField("detail_reason")
	private String detailReason;

	@ApiField("expire_time")
	private String expireTime;

	/**
	 * Kept as a String rather than a Boolean like the flags in the certify query responses, so
	 * callers compare its text themselves. It is null until set.
	 */
	@ApiField("in_black_list")
	private String inBlackList;

	public String getDetailReason() {
		return this.detailReason;
	}
	public void setDetailReason(String detailReason) {
		this.detailReason = detailReason;
	}

	public String getExpireTime() {
		return this.expireTime;
	}
	public void setExpireTime(String expireTime) {
		this.expireTime = expireTime;
	}

	public String getInBlackList() {
		return this.inBlackList;
	}
	public void setInBlackList(String inBlackList) {
		this.inBlackList = inBlackList;
	}

}
