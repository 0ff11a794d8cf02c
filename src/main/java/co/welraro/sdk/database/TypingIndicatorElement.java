/*
 * Chat element with no data of its own, tagged TYPING_CHAT_ELEMENT.
 */
package co.welraro.sdk.database;

public class TypingIndicatorElement extends BaseChatElement {

    public TypingIndicatorElement() {
        super(TYPING_CHAT_ELEMENT);
    }

}
