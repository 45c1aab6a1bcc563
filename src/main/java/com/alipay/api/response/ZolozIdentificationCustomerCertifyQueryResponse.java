/*
 * Response model for the certify query call: biz_id and img_str as strings plus the attack and
 * result flags, all read from the keys named in their @ApiField annotations.
 */
package com.alipay.api.response;

import com.alipay.api.AlipayResponse;

import com.alipay.api.internal.mapping.ApiField;

/**
 * ALIPAY API: zoloz.identification.customer.certify.query response.
 */
public class ZolozIdentificationCustomerCertifyQueryResponse extends AlipayResponse {

	private static final long serialVersionUID = 7572279284374943979L;

	/**
	 * A boxed Boolean, like result below, so it stays null when never set. Unboxing it into a
	 * boolean without a null check throws NullPointerException.
	 */
	@ApiField("attack")
	private Boolean attack;

	@ApiField("biz_id")
	private String bizId;

	@ApiField("img_str")
	private String imgStr;

	@ApiField("result")
	private Boolean result;

	public Boolean getAttack() {
		return this.attack;
	}
	public void setAttack(Boolean attack) {
		this.attack = attack;
	}

	public String getBizId() {
		return this.bizId;
	}
	public void setBizId(String bizId) {
		this.bizId = bizId;
	}

	public String getImgStr() {
		return this.imgStr;
	}
	public void setImgStr(String imgStr) {
		this.imgStr = imgStr;
	}

	public Boolean getResult() {
		return this.result;
	}
	public void setResult(Boolean result) {
		this.result = result;
	}

}
