package no.welvivan.welvivan.classes;

/**
 * A class for containing a user, with corresponding getters for all values
 * A user contains the name, phone number and Email of a first responder
 * When used for registering an account, not all values will be present
 * Some fields are only present when retrieving an account from the server
 */
public class User {

    private String firstName;
    private String lastName;
    private String phoneNumber;
    private String email;
    private String userId;
    private boolean approved;
    private String expires;

    /**
     * Full form of an account retrieved from the server, including userId, approval state and
     * expiry text.
     */
    public User(String firstName, String lastName, String phoneNumber, String email, String userId, boolean approved, String expires) {
        this.firstName = firstName;
        this.lastName = lastName;
        this.phoneNumber = phoneNumber;
        this.email = email;
        this.userId = userId;
        this.approved = approved;
        this.expires = expires;

    }

    /**
     * Registration form: userId and expires stay null and approved stays false.
     */
    public User(String firstName, String lastName, String phoneNumber, String email) {
        this.firstName = firstName;
        this.lastName = lastName;
        this.phoneNumber = phoneNumber;
        this.email = email;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public String getEmail() {
        return email;
    }

    public String getUserId() {
        return userId;
    }

    /**
     * Always false for a user made with the four-argument constructor.
     */
    public boolean isApproved() {
        return approved;
    }

    public String getExpires() {
        return expires;
    }

    @Override
    public String toString() {
        // Only non-null text fields are printed, each ending in the platform line separator.
        // approved and expires are never included, so a registration user prints at most four
        // lines.
        String result = "";
        if (firstName != null) {
            result += "First name: " + firstName + System.getProperty("line.separator");
        }
        if (lastName != null) {
            result += "Last name: " + lastName + System.getProperty("line.separator");
        }
        if (phoneNumber != null) {
            result += "Phone number: " + phoneNumber + System.getProperty("line.separator");
        }
        if (email != null) {
            result += "Email: " + email + System.getProperty("line.separator");
        }
        if (userId != null) {
            result += "UserID: " + userId + System.getProperty("line.separator");
        }
        return result;
    }
}
