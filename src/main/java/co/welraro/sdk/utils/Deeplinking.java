package co.welraro.sdk.utils;

import co.welraro.sdk.database.Business;
import co.welraro.sdk.database.table.BusinessTable;

public class Deeplinking
{

    private static final String ACTION_FAVORITE_STRING = "favourite";
    private static final String ACTION_CHAT_STRING = "chat";
    private static final String ACTION_DEEPLINK_STRING = "support";
    private static final String ACTION_DEEPLINK_INT = "1";
    private static final String ACTION_FAVORITE_INT = "2";


    /**
     * The last '/' segment is the business id, and the one before it is the action;
     * "x/welraro.co/42" gives id "42". Fewer than two segments throws
     * ArrayIndexOutOfBoundsException.
     */
    public static Business getBusinessFromUri(String uri)
    {
        String[] parts = uri.split("/");

        Business business = null;

        String bid = parts[parts.length-1];
        try
        {
            // Looked up before the action is read, so the business is returned whatever the action
            // is.
            business = BusinessTable.get(bid);
            String action = parts[parts.length-2];

            if(action.equals("welraro.co") || action.equals(ACTION_FAVORITE_INT))
            {
                // currently no action
            }
            else if(action.equals(ACTION_FAVORITE_STRING))
            {
                // currently no action
            }
        }
        catch (NullPointerException e)
        {
            e.printStackTrace();

        }
        return business;
    }
}
