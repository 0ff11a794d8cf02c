/*
 * Event pairing a User2Response with a success flag. Both setters return the event, so it can be
 * built in one chained expression. The flag defaults to false, so isSuccess stays false until it
 * is set.
 */
package co.welraro.sdk.events;

import co.welraro.sdk.model.response.User2Response;

public class UserResyncDone {

    private User2Response resyncResponse;
    private boolean successStatus;

    public User2Response getResyncResponse() {
        return resyncResponse;
    }

    public UserResyncDone setResyncResponse(User2Response resyncResponse) {
        this.resyncResponse = resyncResponse;
        return this;
    }

    public boolean isSuccess() {
        return successStatus;
    }

    public UserResyncDone setSuccessStatus(boolean successStatus) {
        this.successStatus = successStatus;
        return this;
    }

}
