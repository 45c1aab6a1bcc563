/*
 * Response model for the enrollcertify query call, holding biz_id, img_str and an attack flag.
 * Unlike the certify query response, it has no result field.
 */
package com.alipay.api.response;

import com.alipay.api.AlipayResponse;

import com.alipay.api.internal.mapping.ApiField;

/**
 * ALIPAY API: zoloz.identification.customer.enrollcertify.query response.
 */
public class ZolozIdentificationCustomerEnrollcertifyQueryResponse extends AlipayResponse {

	private static final long serialVersionUID = 6652934693142464882L;

	/**
	 * A boxed Boolean, so it is null until set rather than false.
	 */
	@ApiField("attack")
	private Boolean attack;

	@ApiField("biz_id")
	private String bizId;

	@ApiField("img_str")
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
