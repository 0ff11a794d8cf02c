// Stand-in for the food-ordering SDK's callback to its host app
// (com.library.zomato.ordering.listeners.MainAppCommunicator), as the host implements it.
package com.library.zomato.ordering.listeners;

import com.library.zomato.ordering.data.UserAddress;
import com.library.zomato.ordering.data.ZTab;

import java.util.ArrayList;
import java.util.HashMap;

public interface MainAppCommunicator {

    void zomatoTrackEvent(String firstParam, String secondParam, HashMap<String, Object> info);

    void zomatoPayByCardScreen();

    void zomatoUserToken(String userToken);

    void zomatoActionButtonClicked(String actionText);

    void zomatoUserAddressAdded(UserAddress userAddress);

    void zomatoGetTab(ZTab tab);

    void zomatoGetAllActiveTabs(ArrayList<ZTab> tabs);

    void zomatoOrderingFlowDismissed(boolean dismissed);
}
