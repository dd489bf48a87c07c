/*
 * Holds the parsed response of a token verification call. Gson fills the nested VerificationModel
 * from the JSON "body" object, and the outer class exposes it along with null-tolerant shortcuts
 * for its order id. The shortcuts read and write the inner object's orderId field, so they only
 * take effect once a body exists, either from deserialization or from setVerificationModel.
 */
package com.brinoto.models;

import com.google.gson.annotations.SerializedName;

public class TockenVerificationModel extends Base {

    /**
     * Filled from the JSON key "body". It stays null when the response lacks that key, which is
     * why the order id shortcuts check it first.
     */
    @SerializedName("body")
    private VerificationModel verificationModel;


    /**
     * Returns the nested body as is, possibly null, so callers reading its fields directly must
     * check for null themselves.
     */
    public VerificationModel getVerificationModel() {
        return verificationModel;
    }

    public void setVerificationModel(VerificationModel verificationModel) {
        this.verificationModel = verificationModel;
    }

    /**
     * Reads the inner orderId field directly. It yields an empty string rather than null when no
     * body is present, though a present body with no "orderId" key still gives null.
     */
    public String getOrderId() {
        if (verificationModel != null)
            return verificationModel.orderId;
        return "";
    }

    /**
     * Writes through to the body's orderId. When the body is null the call does nothing, so set
     * the body first or the id is silently lost.
     */
    public void setOrderId(String orderId) {
        if (verificationModel != null)
            verificationModel.setOrderId(orderId);
    }

    /**
     * Non-static inner class mirroring the JSON object under "body". Each field is bound to the
     * JSON key named in its annotation, and keys absent from the response leave numbers at 0,
     * booleans false and strings null.
     */
    public class VerificationModel {

        @SerializedName("kind")
        private String kind;

        /**
         * This and the other Millis fields keep the raw long values from the response, and no
         * conversion to dates happens in this class.
         */
        @SerializedName("purchaseTimeMillis")
        private long purchaseTimeMillis;

        /**
         * States, reasons and the payment state are stored as the raw integer codes from the
         * response, and this class attaches no meaning to them.
         */
        @SerializedName("purchaseState")
        private int purchaseState;

        @SerializedName("developerPayload")
        private String developerPayload;

        @SerializedName("orderId")
        private String orderId;

        @SerializedName("expiryTimeMillis")
        private long expiryTimeMillis;

        @SerializedName("autoRenewing")
        private boolean autoRenewing;

        @SerializedName("cancelReason")
        private int cancelReason;

        @SerializedName("countryCode")
        private String countryCode;

        /**
         * Kept as the raw unscaled long from the response, and any conversion to a display price
         * is left to the caller.
         */
        @SerializedName("priceAmountMicros")
        private long priceAmountMicros;

        @SerializedName("priceCurrencyCode")
        private String priceCurrencyCode;

        @SerializedName("paymentState")
        private int paymentState;

        @SerializedName("startTimeMillis")
        private long startTimeMillis;

        @SerializedName("userCancellationTimeMillis")
        private long userCancellationTimeMillis;

        public String getKind() {
            return kind;
        }

        public void setKind(String kind) {
            this.kind = kind;
        }

        public long getPurchaseTimeMillis() {
            return purchaseTimeMillis;
        }

        public void setPurchaseTimeMillis(long purchaseTimeMillis) {
            this.purchaseTimeMillis = purchaseTimeMillis;
        }

        public int getPurchaseState() {
            return purchaseState;
        }

        public void setPurchaseState(int purchaseState) {
            this.purchaseState = purchaseState;
        }

        public String getDeveloperPayload() {
            return developerPayload;
        }

        public void setDeveloperPayload(String developerPayload) {
            this.developerPayload = developerPayload;
        }

        public String getOrderId() {
            return orderId;
        }

        public void setOrderId(String orderId) {
            this.orderId = orderId;
        }

        public long getExpiryTimeMillis() {
            return expiryTimeMillis;
        }

        public void setExpiryTimeMillis(long expiryTimeMillis) {
            this.expiryTimeMillis = expiryTimeMillis;
        }

        public boolean isAutoRenewing() {
            return autoRenewing;
        }

        public void setAutoRenewing(boolean autoRenewing) {
            this.autoRenewing = autoRenewing;
        }

        public int getCancelReason() {
            return cancelReason;
        }

        public void setCancelReason(int cancelReason) {
            this.cancelReason = cancelReason;
        }

        public String getCountryCode() {
            return countryCode;
        }

        public void setCountryCode(String countryCode) {
            this.countryCode = countryCode;
        }

        public long getPriceAmountMicros() {
            return priceAmountMicros;
        }

        public void setPriceAmountMicros(long priceAmountMicros) {
            this.priceAmountMicros = priceAmountMicros;
        }

        public String getPriceCurrencyCode() {
            return priceCurrencyCode;
        }

        public void setPriceCurrencyCode(String priceCurrencyCode) {
            this.priceCurrencyCode = priceCurrencyCode;
        }

        public int getPaymentState() {
            return paymentState;
        }

        public void setPaymentState(int paymentState) {
            this.paymentState = paymentState;
        }

        public long getStartTimeMillis() {
            return startTimeMillis;
        }

        public void setStartTimeMillis(long startTimeMillis) {
            this.startTimeMillis = startTimeMillis;
        }

        public long getUserCancellationTimeMillis() {
            return userCancellationTimeMillis;
        }

        public void setUserCancellationTimeMillis(long userCancellationTimeMillis) {
            this.userCancellationTimeMillis = userCancellationTimeMillis;
        }
    }

}
