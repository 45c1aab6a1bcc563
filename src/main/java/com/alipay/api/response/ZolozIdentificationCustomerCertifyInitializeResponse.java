/*
 * Response model for the certify initialize call, carrying biz_id and zim_id as strings. The
 * enrollcertify initialize response has the same two keys and the same shape.
 */
package com.alipay.api.response;

import com.alipay.api.AlipayResponse;

import com.alipay.api.internal.mapping.ApiField;

/**
 * ALIPAY API: zoloz.identification.customer.certify.initialize response.
 */
public class ZolozIdentificationCustomerCertifyInitializeResponse extends AlipayResponse {

	private static final long serialVersionUID = 6624614447744428969L;

	@ApiField("biz_id")
	private String bizId;

	@ApiField("zim_id")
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
