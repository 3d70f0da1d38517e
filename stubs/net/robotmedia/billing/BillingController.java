// Stand-in for the robotmedia billing library's BillingController (no registry serves it, and no
// store is reached): billing answers that it is unavailable, a purchase is never paid and restoring
// restores nothing. Only a test's own call to notifyPurchaseStateChanged reports a purchase state.
package net.robotmedia.billing;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import net.robotmedia.billing.helper.AbstractBillingObserver;
import net.robotmedia.billing.model.Transaction;

public class BillingController {
	private static final List<AbstractBillingObserver> observers = new ArrayList<AbstractBillingObserver>();

	public static void registerObserver(AbstractBillingObserver observer) {
		observers.add(observer);
	}

	public static void unregisterObserver(AbstractBillingObserver observer) {
		observers.remove(observer);
	}

	public static void checkBillingSupported(Context context) {
		for (AbstractBillingObserver o : new ArrayList<AbstractBillingObserver>(observers))
			o.onBillingChecked(false);
	}

	public static void checkSubscriptionSupported(Context context) {
		for (AbstractBillingObserver o : new ArrayList<AbstractBillingObserver>(observers))
			o.onSubscriptionChecked(false);
	}

	public static void requestPurchase(Context context, String itemId) {
		for (AbstractBillingObserver o : new ArrayList<AbstractBillingObserver>(observers))
			o.onRequestPurchaseResponse(itemId, BillingRequest.ResponseCode.RESULT_BILLING_UNAVAILABLE);
	}

	public static void restoreTransactions(Context context) {
		for (AbstractBillingObserver o : new ArrayList<AbstractBillingObserver>(observers))
			o.onTransactionsRestored();
	}

	/** Stand-in only, for tests: tells the observers that a purchase's state changed. */
	public static void notifyPurchaseStateChanged(String itemId, Transaction.PurchaseState state) {
		for (AbstractBillingObserver o : new ArrayList<AbstractBillingObserver>(observers))
			o.onPurchaseStateChanged(itemId, state);
	}
}
