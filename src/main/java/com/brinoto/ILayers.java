package com.brinoto;

import java.util.ArrayList;

/**
 * A group of layer items, e.g. one sticker category.
 */
public interface ILayers {

    /**
     * Returns the group's layer items.
     */
    ArrayList getLayerLists();
}
