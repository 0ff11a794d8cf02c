package co.welraro.inbox;

/**
 * Presenter for the inbox screen
 *
 */
class InboxPresenter implements InboxContract {

    /**
     * InboxActivity constructs this with itself, the stored username and the user id.
     */
    InboxPresenter(InboxNavigator inboxNavigator,String username,String userId) {
    }

}
