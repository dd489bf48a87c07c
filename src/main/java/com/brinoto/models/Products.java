/*
 * Holds the product array found under the "body" key; getSkuIds maps each product to its getSkuId,
 * keeping list order.
 */
package com.brinoto.models;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class Products extends BusinessObject {

    private static final long serialVersionUID = 1L;

    @SerializedName("body")
    private ArrayList<Product> mProducts;

    @Override
    public ArrayList<Product> getArrlistItem() {
        return mProducts;
    }

    public ArrayList<Product> getProducts() {
        return mProducts;
    }

    /**
     * Returns an empty list rather than null when no products were parsed; products without a sku
     * add null entries.
     */
    public ArrayList<String> getSkuIds() {
        ArrayList<String> skuIds = new ArrayList<>();
        if (mProducts != null) {
            for (Product product : mProducts)
                skuIds.add(product.getSkuId());
        }
        return skuIds;
    }
}
