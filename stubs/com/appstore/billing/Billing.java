// Stand-in for the app store's in-app billing service: purchases are refused unless a test
// allowed them; not the real library.
package com.appstore.billing;

import java.util.HashSet;
import java.util.Set;

public class Billing {

	private static final Set<String> purchasable = new HashSet<String>();
	private static final Set<String> purchased = new HashSet<String>();

	private Billing() {
	}

	/**
	 * True only after a successful purchase(productId).
	 */
	public static synchronized boolean isPurchased(String productId) {
		return purchased.contains(productId);
	}

	/**
	 * Answers unpaid (false) unless allowPurchase(productId) was called; then records the
	 * product as bought and returns true.
	 */
	public static synchronized boolean purchase(String productId) {
		if (!purchasable.contains(productId)) {
			return false;
		}
		purchased.add(productId);
		return true;
	}

	/**
	 * Only a test calls this: marks a product as purchasable, so purchase(productId) succeeds.
	 */
	public static synchronized void allowPurchase(String productId) {
		purchasable.add(productId);
	}

	/**
	 * For tests: clears both the purchasable and the purchased products.
	 */
	public static synchronized void reset() {
		purchasable.clear();
		purchased.clear();
	}
}
