package com.alipay.api.response;

import r0.f_2;

import t0.a_2;

/**
 * ALIPAY API: zoloz.identification.user.web.query response.
 */
public class ZolozIdentificationUserWebQueryResponse extends f_2 {

	private static final long serialVersionUID = 1138385786385526625L;

	/**
	 * externInfo is opaque here; nothing in this class parses it.
	 */
	@a_2("extern_info")
	private String externInfo;

	public String getExternInfo() {
		return this.externInfo;
	}
	public void setExternInfo(String externInfo) {
		this.externInfo = externInfo;
	}

}
