/*
 * Reads the device's contacts through the ContentResolver and turns each into a Contact model with
 * name, phone numbers, email addresses and postal addresses. getInstance keeps one instance
 * holding a Context, and getRelations uses that Context to reach the provider. For each row of the
 * contacts table, getRelations takes the contact ID and runs four more queries on the data tables.
 * It copies each returned row into a model object and closes each cursor before opening the next.
 */
package fenvinor.journey.fenvinor.com.journey_v2.services;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract;

import java.util.ArrayList;

import fenvinor.journey.fenvinor.com.journey_v2.models.Contact;
import fenvinor.journey.fenvinor.com.journey_v2.models.ContactAddress;
import fenvinor.journey.fenvinor.com.journey_v2.models.ContactEmailAddress;
import fenvinor.journey.fenvinor.com.journey_v2.models.ContactPhoneNumber;

public class ContactsService {

    private static ContactsService instance = null;
    private Context context;

    protected ContactsService(Context context) {
        this.context = context;
    }

    /**
     * The Context passed on the first call is kept for good; the argument is ignored on every
     * later call.
     */
    public static ContactsService getInstance(Context context){
        if(instance == null) {
            instance = new ContactsService(context);
        }
        return instance;
    }

    public ArrayList<Contact> getRelations() {

        ArrayList<Contact> result = new ArrayList<>();

        ContentResolver contentResolver = this.context.getContentResolver();

        // Null projection, selection and sort order: every column of every contact row, in the
        // provider's order.
        Cursor cursor = contentResolver.query(ContactsContract.Contacts.CONTENT_URI, null, null, null, null);

        try {
            while (cursor.moveToNext()) {

                Contact contact = new Contact();

                // This ID is joined straight into the selection of each of the four queries below,
                // so each of those queries returns only this contact's rows.
                String contactId = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts._ID));

                // Name

                String whereName = ContactsContract.Data.MIMETYPE + " = ?" + " AND " + ContactsContract.Data.CONTACT_ID + " = " + contactId;
                // Only the MIMETYPE is bound as a parameter, which limits the Data rows to
                // structured-name entries.
                String[] whereNameParams = new String[]{ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE};
                Cursor nameCur = contentResolver.query(ContactsContract.Data.CONTENT_URI, null, whereName, whereNameParams, ContactsContract.CommonDataKinds.StructuredName.GIVEN_NAME);
                // If a contact has several structured-name rows, each pass overwrites both fields,
                // so the row last in given-name order wins; with no rows the fields keep whatever
                // the model set.
                while (nameCur.moveToNext()) {
                    contact.firstName = nameCur.getString(nameCur.getColumnIndex(ContactsContract.CommonDataKinds.StructuredName.GIVEN_NAME));
                    contact.lastName = nameCur.getString(nameCur.getColumnIndex(ContactsContract.CommonDataKinds.StructuredName.FAMILY_NAME));
                }

                // Each query cursor is closed before the next query runs, so at most two cursors
                // are open at once: the contacts cursor and one other.
                nameCur.close();

                // Phone numbers

                Cursor phones = contentResolver.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = " + contactId, null, null);

                while (phones.moveToNext()) {
                    ContactPhoneNumber contactPhoneNumber = new ContactPhoneNumber();
                    String phoneNumber = phones.getString(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                    int type = phones.getInt(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.TYPE));
                    // Types other than home, mobile and work, such as fax or custom, leave title
                    // unassigned, but the number is still added.
                    switch (type) {
                        case ContactsContract.CommonDataKinds.Phone.TYPE_HOME:
                            contactPhoneNumber.title = "Home";
                            break;
                        case ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE:
                            contactPhoneNumber.title = "Mobile";
                            break;
                        case ContactsContract.CommonDataKinds.Phone.TYPE_WORK:
                            contactPhoneNumber.title = "Work";
                            break;
                    }
                    contactPhoneNumber.phoneNumber = phoneNumber;
                    contact.phoneNumbers.add(contactPhoneNumber);
                }

                phones.close();

                // Email addresses

                Cursor emailAddresses = contentResolver.query(ContactsContract.CommonDataKinds.Email.CONTENT_URI, null, ContactsContract.CommonDataKinds.Email.CONTACT_ID + " = " + contactId, null, null);

                while (emailAddresses.moveToNext()) {
                    ContactEmailAddress contactEmailAddress = new ContactEmailAddress();
                    // Email.DATA holds the address string itself.
                    String emailAddress = emailAddresses.getString(emailAddresses.getColumnIndex(ContactsContract.CommonDataKinds.Email.DATA));
                    int type = emailAddresses.getInt(emailAddresses.getColumnIndex(ContactsContract.CommonDataKinds.Email.TYPE));
                    // Only home and work get a title; mobile, other and custom addresses are added
                    // without one.
                    switch (type) {
                        case ContactsContract.CommonDataKinds.Email.TYPE_HOME:
                            contactEmailAddress.title = "Home";
                            break;
                        case ContactsContract.CommonDataKinds.Email.TYPE_WORK:
                            contactEmailAddress.title = "Work";
                            break;
                    }
                    contactEmailAddress.emailAddress = emailAddress;
                    contact.emailAddresses.add(contactEmailAddress);
                }

                emailAddresses.close();

                // Addresses

                Cursor addresses = contentResolver.query(ContactsContract.CommonDataKinds.StructuredPostal.CONTENT_URI, null, ContactsContract.CommonDataKinds.StructuredPostal.CONTACT_ID + " = " + contactId, null, null);

                while (addresses.moveToNext()) {
                    ContactAddress contactAddress = new ContactAddress();
                    // Each postal part is copied separately and may be null when the stored
                    // address lacks it; the formatted-address column is not read.
                    String address1 = addresses.getString(addresses.getColumnIndex(ContactsContract.CommonDataKinds.StructuredPostal.STREET));
                    String city = addresses.getString(addresses.getColumnIndex(ContactsContract.CommonDataKinds.StructuredPostal.CITY));
                    String country = addresses.getString(addresses.getColumnIndex(ContactsContract.CommonDataKinds.StructuredPostal.COUNTRY));
                    String state = addresses.getString(addresses.getColumnIndex(ContactsContract.CommonDataKinds.StructuredPostal.REGION));
                    String zip = addresses.getString(addresses.getColumnIndex(ContactsContract.CommonDataKinds.StructuredPostal.POSTCODE));
                    int type = addresses.getInt(addresses.getColumnIndex(ContactsContract.CommonDataKinds.StructuredPostal.TYPE));
                    switch (type) {
                        case ContactsContract.CommonDataKinds.StructuredPostal.TYPE_HOME:
                            contactAddress.title = "Home";
                            break;
                        case ContactsContract.CommonDataKinds.StructuredPostal.TYPE_WORK:
                            contactAddress.title = "Work";
                            break;
                    }
                    contactAddress.address1 = address1;
                    contactAddress.city = city;
                    contactAddress.country = country;
                    contactAddress.state = state;
                    contactAddress.zip = zip;
                    contact.addresses.add(contactAddress);
                }

                addresses.close();

                // Add contact to array

                result.add(contact);
            }
            // Reached only when every query in the loop returned a cursor.
            cursor.close();
        } catch (NullPointerException e) {
        }

        // A null cursor from any query throws NullPointerException, and the empty catch absorbs
        // it; the list then holds the contacts finished before that point, for example none if the
        // first query returned null.
        return result;
    }

}
