/*
 * Replaces the [first.name] and [assistant.name] placeholders, where the dot matches any
 * character, then trims the result. The first name is quoted so $ and backslash stay literal.
 */
package ai.welraro.android.sdk.emoji;

public class NamePlaceholders {

    public static String replaceFirstNamePlaceholder(String text, String name) {
        text = text.replaceAll("\\[first.name\\]", java.util.regex.Matcher.quoteReplacement(name));
        return text.trim();
    }

    public static String replaceAssistantNamePlaceholder(String text, String assistantName) {
        text = text.replaceAll("\\[assistant.name\\]", assistantName);
        return text.trim();
    }
}
