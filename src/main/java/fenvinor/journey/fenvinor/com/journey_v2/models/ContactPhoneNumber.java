/*
 * Labelled phone number of a contact; Gson maps phoneNumber to the JSON key "number".
 */
package fenvinor.journey.fenvinor.com.journey_v2.models;

import com.google.gson.annotations.SerializedName;

public class ContactPhoneNumber {
    @SerializedName("title")
    public String title;
    @SerializedName("number")
    public String phoneNumber;
}
