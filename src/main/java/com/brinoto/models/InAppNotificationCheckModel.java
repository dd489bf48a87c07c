/*
 * Reads "body.available" from the response; isAvailable returns false when the body object is
 * absent as well as when the flag is false or missing.
 */
package com.brinoto.models;

import com.google.gson.annotations.SerializedName;

public class InAppNotificationCheckModel extends Base {

    @SerializedName("body")
    private AvailabilityModel availabilityModel;

    class AvailabilityModel {
        @SerializedName("available")
        private boolean available;
    }

    public boolean isAvailable(){
        if(availabilityModel != null){
            return availabilityModel.available;
        }
        return false;
    }
}
