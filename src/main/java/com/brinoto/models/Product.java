/*
 * Describes one store product as parsed from JSON, combined with billing details that
 * setSkuDetails attaches later. Once SkuDetails is set it takes precedence: getSkuId uses its sku
 * when that is non-empty, and getItemType uses its type. Otherwise they fall back to the parsed
 * skuId and to "inapp". The price text for display is held separately in mProductPrice, which
 * setProductPrice fills rather than an annotated key.
 */
package com.brinoto.models;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;
import com.brinoto.payment.SkuDetails;

public class Product extends BusinessObject {

    private static final long serialVersionUID = 1L;

    @SerializedName("productId")
    private int productId;

    @SerializedName("desc")
    private String desc;

    @SerializedName("version")
    private String version;

    @SerializedName("gaName")
    private String gaName;

    @SerializedName("displayName")
    private String displayName;

    @SerializedName("thumbUrl")
    private String thumbUrl;

    @SerializedName("updatedTimestamp")
    private long updatedTimestamp;

    @SerializedName("subscriptionType")
    private String subscriptionType;

    @SerializedName("currency")
    private String currency;

    @SerializedName("primaryCategoryId")
    private String primaryCategoryId;

    @SerializedName("primaryCategoryName")
    private String primaryCategoryName;

    @SerializedName("lifeTime")
    private int lifeTime;

    @SerializedName("skuId")
    private String skuId;

    @SerializedName("itemType")
    private String itemType;

    @SerializedName("discount")
    private double discount;

    @SerializedName("listPrice")
    private double listPrice;

    @SerializedName("defaultPrice")
    private double defaultPrice;

    @SerializedName("price")
    private String price;

    /**
     * Not annotated; setSkuDetails attaches it, and getSkuId and getItemType consult it first.
     */
    private SkuDetails skuDetails;

    @SerializedName("tenureMonths")
    private int tenureMonths;

    /**
     * Holds a price string formatted by the caller, separate from the parsed price field.
     */
    private String mProductPrice;

    public String getCurrency() {
        return currency;
    }

    public double getDefaultPrice() {
        return defaultPrice;
    }

    public String getDesc() {
        return desc;
    }

    public double getDiscount() {
        return discount;
    }

    public String getGaName() {
        return gaName;
    }

    /**
     * Gives the SkuDetails type once that object is attached; before that the result is "inapp".
     */
    public String getItemType() {
        return skuDetails != null ? skuDetails.getType() : "inapp";
    }

    public double getListPrice() {
        return listPrice;
    }

    public String getPrice() {
        return price;
    }

    public String getPrimaryCategoryId() {
        return primaryCategoryId;
    }

    public String getPrimaryCategoryName() {
        return primaryCategoryName;
    }

    public String getProductPrice() {
        return mProductPrice;
    }

    public SkuDetails getSkuDetails() {
        return skuDetails;
    }

    /**
     * Prefers the billing sku, e.g. a SkuDetails sku "abc" wins over a parsed skuId "xyz"; an
     * empty or missing billing sku falls back to the parsed skuId, which may be null.
     */
    public String getSkuId() {
        if (skuDetails != null && !TextUtils.isEmpty(skuDetails.getSku()))
            return skuDetails.getSku();
        else
            return skuId;
    }

    public String getSubscriptionType() {
        return subscriptionType;
    }

    public int getTenureMonths() {
        return tenureMonths;
    }

    public long getUpdatedTimestamp() {
        return updatedTimestamp;
    }

    public String getVersion() {
        return version;
    }

    /**
     * Only the value 1 marks a lifetime product.
     */
    public boolean isLifeTime() {

        return lifeTime == 1;
    }

    public void setDiscount(double discount) {
        this.discount = discount;
    }

    public void setProductPrice(String mProductPrice) {
        this.mProductPrice = mProductPrice;
    }

    public void setSkuDetails(SkuDetails skuDetails) {
        this.skuDetails = skuDetails;
    }

    public void setSkuId(String skuId) {
        this.skuId = skuId;
    }

    @Override
    public String getDisplayName() {
        return displayName;
    }

    /**
     * Turns the numeric id into text, e.g. 42 becomes "42"; an absent productId gives "0".
     */
    @Override
    public String getId() {
        return String.valueOf(productId);
    }

    @Override
    public String getThumbUrl() {
        return thumbUrl;
    }
}
