/*
 * Carries the signed-in user's profile, money, settings and lists between the server's JSON and
 * the app's cache. Each field has a plain getter and setter, and the getters return the stored
 * objects themselves, so a list read through one can be changed in place. toString prints every
 * field, the transient expirationMilis too, so a printed user can show a value that a JSON round
 * trip drops.
 */
package com.garrilin.streannott.model.user;

import java.util.List;

/**
 * The logged-in user as the server sends it. gender is 1 for the checked switch and 0 otherwise;
 * dateOfBirth is in ms (0 when unknown); balance and balanceInsideGame are in cents.
 * expirationMilis is set by the app when the user is cached, to know when to ask again.
 * couponCodeStatus says what became of the coupon code given at registration (0 none, 1 to 3 the
 * outcomes RegisterActivity shows).
 */
public class UserDTO {

    private String id;
    private String username;
    private String firstname;
    private String lastname;
    private String image;
    private String address;
    private String phone;
    private String state;
    private String city;
    private String country;
    /**
     * zip and gender are Integer, not int, so a missing value stays null rather than 0; unboxing
     * either into an int while it is null throws NullPointerException.
     */
    private Integer zip;
    private Integer gender;
    /**
     * As a primitive, an absent date and an unknown one both read as 0.
     */
    private long dateOfBirth;
    private String paypalEmail;
    /**
     * A double, so 1999.0 stands for 19.99 once divided by 100.
     */
    private double balance;
    /**
     * A second balance kept apart from balance; neither is worked out from the other in this
     * class.
     */
    private double balanceInsideGame;
    /**
     * Both flags are false until the server sends true.
     */
    private boolean acceptedSelfieAdsTerms;
    private boolean blockedForInsideChat;
    /**
     * transient, like the same field of UserServicesDTO and ResellerDTO: it is never read from or
     * written to JSON and stays 0 until set.
     */
    private transient long expirationMilis;
    private int couponCodeStatus;
    /**
     * One id list per favourite kind; each is null, not empty, until set, so check for null before
     * iterating.
     */
    private List<String> favoriteChannelIds;
    private List<String> favoriteRadioIds;
    private List<String> favoriteVodIds;
    /**
     * The user's videos, reminders and poll answers, each null until set.
     */
    private List<UserVideoDTO> userVideos;
    private List<ReminderDTO> reminders;
    private List<UserPollAnswer> pollAnswers;

    /**
     * Leaves every object field null, every number 0 and every flag false, so fields missing from
     * the JSON keep these defaults.
     */
    public UserDTO() {
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getFirstname() {
        return firstname;
    }

    public void setFirstname(String firstname) {
        this.firstname = firstname;
    }

    public String getLastname() {
        return lastname;
    }

    public void setLastname(String lastname) {
        this.lastname = lastname;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public Integer getZip() {
        return zip;
    }

    public void setZip(Integer zip) {
        this.zip = zip;
    }

    public Integer getGender() {
        return gender;
    }

    public void setGender(Integer gender) {
        this.gender = gender;
    }

    public long getDateOfBirth() {
        return dateOfBirth;
    }

    public void setDateOfBirth(long dateOfBirth) {
        this.dateOfBirth = dateOfBirth;
    }

    public String getPaypalEmail() {
        return paypalEmail;
    }

    public void setPaypalEmail(String paypalEmail) {
        this.paypalEmail = paypalEmail;
    }

    public double getBalance() {
        return balance;
    }

    public void setBalance(double balance) {
        this.balance = balance;
    }

    public double getBalanceInsideGame() {
        return balanceInsideGame;
    }

    public void setBalanceInsideGame(double balanceInsideGame) {
        this.balanceInsideGame = balanceInsideGame;
    }

    public boolean isAcceptedSelfieAdsTerms() {
        return acceptedSelfieAdsTerms;
    }

    public void setAcceptedSelfieAdsTerms(boolean acceptedSelfieAdsTerms) {
        this.acceptedSelfieAdsTerms = acceptedSelfieAdsTerms;
    }

    /**
     * Named with get, not is, unlike isAcceptedSelfieAdsTerms above.
     */
    public boolean getBlockedForInsideChat() {
        return blockedForInsideChat;
    }

    public void setBlockedForInsideChat(boolean blockedForInsideChat) {
        this.blockedForInsideChat = blockedForInsideChat;
    }

    public long getExpirationMilis() {
        return expirationMilis;
    }

    /**
     * As the field is transient, a user freshly parsed from JSON has 0 here until this is called
     * again.
     */
    public void setExpirationMilis(long expirationMilis) {
        this.expirationMilis = expirationMilis;
    }

    public int getCouponCodeStatus() {
        return couponCodeStatus;
    }

    public void setCouponCodeStatus(int couponCodeStatus) {
        this.couponCodeStatus = couponCodeStatus;
    }

    public List<String> getFavoriteChannelIds() {
        return favoriteChannelIds;
    }

    public void setFavoriteChannelIds(List<String> favoriteChannelIds) {
        this.favoriteChannelIds = favoriteChannelIds;
    }

    public List<String> getFavoriteRadioIds() {
        return favoriteRadioIds;
    }

    public void setFavoriteRadioIds(List<String> favoriteRadioIds) {
        this.favoriteRadioIds = favoriteRadioIds;
    }

    public List<String> getFavoriteVodIds() {
        return favoriteVodIds;
    }

    public void setFavoriteVodIds(List<String> favoriteVodIds) {
        this.favoriteVodIds = favoriteVodIds;
    }

    public List<UserVideoDTO> getUserVideos() {
        return userVideos;
    }

    public void setUserVideos(List<UserVideoDTO> userVideos) {
        this.userVideos = userVideos;
    }

    public List<ReminderDTO> getReminders() {
        return reminders;
    }

    public void setReminders(List<ReminderDTO> reminders) {
        this.reminders = reminders;
    }

    /**
     * Each answer pairs a poll id with the chosen answer; see UserPollAnswer.
     */
    public List<UserPollAnswer> getPollAnswers() {
        return pollAnswers;
    }

    public void setPollAnswers(List<UserPollAnswer> pollAnswers) {
        this.pollAnswers = pollAnswers;
    }

    @Override
    public String toString() {
        // Lists print through List.toString, which calls each element's own toString, so poll
        // answers appear as UserPollAnswer{id='…', answer='…'}; a null list prints as null and an
        // empty one as [].
        return "UserDTO{" +
                "id='" + id + '\'' +
                ", username='" + username + '\'' +
                ", firstname='" + firstname + '\'' +
                ", lastname='" + lastname + '\'' +
                ", image='" + image + '\'' +
                ", address='" + address + '\'' +
                ", phone='" + phone + '\'' +
                ", state='" + state + '\'' +
                ", city='" + city + '\'' +
                ", country='" + country + '\'' +
                ", zip=" + zip +
                ", gender=" + gender +
                ", dateOfBirth=" + dateOfBirth +
                ", paypalEmail='" + paypalEmail + '\'' +
                ", balance=" + balance +
                ", balanceInsideGame=" + balanceInsideGame +
                ", acceptedSelfieAdsTerms=" + acceptedSelfieAdsTerms +
                ", blockedForInsideChat=" + blockedForInsideChat +
                ", expirationMilis=" + expirationMilis +
                ", couponCodeStatus=" + couponCodeStatus +
                ", favoriteChannelIds=" + favoriteChannelIds +
                ", favoriteRadioIds=" + favoriteRadioIds +
                ", favoriteVodIds=" + favoriteVodIds +
                ", userVideos=" + userVideos +
                ", reminders=" + reminders +
                ", pollAnswers=" + pollAnswers +
                '}';
    }
}
