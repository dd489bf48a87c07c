/*
 * Model of one sticker, filled by Gson from JSON, passed between components as a Parcelable and
 * also Serializable. Besides URLs and display data it holds a list of blend configurations.
 * getBlendType loads the blend mode and strength from the selected configuration on first use,
 * shuffleBlendType steps through the configurations in a cycle, and reinitialize makes the next
 * getBlendType load again. Without configurations the defaults are blend mode 0 and strength 0.33.
 */
package com.brinoto.view.stickers;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;
import com.brinoto.ILayer;
import com.brinoto.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.FormatFlagsConversionMismatchException;

public class Sticker implements Serializable, ILayer, Parcelable {

    private static final long serialVersionUID = 1L;

    /**
     * Rebuilds stickers through the Parcel constructor, which must read fields in exactly the
     * order writeToParcel writes them.
     */
    public static final Creator<Sticker> CREATOR = new Creator<Sticker>() {
        @Override
        public Sticker createFromParcel(Parcel in) {
            return new Sticker(in);
        }

        @Override
        public Sticker[] newArray(int size) {
            return new Sticker[size];
        }
    };
    @SerializedName("contentUrl")
    private String contentUrl;
    @SerializedName("productImageId")
    private String productImageId;
    /**
     * Read as an int from the JSON "pro" field; isPremium treats only the value 1 as premium.
     */
    @SerializedName("pro")
    private int premium;

    public int getThumbId() {
        return thumbId;
    }

    public void setThumbId(int thumbId) {
        this.thumbId = thumbId;
    }

    public void setDrawableId(int drawableId) {
        this.drawableId = drawableId;
    }

    @SerializedName("name")
    private String name;
    @SerializedName("thumbUrl")
    private String thumbUrl;
    @SerializedName("imgUrl")
    private String imgUrl;
    @SerializedName("displayName")
    private String displayName;
    @SerializedName("repeat")
    private int repeat;
    @SerializedName("scale")
    private String scale;
    /**
     * Has no SerializedName, so its value comes from setDrawableId or a parcel; 0 makes
     * getDrawableId fall back to the default thumbnail.
     */
    private int drawableId;

    @SerializedName("configList")
    private ArrayList<Config> config;

    /**
     * Position in config of the configuration in use; shuffleBlendType advances it.
     */
    private int selectedIndex = 0;
    private int thumbId = -1;
    private String path;
    private float strength = 0.33f;
    private int blendMode = -1;
    /**
     * Whether blendMode and strength have been loaded from config; reinitialize clears it.
     */
    private boolean isInitialized;

    /**
     * Reads the same sixteen fields in the order writeToParcel writes them. config is not in the
     * parcel, so a rebuilt sticker has null config. Unless isInitialized arrives as true, it falls
     * back to mode 0 and strength 0.33.
     */
    protected Sticker(Parcel in) {
        productImageId = in.readString();
        name = in.readString();
        thumbUrl = in.readString();
        imgUrl = in.readString();
        displayName = in.readString();
        repeat = in.readInt();
        scale = in.readString();
        selectedIndex = in.readInt();
        drawableId = in.readInt();
        thumbId = in.readInt();
        strength = in.readFloat();
        blendMode = in.readInt();
        isInitialized = in.readByte() != 0;
        path = in.readString();
        contentUrl = in.readString();
        premium = in.readInt();
    }


    public int getRepeat() {
        return repeat;
    }

    public void setRepeat(int repeat) {
        this.repeat = repeat;
    }

    /**
     * A null or non-numeric scale string falls back to 1.0: "1.5" gives 1.5, and "abc" gives 1.0.
     */
    public float getScale() {
        float value = 1.0f;
        try {
            value = Float.parseFloat(scale);
        } catch (FormatFlagsConversionMismatchException | NumberFormatException | NullPointerException e) {
        }
        return value;
    }

    public void setScale(String scale) {
        this.scale = scale;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }


    public String getThumbUrl() {
        return thumbUrl;
    }

    public void setThumbUrl(String thumbUrl) {
        this.thumbUrl = thumbUrl;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public String getContentUrl() {
        return contentUrl;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getDrawableId() {
        // Any value of 0 or below selects the default overlay thumbnail.
        return drawableId > 0 ? drawableId : R.drawable.default_overlay_thumb;
    }

    public String getId() {
        return productImageId;
    }

    public String getName() {
        return name;
    }

    public boolean isPremium() {
        // Only a pro value of exactly 1 counts; 0, 2 or any other value does not.
        return premium == 1;
    }

    public void setId(int id) {
        this.productImageId = String.valueOf(id);
    }

    /**
     * Returns imgUrl when optimized is true or when contentUrl is null or empty; otherwise it
     * returns contentUrl.
     */
    public String getVideoUrl(boolean optimized) {
        if (optimized || TextUtils.isEmpty(contentUrl)) {
            return imgUrl;
        } else {
            return contentUrl;
        }

    }

    @Override
    public float getStrength(float alpha) {
        // The alpha argument is not used; the stored strength is returned as it is.
        return strength;
    }

    @Override
    public void setStrength(float size) {
        this.strength = size;
    }

    public void createDummyConfig() {

    }

    @Override
    public int getBlendType() {
        // The first call loads blendMode and strength from the configuration at selectedIndex.
        // Later calls return the stored mode until reinitialize clears the flag.
        if (!isInitialized) {
            isInitialized = true;
            if (config != null && config.size() > 0) {
                blendMode = config.get(selectedIndex).getBlendType();
                // The configuration's opacity string must parse as a float, or Float.parseFloat
                // throws out of this method.
                strength = Float.parseFloat(config.get(selectedIndex).getStrength());
            } else {
                blendMode = 0;
                strength = .33f;
            }
        }
        return blendMode;
    }

    /**
     * The next getBlendType reloads from the configuration at the current selectedIndex, or falls
     * back to the defaults. Either way it overwrites any value given through setStrength.
     */
    public void reinitialize() {
        isInitialized = false;
    }

    public ArrayList<Config> getConfig() {
        return config;
    }

    @Override
    public int shuffleBlendType() {
        if (config != null && config.size() > 0) {
            // Advances in a cycle: with three configurations, index 2 moves to 3, which wraps back
            // to 0.
            selectedIndex++;
            if (selectedIndex >= config.size()) {
                selectedIndex = 0;
            }
            blendMode = getConfig().get(selectedIndex).getBlendType();
            strength = Float.parseFloat(getConfig().get(selectedIndex).getStrength());
        } else {
            blendMode = 0;
            strength = .33f;
        }
        return blendMode;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This field order defines the parcel layout that the Parcel constructor reads back, so
        // any change here needs the same change there.
        dest.writeString(productImageId);
        dest.writeString(name);
        dest.writeString(thumbUrl);
        dest.writeString(imgUrl);
        dest.writeString(displayName);
        dest.writeInt(repeat);
        dest.writeString(scale);
        dest.writeInt(selectedIndex);
        dest.writeInt(drawableId);
        dest.writeInt(thumbId);
        dest.writeFloat(strength);
        dest.writeInt(blendMode);
        dest.writeByte((byte) (isInitialized ? 1 : 0));
        dest.writeString(path);
        dest.writeString(contentUrl);
        dest.writeInt(premium);
    }


    /**
     * One blend configuration from JSON: a blend type number and an opacity string, which Sticker
     * parses as its strength.
     */
    public static class Config implements Serializable {
        private static final long serialVersionUID = 1L;

        @SerializedName("blendType")
        private int blendType;

        @SerializedName("opacity")
        private String opacity;

        public int getBlendType() {
            return blendType;
        }

        public String getStrength() {
            return opacity;
        }
    }
}
