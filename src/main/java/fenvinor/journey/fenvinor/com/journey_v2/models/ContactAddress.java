/*
 * Holds one postal address of a contact; Gson maps each public string field to and from the JSON
 * key of the same name.
 */
package fenvinor.journey.fenvinor.com.journey_v2.models;

import com.google.gson.annotations.SerializedName;

public class ContactAddress {
    @SerializedName("title")
    public String title;
    @SerializedName("address1")
    public String address1;
    @SerializedName("city")
    public String city;
    @SerializedName("state")
    public String state;
    @SerializedName("zip")
    public String zip;
    @SerializedName("country")
    public String country;
}
