/*
 * Response model for the user web initialize call, holding extern_info and zim_id as strings. The
 * user web query response carries the same extern_info key without zim_id.
 */
package com.alipay.api.response;

import com.alipay.api.AlipayResponse;

import com.alipay.api.internal.mapping.ApiField;

/**
 * ALIPAY API: zoloz.identification.user.web.initialize response.
 */
public class ZolozIdentificationUserWebInitializeResponse extends AlipayResponse {

	private static final long serialVersionUID = 2398455188176735541L;

	@ApiField("extern_info")
	private String externInfo;

	@ApiField("zim_id")
	private String zimId;

	public String getExternInfo() {
		return this.externInfo;
	}
	public void setExternInfo(String externInfo) {
		this.externInfo = externInfo;
	}

	public String getZimId() {
		return this.zimId;
	}
	public void setZimId(String zimId) {
		this.zimId = zimId;
	}

}
