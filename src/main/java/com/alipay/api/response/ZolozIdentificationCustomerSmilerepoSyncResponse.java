/*
 * Response model for the smilerepo sync call; it declares no fields beyond what AlipayResponse
 * provides.
 */
package com.alipay.api.response;

import com.alipay.api.AlipayResponse;

/**
 * ALIPAY API: zoloz.identification.customer.smilerepo.sync response.
 */
public class ZolozIdentificationCustomerSmilerepoSyncResponse extends AlipayResponse {

	private static final long serialVersionUID = 6133491389529869878L;

}
