package com.brinoto;

/**
 * One blendable layer item (a sticker, overlay or APNG) of the editor.
 */
public interface ILayer {

    /**
     * Returns the layer's strength for the given alpha.
     */
    float getStrength(float alpha);

    void setStrength(float strength);

    /**
     * Returns the blend mode index of the layer.
     */
    int getBlendType();

    /**
     * Moves the layer to another blend mode and returns its index.
     */
    int shuffleBlendType();
}
