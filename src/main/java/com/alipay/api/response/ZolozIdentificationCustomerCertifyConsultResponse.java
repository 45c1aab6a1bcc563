package com.alipay.api.response;

import r0.f_2;

import t0.a_2;

/**
 * ALIPAY API: zoloz.identification.customer.certify.consult response.
 */
public class ZolozIdentificationCustomerCertifyConsultResponse extends f_2 {

	private static final long serialVersionUID = 6621887731443529227L;

	@a_2("biz_id")
	private String bizId;

	/**
	 * imgStr is held as a plain String; nothing in this class decodes or checks it.
	 */
	@a_2("img_str")
	private String imgStr;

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
