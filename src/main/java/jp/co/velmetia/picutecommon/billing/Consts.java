package jp.co.velmetia.picutecommon.billing;

/**
 * Constants shared by the billing service, {@link ResponseHandler} and the
 * {@link PurchaseObserver}s.
 */
public class Consts {

    private Consts() {
    }

    /**
     * The state of a purchase as the store reports it.
     * <p>
     * The ordinal is stored in purchase_history (PurchaseLogicImpl#updatePurchase), so the order
     * of the constants must not change.
     */
    public enum PurchaseState {
        // 購入済
        PURCHASED,
        // キャンセル
        CANCELED,
        // 返金
        REFUNDED
    }

    /**
     * The response code of a request to the billing service.
     */
    public enum ResponseCode {
        // 正常終了
        RESULT_OK,
        // ユーザーによるキャンセル
        RESULT_USER_CANCELED,
        // サービスに接続できない
        RESULT_SERVICE_UNAVAILABLE,
        // 課金が利用できない
        RESULT_BILLING_UNAVAILABLE,
        // 商品が購入できない
        RESULT_ITEM_UNAVAILABLE,
        // リクエストの誤り
        RESULT_DEVELOPER_ERROR,
        // その他のエラー
        RESULT_ERROR
    }
}
