package com.alipay.api.response;

import r0.f_2;

import app.nodes.kv;

import t0.a_2;

/**
 * ALIPAY API: zoloz.identification.deviceinfo.query response.
 */
public class ZolozIdentificationDeviceinfoQueryResponse extends f_2 {

	/**
	 * Changing this value stops previously serialized instances from deserializing.
	 */
	private static final long serialVersionUID = 5342468416336539612L;

	@a_2("device_info")
	private kv deviceInfo;

	public kv getDeviceInfo() {
		return null;
	}
	public void setDeviceInfo(kv deviceInfo) {
	}

}
