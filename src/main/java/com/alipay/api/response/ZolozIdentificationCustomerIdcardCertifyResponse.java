/*
 * Response model for the idcard certify call, holding a passed flag, a token string and a list
 * under cert_audit_result.
 */
package com.alipay.api.response;

import java.util.List;

import com.alipay.api.AlipayResponse;

import com.alipay.api.internal.mapping.ApiField;
import com.alipay.api.internal.mapping.ApiListField;

/**
 * ALIPAY API: zoloz.identification.customer.idcard.certify response.
 */
public class ZolozIdentificationCustomerIdcardCertifyResponse extends AlipayResponse {

	private static final long serialVersionUID = 6776931387557959714L;

	@ApiField("cert_audit_result")
	@ApiListField("cert_audit_result")
	private List<Object> certAuditResult;

	@ApiField("passed")
	private Boolean passed;

	@ApiField("token")
	private String token;

	public List<Object> getCertAuditResult() {
		return this.certAuditResult;
	}
	public void setCertAuditResult(List<Object> certAuditResult) {
		this.certAuditResult = certAuditResult;
	}

	public Boolean getPassed() {
		return this.passed;
	}
	public void setPassed(Boolean passed) {
		this.passed = passed;
	}

	public String getToken() {
		return this.token;
	}
	public void setToken(String token) {
		this.token = token;
	}

}
