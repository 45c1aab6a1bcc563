/*
 * Response model for the device info query call, declaring a device_info field of type
 * ZolozDeviceInfo mapped through @ApiField, with a getter and a setter alongside it.
 */
package com.alipay.api.response;

import com.alipay.api.AlipayResponse;

import com.alipay.api.domain.ZolozDeviceInfo;

import com.alipay.api.internal.mapping.ApiField;

/**
 * ALIPAY API: zoloz.identification.deviceinfo.query response.
 */
public class ZolozIdentificationDeviceinfoQueryResponse extends AlipayResponse {

	private static final long serialVersionUID = 5342468416336539612L;

	@ApiField("device_info")
	private ZolozDeviceInfo deviceInfo;

	public ZolozDeviceInfo getDeviceInfo() {
		return null;
	}
	public void setDeviceInfo(ZolozDeviceInfo deviceInfo) {
	}

}
