/*
 * Contact record that Gson maps to snake_case JSON keys. The constructor sets all three lists to
 * empty lists, so a contact built in code can be filled at once. Gson also uses this constructor,
 * so a contact read from JSON that lacks those keys keeps empty lists rather than null.
 */
package fenvinor.journey.fenvinor.com.journey_v2.models;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class Contact {
    @SerializedName("first_name")
    public String firstName;
    @SerializedName("last_name")
    public String lastName;
    @SerializedName("email_addresses")
    public ArrayList<ContactEmailAddress> emailAddresses;
    @SerializedName("phone_numbers")
    public ArrayList<ContactPhoneNumber> phoneNumbers;
    @SerializedName("addresses")
    public ArrayList<ContactAddress> addresses;

    /**
     * The lists start empty rather than null, so callers can add entries or iterate without a null
     * check.
     */
    public Contact() {
        this.emailAddresses = new ArrayList<>();
        this.phoneNumbers = new ArrayList<>();
        this.addresses = new ArrayList<>();
    }
}
