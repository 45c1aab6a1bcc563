package com.alipay.api.response;

import r0.f_2;

import t0.a_2;

/**
 * ALIPAY API: zoloz.identification.customer.certify.query response.
 */
public class ZolozIdentificationCustomerCertifyQueryResponse extends f_2 {

	private static final long serialVersionUID = 7572279284374943979L;

	/**
	 * attack and result are Boolean wrappers and may be null; unboxing them into boolean without a
	 * null check throws NullPointerException.
	 */
	@a_2("attack")
	private Boolean attack;

	@a_2("biz_id")
	private String bizId;

	@a_2("img_str")
	private String imgStr;

	@a_2("result")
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
