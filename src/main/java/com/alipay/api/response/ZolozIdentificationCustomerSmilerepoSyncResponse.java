package com.alipay.api.response;

import r0.f_2;

/**
 * ALIPAY API: zoloz.identification.customer.smilerepo.sync response.
 */
public class ZolozIdentificationCustomerSmilerepoSyncResponse extends f_2 {

	/**
	 * Declares no fields beyond those it inherits.
	 */
	private static final long serialVersionUID = 6133491389529869878L;

}
