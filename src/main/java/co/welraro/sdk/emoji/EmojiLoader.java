/*
 * Turns chat-style text into styled text for a TextView. Colon-wrapped tokens found in
 * EmojiConstants become inline drawables, unknown tokens are deleted, and text between double
 * asterisks turns bold with its markers deleted. createEmojiSpannable does this in two passes: it
 * first attaches spans while offsets still match the input, then deletes the scheduled ranges from
 * last to first. The loadWelraroEmojiText methods take emoji size and tint from the TextView,
 * while removeEmojisAndTrimAtEnd uses the same patterns to produce plain text.
 */
package co.welraro.sdk.emoji;

import android.content.Context;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import androidx.annotation.ColorRes;
import androidx.core.content.ContextCompat;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.DynamicDrawableSpan;
import android.text.style.ImageSpan;
import android.text.style.StyleSpan;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.regex.MatchResult;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class EmojiLoader {

    /**
     * A token is letters, digits or underscores between two colons; the group is never read, since
     * lookup uses the whole match.
     */
    static final String REGEX_TYPE_EMOJI = ":([a-zA-Z0-9_]+):";
    /**
     * Non-greedy and without DOTALL, so "**a** and **b**" gives two bold matches, while markers
     * split by a line break do not match.
     */
    static final String REGEX_TYPE_BOLD = "\\*\\*.*?\\*\\*";
    /**
     * Matches never overlap, so a token inside a bold run is taken in by the bold match and stays
     * plain text rather than an image.
     */
    static final String REGEX_CONCATENATED = REGEX_TYPE_EMOJI + "|" + REGEX_TYPE_BOLD;
    /**
     * Fraction of the TextView text size used as emoji width and height, e.g. 40px text gives 34px
     * icons.
     */
    private static final float EMOJI_SIZE = 0.85f;

    /**
     * Replaces Emoji text with the drawable Id mapped to the emoji in the EmojiConstants.
     *
     * @return {@link SpannableStringBuilder}
     */
    public static SpannableStringBuilder createWelraroEmojiSpannable(Context context, String input, int textSize) {
        // textSize is used directly as the emoji size, without the EMOJI_SIZE scaling, and no
        // tint is applied.
        return createEmojiSpannable(context, input, textSize, null);
    }

    /**
     * Replaces Emoji text with the drawable Id mapped to the emoji in the EmojiConstants.
     *
     * @return {@link SpannableStringBuilder}
     */
    public static SpannableStringBuilder createWelraroEmojiSpannable(Context context, String input, float emojiSize, int tintColor) {
        // Boxing makes the tint non-null, so with this overload every "_mono:" drawable is tinted.
        return createEmojiSpannable(context, input, emojiSize, (Integer) tintColor);
    }

    /**
     * Returns null for empty input; null input throws NullPointerException at isEmpty.
     */
    private static SpannableStringBuilder createEmojiSpannable(Context context, String input, float emojiSize, Integer tintColor) {
        SpannableStringBuilder spannableString = null;
        if (!input.isEmpty()) {
            spannableString = new SpannableStringBuilder(input);
            List<MatchResult> matchers = EmojiLoader.getMatchersForText(input, REGEX_CONCATENATED);
            List<Point> replacementCoords = new ArrayList<>();
            for (MatchResult matchResult : matchers) {
                // Lowercased so ":ZOMATO:" finds the ":zomato:" key; the offsets still come from
                // the original match.
                String matchedString = matchResult.group().toLowerCase();
                int startPointer = matchResult.start();
                int endPointer = matchResult.end();
                if  (matchedString.startsWith(":")) {
                    if (matchedString.startsWith(":") && EmojiConstants.EMOJI.containsKey(matchedString)) {
                        final Drawable drawable = ContextCompat.getDrawable(context, EmojiConstants.EMOJI.get(matchedString));
                        // A missing drawable leaves the token as plain text, neither spanned nor
                        // deleted.
                        if (drawable != null) {
                            // mutate() gives this drawable its own state, so the filter does not
                            // reach other drawables loaded from the same resource; SRC_IN keeps
                            // the icon's shape and replaces its color.
                            if (matchedString.endsWith("_mono:") && tintColor != null) {
                                drawable.mutate().setColorFilter(tintColor, PorterDuff.Mode.SRC_IN);
                            }
                            // Size is truncated to int (38.25 becomes 38). The span covers the
                            // token text, which stays in the buffer behind the image.
                            drawable.setBounds(0, 0, (int) emojiSize, (int) emojiSize);
                            ImageSpan span = new ImageSpan(drawable, DynamicDrawableSpan.ALIGN_BASELINE);
                            spannableString.setSpan(span, startPointer, endPointer, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        }
                    } else {
                        // Unknown token: its characters are scheduled for deletion. When it opens
                        // the text, the whitespace after it goes too, so ":foo:  Hi" renders as
                        // "Hi".
                        replacementCoords.add(new Point(startPointer, endPointer));
                        if (startPointer == 0) {
                            String spacesToTrimAtEnd = input.substring(endPointer);
                            int endSpacesPos = EmojiLoader.numOfSpacesToRemove(spacesToTrimAtEnd);
                            if (endSpacesPos > 0) {
                                replacementCoords.add(new Point(endPointer, endPointer + endSpacesPos));
                            }
                        }
                    }
                } else if (matchedString.startsWith("**")) {
                    // Setting the span from **
                    spannableString.setSpan(new StyleSpan(Typeface.BOLD), startPointer, endPointer, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                    //Creating replacement coords for **
                    replacementCoords.add(new Point(startPointer, startPointer + 2));
                    // The bold span covers the whole match; deleting the markers later shrinks it:
                    // "**hi**" spans 0 to 6, loses 4 to 6 and then 0 to 2, leaving a bold "hi".
                    replacementCoords.add(new Point(endPointer - 2, endPointer));
                }
            }

            // Ranges were collected in ascending order, so reversing them deletes from the end
            // first and the pending offsets never shift.
            Collections.reverse(replacementCoords);
            for (Point point : replacementCoords) {
                spannableString.replace(point.x, point.y, "");
            }
        }
        return spannableString;
    }

    /**
     * Counts the leading characters that trim strips, so "  Hi" gives 2; empty or all-whitespace
     * input gives 0, because indexOf("") is 0.
     */
    private static int numOfSpacesToRemove(String input) {
        return input.indexOf(input.trim());
    }

    public static boolean loadWelraroEmojiText(TextView textView, String textBody) {
        return loadWelraroEmojiText(textView, textBody, null);
    }

    public static boolean loadWelraroEmojiText(TextView textView, String textBody, @ColorRes Integer tintColorRes) {
        int tintColor;
        // A color resource is resolved to a color; without one, the view's current text color
        // tints the mono icons.
        if (tintColorRes != null) {
            tintColor = ContextCompat.getColor(textView.getContext(), tintColorRes);
        } else {
            tintColor = textView.getCurrentTextColor();
        }

        SpannableStringBuilder sb = EmojiLoader.createWelraroEmojiSpannable(textView.getContext(), textBody, (textView.getTextSize() * EMOJI_SIZE), tintColor);
        // False when nothing remains, e.g. text made only of unknown tokens, or when the input is
        // empty; the TextView then keeps its old text.
        if (sb != null && !TextUtils.isEmpty(sb)) {
            textView.setText(sb, TextView.BufferType.SPANNABLE);
            return true;
        } else {
            return false;
        }
    }

    static List<MatchResult> getMatchersForText(String input, String matchRegex) {
        Pattern emoji = Pattern.compile(matchRegex);
        Matcher emojis = emoji.matcher(input);
        List<MatchResult> results = new ArrayList<>();
        // toMatchResult snapshots each match, so the list stays valid after the matcher moves on.
        while (emojis.find()) {
            results.add(emojis.toMatchResult());
        }
        return results;
    }

    /**
     * Exact lookup with no lowercasing; returns null for unknown or uppercase tokens.
     */
    public static Integer getDrawableIdForEmoji(String emoji) {
        return EmojiConstants.EMOJI.get(emoji);
    }

    /**
     * Removes emoji and bold text from String.<br>
     * Trims leading and trailing whitespace(including ' ' ,'\n')
     * @return {@link String}
     */
    public static String removeEmojisAndTrimAtEnd(String textBody) {
        // Null, empty or match-free input is returned unchanged and untrimmed.
        if (!TextUtils.isEmpty(textBody)) {
            // Whole bold runs are removed, inner text included, as is every token, known or not:
            // ":abc: Order **now** today" becomes "Order  today".
            List<MatchResult> matchers = EmojiLoader.getMatchersForText(textBody, REGEX_TYPE_EMOJI + "|" + REGEX_TYPE_BOLD);
            if (!matchers.isEmpty()) {
                SpannableStringBuilder strippedSpannable = new SpannableStringBuilder(textBody);
                // Deleting from the last match backwards keeps the earlier offsets valid.
                Collections.reverse(matchers);
                for (MatchResult matchResult : matchers) {
                    int startPos = matchResult.start();
                    int endPos = matchResult.end();
                    strippedSpannable.replace(startPos, endPos, "");
                }
                textBody = strippedSpannable.toString().trim();
            }
        }
        return textBody;
    }
}
