package jp.co.velmetia.picutecommon.billing;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import jp.co.velmetia.picutecommon.control.facade.ShopFacade;

/**
 * Relays the responses of the billing service to the registered {@link PurchaseObserver}.
 * <p>
 * Only one observer is registered at a time (the screen in front). The relay methods are
 * package-private: only the billing service, which lives in this package, answers for the store.
 * A response that arrives while no observer is registered is dropped, except that a purchase
 * state change is still stored.
 */
public class ResponseHandler {

    private static final String TAG = "ResponseHandler";

    /**
     * The registered observer, or null.
     */
    private static PurchaseObserver sPurchaseObserver;

    private ResponseHandler() {
    }

    /**
     * Registers an observer; it replaces the one registered before.
     *
     * @param observer the observer
     */
    public static synchronized void register(PurchaseObserver observer) {
        sPurchaseObserver = observer;
    }

    /**
     * Unregisters an observer. Nothing happens if another observer has been registered since.
     *
     * @param observer the observer
     */
    public static synchronized void unregister(PurchaseObserver observer) {
        if (sPurchaseObserver == observer) {
            sPurchaseObserver = null;
        }
    }

    private static synchronized PurchaseObserver getObserver() {
        return sPurchaseObserver;
    }

    /**
     * Relays whether in-app billing is supported.
     *
     * @param supported true if in-app billing is supported
     */
    static void checkBillingSupportedResponse(boolean supported) {
        PurchaseObserver observer = getObserver();
        if (observer != null) {
            observer.onBillingSupported(supported);
        }
    }

    /**
     * Opens the store's buy page through the registered observer.
     *
     * @param pendingIntent the pending intent of the buy page
     * @param intent the intent to fill it with
     */
    static void buyPageIntentResponse(PendingIntent pendingIntent, Intent intent) {
        PurchaseObserver observer = getObserver();
        if (observer == null) {
            // 画面がないため購入ページを開けない
            Log.d(TAG, "UI is not running");
            return;
        }
        observer.startBuyPageActivity(pendingIntent, intent);
    }

    /**
     * Relays a purchase state change: the purchase is stored first (ShopFacade#updatePurchase),
     * then the observer's onPurchaseStateChange is posted to its handler.
     * <p>
     * This writes the database on the caller's thread and returns when the purchase is stored;
     * the service calls it off the main thread.
     *
     * @param context the context
     * @param purchaseState the purchase state of the order
     * @param productId the product id
     * @param orderId the order id
     * @param purchaseTime the purchase time (ms)
     * @param developerPayload the developer payload, may be null
     */
    static void purchaseResponse(Context context, Consts.PurchaseState purchaseState,
            String productId, String orderId, long purchaseTime, String developerPayload) {
        // 購入履歴を更新する
        ShopFacade facade = new ShopFacade(context);
        facade.updatePurchase(orderId, productId, purchaseState, purchaseTime, developerPayload);

        PurchaseObserver observer = getObserver();
        if (observer != null) {
            observer.postPurchaseStateChange(purchaseState, productId, purchaseTime,
                    developerPayload);
        }
    }

    /**
     * Relays the response code of a purchase request.
     *
     * @param context the context
     * @param request the request
     * @param responseCode the response code
     */
    static void responseCodeReceived(Context context, BillingService.RequestPurchase request,
            Consts.ResponseCode responseCode) {
        PurchaseObserver observer = getObserver();
        if (observer != null) {
            observer.onRequestPurchaseResponse(request, responseCode);
        }
    }

    /**
     * Relays the response code of a restore transactions request.
     *
     * @param context the context
     * @param request the request
     * @param responseCode the response code
     */
    static void responseCodeReceived(Context context, BillingService.RestoreTransactions request,
            Consts.ResponseCode responseCode) {
        PurchaseObserver observer = getObserver();
        if (observer != null) {
            observer.onRestoreTransactionsResponse(request, responseCode);
        }
    }
}
