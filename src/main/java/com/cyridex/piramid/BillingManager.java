/*
 * Bridges the billing library to the app's own Handler. An observer built in the constructor turns
 * each billing callback into a Handler message whose what is one of the BM_MSG codes. Init must
 * run before any results can arrive, since it registers that observer and then starts the billing
 * and subscription support checks; DeInit detaches it again.
 */
package com.cyridex.piramid;

import android.app.Activity;
import android.os.Handler;
import android.widget.Toast;

import com.elverel.ZOMBIEBLAST.R;

import java.util.HashMap;
import java.util.Map;

import net.robotmedia.billing.BillingController;
import net.robotmedia.billing.BillingRequest;
import net.robotmedia.billing.helper.AbstractBillingObserver;
import net.robotmedia.billing.model.Transaction;

public class BillingManager {
	private Activity mActivity;
	private AbstractBillingObserver mBillingObserver;
	
	/**
	 * Message codes the Handler receives. For the two "checked" codes, obj is a boxed Boolean; for
	 * the other two, obj is a Map keyed "item_id" plus either "state" or "response".
	 */
	public static final int BM_MSG_BILLING_CHECKED = 0;
	public static final int BM_MSG_STATE_CHANGE = 1;
	public static final int BM_MSG_RESPONSE = 2;
	public static final int BM_MSG_SUB_CHECKED = 3;
	
	
	public BillingManager(Activity activity, final Handler handler) {
		mActivity = activity;
		mBillingObserver = new AbstractBillingObserver(mActivity) {

			@Override
			public void onBillingChecked(boolean supported) {
				handler.sendMessage(handler.obtainMessage(BM_MSG_BILLING_CHECKED, supported));
			}

			@Override
			public void onPurchaseStateChanged(String itemId, Transaction.PurchaseState state) {
				Map<String, Object> map = new HashMap<String, Object>();
				map.put("item_id", itemId);
				map.put("state", state);
				handler.sendMessage(handler.obtainMessage(BM_MSG_STATE_CHANGE, map));
			}

			@Override
			public void onRequestPurchaseResponse(String itemId,
					BillingRequest.ResponseCode response) {
				Map<String, Object> map = new HashMap<String, Object>();
				map.put("item_id", itemId);
				map.put("response", response);
				handler.sendMessage(handler.obtainMessage(BM_MSG_RESPONSE, map));
			}

			@Override
			public void onSubscriptionChecked(boolean supported) {
				handler.sendMessage(handler.obtainMessage(BM_MSG_SUB_CHECKED, supported));
			}
			
			
		};
	}
	
	public void Init(){
		 // Registration comes first so the answers to the two checks below reach the observer.
		 BillingController.registerObserver(mBillingObserver);
	     BillingController.checkBillingSupported(mActivity);
	     BillingController.checkSubscriptionSupported(mActivity);
	}
	
	public void DeInit(){
		BillingController.unregisterObserver(mBillingObserver);
	}
	
	public void RestoreTransactions(){
		// Skips both the restore request and its toast once the observer reports transactions
		// already restored.
		if (!mBillingObserver.isTransactionsRestored()) {
			BillingController.restoreTransactions(mActivity);
            Toast.makeText(mActivity, R.string.restoring_transactions, Toast.LENGTH_LONG).show();
        }
	}
	
	public void Purchase(String productId){
		BillingController.requestPurchase(mActivity, productId);
	}
}
