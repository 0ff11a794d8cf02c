/*
 * Turns a JSON element into a TabbedListTextOnlyActionable for Gson. initActionable from the base
 * deserializer fills the shared actionable fields first. Then four optional text keys are copied
 * onto the object through its setters. Any absent key leaves its field null.
 */
package co.welraro.sdk.model.tabbedList;

import co.welraro.sdk.model.BaseDeserializer;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;

public class TabbedActionDeserializer extends BaseDeserializer<TabbedListTextOnlyActionable> {

  @Override
  public TabbedListTextOnlyActionable deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
    TabbedListTextOnlyActionable actionable = new TabbedListTextOnlyActionable();

    initActionable(json, actionable, context);

    // The cast needs a JSON object; any other element shape throws ClassCastException here.
    JsonObject jsonObj = (JsonObject) json;

    JsonElement emojiPart = jsonObj.get("emoji");
    // Only an absent key is skipped. An explicit JSON null comes back as JsonNull, whose
    // getAsString throws. A number such as 5 is read as the text "5".
    if (emojiPart != null) {
      actionable.setEmoji(emojiPart.getAsString());
    }

    JsonElement expiredTextPart = jsonObj.get("expired_text");
    if (expiredTextPart != null) {
      actionable.setExpiredText(expiredTextPart.getAsString());
    }

    JsonElement optionSelectedTextPart = jsonObj.get("option_selected_text");
    if (optionSelectedTextPart != null) {
      actionable.setOptionSelectedText(optionSelectedTextPart.getAsString());
    }

    JsonElement optionUnselectedTextPart = jsonObj.get("option_unselected_text");
    if (optionUnselectedTextPart != null) {
      actionable.setOptionUnselectedText(optionUnselectedTextPart.getAsString());
    }

    return actionable;
  }

}
