/*
 * STAND-IN, not the real billing client. The client of the app store's in-app billing service
 * cannot be had here, so this class takes its place with the members the app calls.
 *
 * It always answers UNPAID: billing is reported as supported, restoring transactions finds no
 * purchases (RESULT_OK, no purchase state), and every purchase request comes back
 * RESULT_USER_CANCELED, without payment. It never reports RESULT_OK for a purchase request nor a
 * PURCHASED state. Answers are delivered asynchronously on the main looper, as the real
 * service's would be.
 *
 * A paid answer can only come from test code that calls ResponseHandler's package-private relay
 * (purchaseResponse / responseCodeReceived) as the store would.
 */
package jp.co.velmetia.picutecommon.billing;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for the billing service client: answers unpaid (see the top of this file).
 */
public class BillingService {

    /**
     * A purchase request.
     */
    public static class RequestPurchase {
        public final String mProductId;
        public final String mDeveloperPayload;

        RequestPurchase(String productId, String developerPayload) {
            mProductId = productId;
            mDeveloperPayload = developerPayload;
        }
    }

    /**
     * A restore transactions request.
     */
    public static class RestoreTransactions {
        RestoreTransactions() {
        }
    }

    private final Handler mHandler = new Handler(Looper.getMainLooper());

    private Context mContext;

    public BillingService() {
    }

    public void setContext(Context context) {
        mContext = context;
    }

    /**
     * Billing is supported; onBillingSupported(true) follows.
     *
     * @return true
     */
    public boolean checkBillingSupported() {
        mHandler.post(new Runnable() {
            public void run() {
                ResponseHandler.checkBillingSupportedResponse(true);
            }
        });
        return true;
    }

    /**
     * The request is answered RESULT_USER_CANCELED: nothing is paid.
     *
     * @param productId the product id
     * @param developerPayload the developer payload, may be null
     * @return true
     */
    public boolean requestPurchase(String productId, String developerPayload) {
        final RequestPurchase request = new RequestPurchase(productId, developerPayload);
        final Context context = mContext;
        mHandler.post(new Runnable() {
            public void run() {
                ResponseHandler.responseCodeReceived(context, request,
                        Consts.ResponseCode.RESULT_USER_CANCELED);
            }
        });
        return true;
    }

    /**
     * Answered RESULT_OK with no purchases.
     *
     * @return true
     */
    public boolean restoreTransactions() {
        final RestoreTransactions request = new RestoreTransactions();
        final Context context = mContext;
        mHandler.post(new Runnable() {
            public void run() {
                ResponseHandler.responseCodeReceived(context, request,
                        Consts.ResponseCode.RESULT_OK);
            }
        });
        return true;
    }

    /**
     * Drops the answers not yet delivered.
     */
    public void unbind() {
        mHandler.removeCallbacksAndMessages(null);
        mContext = null;
    }
}
