package co.welraro.sdk.utils;

public class RechargeUtils {

    /**
     * Order matters: getTalkMoreOperatorIndex returns positions in this array, so inserting or
     * reordering entries changes the indices it reports.
     */
    private static final String[] TALK_MORE_OPERATOR_DETAIL = new String[] {
        "Aircel",
        "Airtel",
        "BSNL",
        "Idea",
        "Jio",
        "MTNL",
        "MTS",
        "Reliance GSM",
        "Reliance CDMA",
        "STEL",
        "Spice",
        "T24",
        "Tata Docomo GSM",
        "Tata Indicom",
        "Videocon",
        "Virgin GSM",
        "Vodafone",
        "Uninor"
    };

    /**
     * Array describing various Circles for Talk More Service
     */
    private static final String[] TALK_MORE_CIRCLE_DETAIL = new String[] {
        "Andhra Pradesh & Telangana",
        "Assam",
        "Bihar & Jharkhand",
        "Chennai",
        "Delhi NCR",
        "Gujarat",
        "Haryana",
        "Himachal Pradesh",
        "Jammu and Kashmir",
        "Karnataka",
        "Kerala",
        "Kolkata",
        "Maharashtra & Goa",
        "Madhya Pradesh & Chattisgarh",
        "Mumbai",
        "Northeast",
        "Orissa",
        "Punjab",
        "Rajasthan",
        "Tamil Nadu",
        "Uttar Pradesh (East)",
        "Uttar Pradesh (West)",
        "West Bengal"
    };

    /**
     * Function to get the index of circle by searching in {@code @TALK_MORE_CIRCLE_DETAIL}
     * @param circleName the name of circle to be searched for
     * @return zero based index of the circle name in the array if found, -1 otherwise
     */
    public static int getTalkMoreCircleIndex(String circleName) {
        // Matching ignores case. A null circleName throws NullPointerException on the first
        // comparison, because the array is never empty.
        for (int i = 0; i < TALK_MORE_CIRCLE_DETAIL.length; i++) {
            if (circleName.equalsIgnoreCase(TALK_MORE_CIRCLE_DETAIL[i])) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Function to get the index of provider code in which the operatorName lies
     * @param operatorName the name of operator whose index is being searched for
     * @return zero based index of name if found, -1 otherwise
     */
    public static int getTalkMoreOperatorIndex(String operatorName) {
        // Same case-insensitive linear search as the circle lookup. It returns -1 for unknown
        // names and throws on a null operatorName.
        for (int i = 0; i < TALK_MORE_OPERATOR_DETAIL.length; i++) {
            if (operatorName.equalsIgnoreCase(TALK_MORE_OPERATOR_DETAIL[i])) {
                return i;
            }
        }
        return -1;
    }
}
