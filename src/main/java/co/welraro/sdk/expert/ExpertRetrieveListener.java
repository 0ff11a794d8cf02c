/*
 * Callbacks for Expert.get: a cached expert at start, which may be null, a freshly fetched expert,
 * or an error message.
 */
package co.welraro.sdk.expert;

public interface ExpertRetrieveListener {

    public void OnExpertRetrievalStarted(Expert expert);

    public void OnExpertRetrieved(Expert expert);

    public void OnExpertRetrievalFailed(String error);

}
