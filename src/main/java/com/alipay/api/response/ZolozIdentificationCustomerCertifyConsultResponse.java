/*
 * Response model for the certify consult call, carrying the biz_id and img_str values as strings.
 * Each field is filled through its setter and holds null until set.
 */
package com.alipay.api.response;

import com.alipay.api.AlipayResponse;

import com.alipay.api.internal.mapping.ApiField;

/**
 * ALIPAY API: zoloz.identification.customer.certify.consult response.
 */
public class ZolozIdentificationCustomerCertifyConsultResponse extends AlipayResponse {

	private static final long serialVersionUID = 6621887731443529227L;

	@ApiField("biz_id")
	private String bizId;

	@ApiField("img_str")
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
