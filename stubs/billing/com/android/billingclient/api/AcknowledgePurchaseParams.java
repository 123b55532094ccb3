// Stand-in for the Google Play Billing library (no Play Store here): see BillingClient.
package com.android.billingclient.api;

public class AcknowledgePurchaseParams {

	private String purchaseToken;

	String getPurchaseToken() {
		return purchaseToken;
	}

	public static Builder newBuilder() {
		return new Builder();
	}

	public static class Builder {
		private final AcknowledgePurchaseParams params = new AcknowledgePurchaseParams();

		public Builder setPurchaseToken(String purchaseToken) {
			params.purchaseToken = purchaseToken;
			return this;
		}

		public AcknowledgePurchaseParams build() {
			return params;
		}
	}
}
