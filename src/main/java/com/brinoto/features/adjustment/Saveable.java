package com.brinoto.features.adjustment;

import org.json.JSONObject;

/**
 * Settings that can be written out as JSON, e.g. into a draft.
 */
public interface Saveable {

    /**
     * Returns the settings as a JSON object.
     */
    JSONObject archive();
}
