package com.alipay.api.response;

import java.util.List;

import r0.f_2;

import t0.a_2;
import t0.b_2;

/**
 * ALIPAY API: zoloz.identification.customer.idcard.certify response.
 */
public class ZolozIdentificationCustomerIdcardCertifyResponse extends f_2 {

	private static final long serialVersionUID = 6776931387557959714L;

	/**
	 * Elements are untyped Objects, so check each type before casting. The getter returns the
	 * stored list itself, not a copy.
	 */
	@a_2("cert_audit_result")
	@b_2("cert_audit_result")
	private List<Object> certAuditResult;

	@a_2("passed")
	private Boolean passed;

	@a_2("token")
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
