/*
 * Response model for the user web query call, carrying a single extern_info string through its
 * getter and setter. The value is null until set.
 */
package com.alipay.api.response;

import com.alipay.api.AlipayResponse;

import com.alipay.api.internal.mapping.ApiField;

/**
 * ALIPAY API: zoloz.identification.user.web.query response.
 */
public class ZolozIdentificationUserWebQueryResponse extends AlipayResponse {

	private static final long serialVersionUID = 1138385786385526625L;

	@ApiField("extern_info")
	private String externInfo;

	public String getExternInfo() {
		return this.externInfo;
	}
	public void setExternInfo(String externInfo) {
		this.externInfo = externInfo;
	}

}
