/*
 * Reads one plan from a Gson JsonObject into final fields. A key that is missing or JSON null
 * becomes 0 for numbers and "" for text, so the getters never return null. expired is true only
 * when the key is present, not null, and true.
 */
package co.welraro.sdk.model.payment;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * One recharge plan of a getPlanList planList entry.
 */
public class Plans {

    private final int planId;
    private final String planName;
    private final String category;
    private final int categoryId;
    private final int circleId;
    private final String circle;
    private final int validity;
    private final int amount;
    private final boolean expired;

    public Plans(JsonObject plan) {
        planId = getInt(plan, "planid");
        planName = getString(plan, "planname");
        category = getString(plan, "category");
        categoryId = getInt(plan, "categoryid");
        circleId = getInt(plan, "circleid");
        circle = getString(plan, "circle");
        validity = getInt(plan, "validity");
        amount = getInt(plan, "amount");
        // Each check guards the next: has avoids a null element, and isJsonNull avoids calling
        // getAsBoolean on JSON null.
        expired = plan.has("expired") && !plan.get("expired").isJsonNull() && plan.get("expired").getAsBoolean();
    }

    private static int getInt(JsonObject plan, String key) {
        JsonElement value = plan.get(key);
        // Only absence and JSON null fall back to 0. A present value that is not numeric, such as
        // "abc", still makes getAsInt throw.
        return value == null || value.isJsonNull() ? 0 : value.getAsInt();
    }

    private static String getString(JsonObject plan, String key) {
        JsonElement value = plan.get(key);
        return value == null || value.isJsonNull() ? "" : value.getAsString();
    }

    public int getPlanId() {
        return planId;
    }

    public String getPlanName() {
        return planName;
    }

    public String getCategory() {
        return category;
    }

    public int getCategoryId() {
        return categoryId;
    }

    public int getCircleId() {
        return circleId;
    }

    public String getCircle() {
        return circle;
    }

    public int getValidity() {
        return validity;
    }

    public int getAmount() {
        return amount;
    }

    public boolean isExpired() {
        return expired;
    }
}
