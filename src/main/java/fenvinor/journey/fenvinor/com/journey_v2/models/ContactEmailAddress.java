/*
 * Labelled email address of a contact, with the address mapped to JSON key email_address.
 */
package fenvinor.journey.fenvinor.com.journey_v2.models;

import com.google.gson.annotations.SerializedName;

public class ContactEmailAddress {
    @SerializedName("title")
    public String title;
    @SerializedName("email_address")
    public String emailAddress;
}
