package com.alipay.api.response;

import r0.f_2;

import t0.a_2;

/**
 * ALIPAY API: zoloz.identification.customer.enrollcertify.query response.
 */
public class ZolozIdentificationCustomerEnrollcertifyQueryResponse extends f_2 {

	private static final long serialVersionUID = 6652934693142464882L;

	/**
	 * attack is a Boolean wrapper and stays null until set; compare it with Boolean.TRUE rather
	 * than unboxing it.
	 */
	@a_2("attack")
	private Boolean attack;

	@a_2("biz_id")
	private String bizId;

	@a_2("img_str")
	private String imgStr;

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

}
