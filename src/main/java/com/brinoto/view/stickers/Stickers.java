/*
 * Model of a sticker pack, filled by Gson from JSON, that holds its stickers along with pricing,
 * category and display data. The sticker list is kept in this class's own field and is also handed
 * to the base class through setItems whenever setArrayList runs. Numeric codes are mapped here:
 * pro selects the ProductType, and primaryCategoryId selects a UrlTypes.TYPE by its position in
 * the enum.
 */
package com.brinoto.view.stickers;

import com.android.volley.UrlTypes;
import com.google.gson.annotations.SerializedName;
import com.brinoto.ILayers;
import com.brinoto.features.BaseFilter;
import com.brinoto.models.StickerBase;

import java.util.ArrayList;
import java.util.FormatFlagsConversionMismatchException;
import java.util.List;

public class Stickers extends StickerBase implements ILayers {

    private static final long serialVersionUID = 1L;
    @SerializedName("gaName")
    private String gaName;
    private BaseFilter.FilterType blendMode;
    /**
     * Gson fills this from either a "body" or a "storeProductImages" JSON key.
     */
    @SerializedName(alternate = "storeProductImages", value = "body")
    private ArrayList<Sticker> arrayList;

    @SerializedName("displayName")
    private String displayName;

    @SerializedName("productId")
    private String productId;
    @SerializedName("thumbUrl")
    private String thumbUrl;
    @SerializedName("scale")
    private String scale;
    @SerializedName("version")
    private String version;

    @SerializedName("skuId")
    private String skuId;

    @SerializedName("pro")
    private int pro;
    @SerializedName("price")
    private String price;
    @SerializedName("discount")
    private double discount;
    @SerializedName("listPrice")
    private double listPrice;
    @SerializedName("currency")
    private String currency;
    @SerializedName("defaultPrice")
    private double defaultPrice;
    @SerializedName("videoId")
    private String videoId;
    private int opacity;
    @SerializedName("lang")
    private String lang;
    @SerializedName("desc")
    private String desc;
    /**
     * Stays -1 until setGroupIndex assigns a group.
     */
    private int groupIndex = -1;
    private int position = 0;
    private int drawableId;

    @SerializedName("primaryCategoryName")
    private String primaryCategoryName;
    @SerializedName("primaryCategoryId")
    private int primaryCategoryId;


    /**
     * Passes one empty list to the super constructor, then calls setArrayList with a second empty
     * list, which goes both to the field and to setItems.
     */
    public Stickers(int id, String displayName, int drawableId){
        super(displayName, new ArrayList<Sticker>());
        productId = String.valueOf(id);
        this.displayName = displayName;
        this.drawableId = drawableId;
        setArrayList(new ArrayList<Sticker>());
    }
    public int getGroupIndex() {
        return groupIndex;
    }

    public void setGroupIndex(int groupIndex) {
        this.groupIndex = groupIndex;
    }

    public double getDefaultPrice() {
        return defaultPrice;
    }

    public void setDefaultPrice(double defaultPrice) {
        this.defaultPrice = defaultPrice;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public void setDiscount(double discount) {
        this.discount = discount;
    }

    public void setListPrice(double listPrice) {
        this.listPrice = listPrice;
    }

    /**
     * A null or non-numeric scale string falls back to 1.0: "0.8" gives 0.8, and null gives 1.0.
     */
    public float getScale() {
        try {
            return Float.parseFloat(scale);
        } catch (FormatFlagsConversionMismatchException | NumberFormatException | NullPointerException e) {
            return 1.0f;
        }
    }
    public void setScale(String scale) {
        this.scale = scale;
    }

    public String getGaName() {
        return gaName;
    }

    public void setGaName(String gaName) {
        this.gaName = gaName;
    }

    public BaseFilter.FilterType getBlendMode() {
        return blendMode;
    }

    public void setBlendMode(BaseFilter.FilterType blendMode) {
        this.blendMode = blendMode;
    }

    public int getPrimaryCategoryId() {
        return primaryCategoryId;
    }

    public void setPrimaryCategoryId(int primaryCategoryId) {
        this.primaryCategoryId = primaryCategoryId;
    }

    public String getPrimaryCategoryName() {
        return primaryCategoryName;
    }

    public void setPrimaryCategoryName(String primaryCategoryName) {
        this.primaryCategoryName = primaryCategoryName;
    }


    public int getDrawableId() {
        return drawableId;
    }

    public void setDrawableId(int drawableId) {
        this.drawableId = drawableId;
    }

    public double getListPrice() {
        return listPrice;
    }

    public int getOpacity() {
        return opacity;
    }

    public void setOpacity(int opacity) {
        this.opacity = opacity;
    }

    /**
     * pro 0 is FREE and 1 is PAID; 2 or any other value, such as -1 or 5, is SIGNIN_UNLOCK.
     */
    public ProductType getProductType() {
        switch (pro){
            case 0: return ProductType.FREE;
            case 1: return ProductType.PAID;
            case 2: return ProductType.SIGNIN_UNLOCK;
        }
        return ProductType.SIGNIN_UNLOCK;
    }

    public static enum ProductType {
        SIGNIN_UNLOCK,PAID, FREE;
    }

    /**
     * Only PAID packs count as premium; FREE and SIGNIN_UNLOCK packs do not.
     */
    public boolean isPremium() {
        return (getProductType() == ProductType.PAID);
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public void setId(String id){
        productId = id;
    }
    public String getId() {
        return productId;
    }

    public void setLang(String lang) {
        this.lang = lang;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    /**
     * Passes the same list object to setItems, so the field and the base class are given one
     * shared list.
     */
    public void setArrayList(ArrayList<Sticker> arrayList){
        this.arrayList = arrayList;
        setItems(arrayList);
    }

    @Override
    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    /**
     * Treats primaryCategoryId as a position in UrlTypes.TYPE.values(): 0 selects the first
     * constant. A negative id, or one at or past the number of constants, throws
     * ArrayIndexOutOfBoundsException.
     */
    public UrlTypes.TYPE getType() {
        return UrlTypes.TYPE.values()[primaryCategoryId];
    }

    @Override
    public String getThumbUrl() {
        return thumbUrl;
    }

    public void setThumbUrl(String thumbUrl) {
        this.thumbUrl = thumbUrl;
    }

    public void setSkuId(String skuId) {
        this.skuId = skuId;
    }

    public String getSkuId() {
        return skuId;
    }

    @Override
    public List<Sticker> getItems() {
        // Returns the field directly, even when it is null, unlike getLayerLists.
        return arrayList;
    }

    @Override
    public ArrayList<Sticker> getArrlistItem() {
        return arrayList;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public String getVideoId() {
        return videoId;
    }

    @Override
    public ArrayList getLayerLists() {
        // A null list yields a new empty list on each call, and that list is not stored, so adding
        // to it does not change this pack.
        return arrayList == null ? new ArrayList<>():arrayList;
    }

    public int getItemCount() {
        // Needs a non-null list; a pack whose list was never set throws NullPointerException here.
        return arrayList.size();
    }
}
