package com.alipay.api.response;

import r0.f_2;

import t0.a_2;

/**
 * ALIPAY API: zoloz.identification.user.web.initialize response.
 */
public class ZolozIdentificationUserWebInitializeResponse extends f_2 {

	private static final long serialVersionUID = 2398455188176735541L;

	/**
	 * externInfo is opaque here; nothing in this class parses it.
	 */
	@a_2("extern_info")
	private String externInfo;

	@a_2("zim_id")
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
