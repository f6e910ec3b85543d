package no.welvivan.welvivan.classes;

/**
 * A class for storing information related to an HttpResponse
 */
public class HttpResponse {

    // The fields reflecting what's returned from the server
    private Defibrillator[] defibrillators;
    /**
     * The constructor sets only status and message; error, user, user_id and defibrillators stay
     * null unless assigned elsewhere.
     */
    private String error;
    private User user;
    private String user_id;
    private String status;
    private String message;

    public HttpResponse(String status, String message){
        this.status = status;
        this.message = message;
    }

    // getters
    public String getStatus() {
        return status;
    }
    public String getMessage() {
        return message;
    }
    public String getError() {
        return error;
    }
    public String getUser_id() {
        return user_id;
    }
    public User getUser() {
        return user;
    }
    public Defibrillator[] getDefibrillators() {
        return defibrillators;
    }

    /**
     * If system.out is used for a HttpResponse object, it will be formatted nicely
     * @return as nicely formatted string
     */
    @Override
    public String toString() {
        // Null fields are skipped and defibrillators is never printed; the user's lines are
        // appended without a label after the User ID line.
        String result = "";
        if (status != null) {
            result += "Status: " + status + System.getProperty("line.separator");
        }
        if (message != null) {
            result += "Message: " + message + System.getProperty("line.separator");
        }
        if (error != null) {
            result += "Error: " + error + System.getProperty("line.separator");
        }
        if (user_id != null) {
            result += "User ID: " + user_id + System.getProperty("line.separator");
        }
        if (user != null) {
            result += user.toString();
        }
        return result;
    }
}
