/*
 * Holds the billing value types: enums decoded from integer codes by position, and an immutable
 * record of one order's state, product and payload.
 */
package com.midavel.xzombie;

public final class BillingTypes {
    /** Represents the state of a purchased item. **/
    public enum PurchaseState {
        PURCHASED, CANCELED, REFUNDED;

        // Converts from an ordinal value to the PurchaseState
        public static PurchaseState fromIndex(int index) {
            PurchaseState[] values = PurchaseState.values();
            // Any index outside 0..2 falls back to CANCELED, so fromIndex(3) or fromIndex(-1)
            // returns CANCELED while fromIndex(0) returns PURCHASED; reordering the constants
            // changes every mapping.
            if (index < 0 || index >= values.length) {
                return PurchaseState.CANCELED;
            }
            return PurchaseState.values()[index];
        }
    }

    /**
     * Represents the type of response message sent by the Android Market in
     * response to requests from the application.
     */
    public enum ResponseCode {
        RESULT_OK,
        RESULT_USER_CANCELED,
        RESULT_SERVICE_UNAVAILABLE,
        RESULT_BILLING_UNAVAILABLE,
        RESULT_ITEM_UNAVAILABLE,
        RESULT_DEVELOPER_ERROR,
        RESULT_ERROR;

        // Converts from an ordinal value to the ResponseCode
        public static ResponseCode fromIndex(int index) {
            ResponseCode[] values = ResponseCode.values();
            // Valid indexes are 0..6 in declaration order, so fromIndex(2) gives
            // RESULT_SERVICE_UNAVAILABLE; anything else, such as 7 or -1, becomes RESULT_ERROR.
            if (index < 0 || index >= values.length) {
                return ResponseCode.RESULT_ERROR;
            }
            return ResponseCode.values()[index];
        }
    }

    /** One order of the market's purchase state broadcast. **/
    public static class Transaction {
        /**
         * All three fields are final and set only by the constructor, so a Transaction never
         * changes after creation.
         */
        public final PurchaseState purchaseState;
        public final String productId;
        public final String developerPayload;

        public Transaction(PurchaseState purchaseState, String productId, String developerPayload) {
            this.purchaseState = purchaseState;
            this.productId = productId;
            this.developerPayload = developerPayload;
        }
    }

    /** Used for an unknown request ID. **/
    public static long unknownRequestId = -1;
}
