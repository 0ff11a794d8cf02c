package co.welraro.inbox;

import ai.welraro.android.sdk.util.LifecycleAware;

/**
 * Interface for Inbox Contracts between the V and P parts of MVP
 */
interface InboxContract extends LifecycleAware {
    /**
     * An empty interface; InboxActivity implements it and passes itself to InboxPresenter.
     */
    interface InboxNavigator {}
}
