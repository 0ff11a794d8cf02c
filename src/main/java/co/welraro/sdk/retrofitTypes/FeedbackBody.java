/*
 * Request body for the feedback POST. Gson takes its JSON keys from these field names, so renaming
 * a field changes what the server receives.
 */
package co.welraro.sdk.retrofitTypes;

public class FeedbackBody {
    int business_id;
    String user_id;
    boolean query_resolved;
    int query_rating;
    String feedback;

    /**
     * Copies each argument unchanged, with no range check on query_rating.
     */
    public FeedbackBody(int bsnId,
                        String usrId,
                        boolean query_resolved,
                        int query_rating,
                        String feedback) {
        this.business_id = bsnId;
        this.user_id = usrId;
        this.query_resolved = query_resolved;
        this.query_rating = query_rating;
        this.feedback = feedback;
    }
}
