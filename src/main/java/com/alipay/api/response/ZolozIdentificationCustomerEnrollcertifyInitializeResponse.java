package com.alipay.api.response;

import r0.f_2;

import t0.a_2;

/**
 * ALIPAY API: zoloz.identification.customer.enrollcertify.initialize response.
 */
public class ZolozIdentificationCustomerEnrollcertifyInitializeResponse extends f_2 {

	private static final long serialVersionUID = 4466898127411536158L;

	@a_2("biz_id")
	private String bizId;

	/**
	 * bizId and zimId are independent strings; the setters store whatever they are given, with no
	 * checks.
	 */
	@a_2("zim_id")
	private String zimId;

	public String getBizId() {
		return this.bizId;
	}
	public void setBizId(String bizId) {
		this.bizId = bizId;
	}

	public String getZimId() {
		return this.zimId;
	}
	public void setZimId(String zimId) {
		this.zimId = zimId;
	}

}
