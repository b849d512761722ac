/*
 * Builds the request body by setting every field once in the single constructor. It has no getters
 * or setters, so its content is read only by serializing its fields. toString exists for logging.
 */
package com.garrilin.streannott.model.post;

import java.util.List;
import java.util.Map;

/**
 * Body of the register and update-user calls, serialized by Gson from its fields. gender is 1 or
 * 0, dateOfBirth is in ms, and additionalFields holds the poll answers keyed by poll id.
 */
public class RegisterUser {

    private String username;
    private String password;
    private String firstname;
    private String lastname;
    private long dateOfBirth;
    private String city;
    private String state;
    private int gender;
    private String address;
    private String phone;
    /**
     * Both a list of reseller ids and a single reseller id are sent, and the constructor stores
     * them as given without checking that they agree.
     */
    private List<String> resellerIds;
    private String resellerId;
    /**
     * zip is an int, so a postal code with a leading zero such as "01234" is held as 1234, and a
     * code containing letters cannot be held at all.
     */
    private int zip;
    private String country;
    private Map<String, String> additionalFields;

    public RegisterUser(String username, String password, String firstname, String lastname, long dateOfBirth,
                        String city, String state, int gender, String address, String phone, List<String> resellerIds,
                        String resellerId, int zip, String country, Map<String, String> additionalFields) {
        this.username = username;
        this.password = password;
        this.firstname = firstname;
        this.lastname = lastname;
        this.dateOfBirth = dateOfBirth;
        this.city = city;
        this.state = state;
        this.gender = gender;
        this.address = address;
        this.phone = phone;
        this.resellerIds = resellerIds;
        this.resellerId = resellerId;
        this.zip = zip;
        this.country = country;
        // The map is stored by reference, not copied, so changes the caller makes to it after
        // construction show up in the body that gets serialized.
        this.additionalFields = additionalFields;
    }

    /**
     * Leaves out the password.
     */
    @Override
    public String toString() {
        // Null fields print as the word null. The address, phone number and date of birth are all
        // still printed here.
        return "RegisterUser{" +
                "username='" + username + '\'' +
                ", firstname='" + firstname + '\'' +
                ", lastname='" + lastname + '\'' +
                ", dateOfBirth=" + dateOfBirth +
                ", city='" + city + '\'' +
                ", state='" + state + '\'' +
                ", gender=" + gender +
                ", address='" + address + '\'' +
                ", phone='" + phone + '\'' +
                ", resellerIds=" + resellerIds +
                ", resellerId='" + resellerId + '\'' +
                ", zip=" + zip +
                ", country='" + country + '\'' +
                ", additionalFields=" + additionalFields +
                '}';
    }
}
