/*
 * Checked exception for billing errors, with or without a message.
 */
package com.zallarix.pay.billing;

public class BillingException extends Exception {

	private static final long serialVersionUID = 1L;

	public BillingException() {
		super();
	}

	public BillingException(String message) {
		super(message);
	}
}
