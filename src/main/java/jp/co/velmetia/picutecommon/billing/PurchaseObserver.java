package jp.co.velmetia.picutecommon.billing;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Handler;
import android.util.Log;

import java.lang.reflect.Method;

/**
 * A {@link PurchaseObserver} is used to get in-app billing callbacks so that
 * the UI can be updated.
 */
public abstract class PurchaseObserver {
	/**
	 * Parameter types of Activity#startIntentSender(IntentSender, Intent, int, int, int), used for
	 * the reflective lookup.
	 */
	private static final Class[] START_INTENT_SENDER_SIG = new Class[] {
		IntentSender.class, Intent.class, int.class, int.class, int.class
	};

    private final Activity mActivity;
    private final Handler mHandler;

    // Activity#startIntentSender, looked up by reflection; null if it is not available.
    private Method mStartIntentSender;
    /**
     * Reused on every buy call; the slots follow the order of START_INTENT_SENDER_SIG.
     */
    private Object[] mStartIntentSenderArgs = new Object[5];

    /**
     * Constructor.
     *
     * @param activity The {@link Activity}.
     * @param handler A {@link Handler}.
     */
    public PurchaseObserver(Activity activity, Handler handler) {
        mActivity = activity;
        mHandler = handler;
        // The lookup runs once here, so each purchase call only has to check mStartIntentSender
        // for null.
        initCompatibilityLayer();
    }


    /**
     * Sets up the compatibility layer.
     */	
    private void initCompatibilityLayer() {
        try {
            // getMethod sees public methods, including inherited ones; if the lookup fails,
            // startBuyPageActivity falls back to the pending intent.
            mStartIntentSender = mActivity.getClass().getMethod("startIntentSender",
                    START_INTENT_SENDER_SIG);
        } catch (SecurityException e) {
            mStartIntentSender = null;
        } catch (NoSuchMethodException e) {
            mStartIntentSender = null;
        }
    }


	/**
	 * 購入ページを開く
	 * 
	 * @param pendingIntent
	 * @param intent
	 */
	void startBuyPageActivity(PendingIntent pendingIntent, Intent intent) {
		if (mStartIntentSender != null) {
			// The in-app buy page activity is put on the activity stack of the
			// application.
			try {
				// This implements the method call:
				// mActivity.startIntentSender(pendingIntent.getIntentSender(),
				// intent, 0, 0, 0);
				mStartIntentSenderArgs[0] = pendingIntent.getIntentSender();
				mStartIntentSenderArgs[1] = intent;
				mStartIntentSenderArgs[2] = Integer.valueOf(0);
				mStartIntentSenderArgs[3] = Integer.valueOf(0);
				mStartIntentSenderArgs[4] = Integer.valueOf(0);
				// The three zeros are flagsMask, flagsValues and extraFlags. Failures are logged,
				// not rethrown, so the buy page simply does not open.
				mStartIntentSender.invoke(mActivity, mStartIntentSenderArgs);
			} catch (Exception e) {
				Log.e("inappbilling", "error starting activity", e);
			}
		} else {
			// Without startIntentSender the in-app buy page activity is started
			// through the pending intent itself.
			try {
				pendingIntent.send(mActivity, 0 /* code */, intent);
			} catch (PendingIntent.CanceledException e) {
				Log.e("inappbilling", "error starting activity", e);
			}
		}
	}


    /**
     * This is the callback that is invoked when the response to a
     * {@link BillingService.RequestPurchase} request is received.
     * 
     * @param request the request
     * @param responseCode the responseCode for the request
     */
    public abstract void onRequestPurchaseResponse(BillingService.RequestPurchase request,
            Consts.ResponseCode responseCode);


    /**
     * This is the callback for checking whether in-app billing is supported or
     * not.
     * 
     * @param supported true if in-app billing is supported; otherwise, false.
     */
    public abstract void onBillingSupported(boolean supported);

    /**
     * This is the callback that is invoked when an in-app purchase state change
     * has occurred.
     * 
     * @param purchaseState the purchase state of the order
     * @param productId
     * @param purchaseTime 
     * @param developerPayload
     */
    public abstract void onPurchaseStateChange(Consts.PurchaseState purchaseState, String productId, long purchaseTime, String developerPayload);

    /**
     * Callback invoked when the response to a restore transactions request is received.
     */
    public abstract void onRestoreTransactionsResponse(BillingService.RestoreTransactions request,
            Consts.ResponseCode responseCode);


    /**
     * Post Purchase State Change
     * 
     * @param purchaseState the purchase state of the order
     * @param productId
     * @param purchaseTime 
     * @param developerPayload
     */
    void postPurchaseStateChange(final Consts.PurchaseState purchaseState, final String productId, final long purchaseTime, final String developerPayload) {
        // The callback runs on mHandler's thread, not the caller's, so a subclass can update views
        // when the handler belongs to the main looper.
        mHandler.post(new Runnable() {
            public void run() {
                onPurchaseStateChange(purchaseState, productId, purchaseTime, developerPayload);
            }    	
        });
    }

}
