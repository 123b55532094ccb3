// Stand-in for the Google Play Billing library (no Play Store here): see BillingClient.
package com.android.billingclient.api;

public class BillingFlowParams {

	private SkuDetails skuDetails;

	SkuDetails getSkuDetails() {
		return skuDetails;
	}

	public static Builder newBuilder() {
		return new Builder();
	}

	public static class Builder {
		private final BillingFlowParams params = new BillingFlowParams();

		public Builder setSkuDetails(SkuDetails skuDetails) {
			params.skuDetails = skuDetails;
			return this;
		}

		public BillingFlowParams build() {
			return params;
		}
	}
}
