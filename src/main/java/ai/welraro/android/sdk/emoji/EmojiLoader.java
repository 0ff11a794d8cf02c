/*
 * Turns chat text with lightweight markup into styled text. Pairs of asterisk, underscore,
 * backtick or tilde markers become bold, italic, underline or strikethrough spans, and
 * colon-wrapped tags become inline images fetched by URL. HTML b, i, u and br tags are first
 * rewritten into those markers. The TextView entry points resolve a color, run the blocking build
 * through WelraroAsync, and hand the result to a Callback that by default sets it on a weakly held
 * view. Both builders follow one flow: group regex matches by marker, apply spans, collect ranges
 * to delete, then delete them from the end backwards.
 */
package ai.welraro.android.sdk.emoji;

import ai.welraro.android.sdk.Callback;
import ai.welraro.android.sdk.DrawableRes;
import ai.welraro.android.sdk.WelraroException;
import ai.welraro.android.sdk.image.ImageLoader;
import ai.welraro.android.sdk.sync.AsyncListener;
import ai.welraro.android.sdk.sync.WelraroAsync;
import ai.welraro.android.sdk.util.AppConfig;
import ai.welraro.android.sdk.util.ImageRequest;
import ai.welraro.android.sdk.util.ImageTransform;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.text.style.StrikethroughSpan;
import android.text.style.StyleSpan;
import android.text.style.UnderlineSpan;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.annotation.Keep;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.regex.MatchResult;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@Keep
public class EmojiLoader {
    /**
     * Created lazily by getInstance.
     */
    private static EmojiLoader instance;

    /**
     * Fraction of the TextView's text size used as emoji width and height, so a 40px text size
     * gives 34px-square images.
     */
    private static final float EMOJI_SIZE = 0.85F;

    /**
     * Single-character style markers, so each occurrence is its own match.
     */
    static final String REGEX_TEXT_STYLE = "(\\*|_|~|`)";
    /**
     * Emoji tags are letters, digits and underscores between colons. In the combined pattern no
     * style alternative matches a colon, so a tag such as :a_b: is matched whole and its
     * underscore is never read as an italic marker.
     */
    static final String REGEX_TYPE_EMOJI = ":([a-zA-Z0-9_]+):";
    final static String REGEX_CONCATENATED = REGEX_TEXT_STYLE + "|" + REGEX_TYPE_EMOJI;

    private EmojiLoader() {
    }

    /**
     * Reads the app context and text size here so the Callable never touches the TextView. An
     * empty or null result is reported as failure(null).
     */
    private void createWelraroEmojiSpannable(TextView textView, final String text, final int color,
                                            final Callback<CharSequence> callback) {
        Context context = textView.getContext();
        final Context appContext = context.getApplicationContext();
        final float textSize = textView.getTextSize();

        Callable<CharSequence> getSpannableAsync = new Callable<CharSequence>() {
            @Override
            public CharSequence call() throws Exception {

                String modifiedText = replaceStringContainingHtmlToEmoji(text);
                return createWelraroEmojiSpannable(appContext, modifiedText, textSize * EMOJI_SIZE, color);
            }
        };

        AsyncListener loadAsyncListener = new AsyncListener() {

            @Override
            public void onResponse(Object response) {
                CharSequence spannable = (CharSequence) response;
                if (TextUtils.isEmpty(spannable)) {
                    if (callback != null) {
                        callback.failure(null);
                    }
                } else
                    callback.success(spannable);
            }
        };

        WelraroAsync.get(getSpannableAsync, loadAsyncListener);
    }

    @SuppressWarnings("SameParameterValue")
    private Bitmap getBitmapFromUrl(Context context, String url) {
        ImageRequest.Builder builder = new ImageRequest.Builder();
        builder.setTag(url);
        builder.setPlaceholderId(DrawableRes.ic_placeholder_haptiklib);
        builder.setCacheStrategy(ImageRequest.CacheStrategy.SOURCE);
        return ImageLoader.getBitmapSync(context, builder.build());
    }

    /**
     * The constructor is private, so this is the only way to get an instance, and it is created on
     * the first call.
     */
    public static EmojiLoader getInstance() {
        if (instance == null) {
            instance = new EmojiLoader();
        }
        return instance;
    }

    /**
     * Counts leading whitespace as the trimmed string's index in the original: "  hi" gives 2. An
     * all-whitespace string trims to empty, which indexOf finds at 0, so nothing is counted.
     */
    private int numOfSpacesToRemove(String string) {
        return string.indexOf(string.trim());
    }

    /**
     * Pairs one marker's matches in order (0 with 1, 2 with 3), so an odd final marker stays
     * unstyled and stays in the text. Each span covers both markers: "*ab*" gets bold over 0..4.
     * Both marker characters are queued for deletion, which shrinks the span to "ab".
     */
    private void processTextStyles(String key, List<MatchResult> matchResultList,
                                   SpannableStringBuilder spannableStringBuilder,
                                   List<Point> invalidPositionMatchList) {

        for (int i = 0; i < matchResultList.size() - 1; i += 2) {

            MatchResult startMatchResult = matchResultList.get(i);
            MatchResult endMatchResult = matchResultList.get(i + 1);

            int start = startMatchResult.start();
            int end = endMatchResult.end();

            if (key.startsWith("*")) {
                spannableStringBuilder.setSpan(new StyleSpan(Typeface.BOLD), start, end,
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            } else if (key.startsWith("_")) {
                spannableStringBuilder.setSpan(new StyleSpan(Typeface.ITALIC), start, end,
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            } else if (key.startsWith("`")) {
                spannableStringBuilder.setSpan(new UnderlineSpan(), start, end,
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            } else if (key.startsWith("~")) {
                spannableStringBuilder.setSpan(new StrikethroughSpan(), start, end,
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }

            invalidPositionMatchList.add(new Point(start, start + 1));
            invalidPositionMatchList.add(new Point(end - 1, end));
        }
    }

    /**
     * Sorts so later ranges come first, then deletes them. Deleting from the end keeps earlier
     * offsets valid, and the builder shifts existing spans as text is removed.
     */
    private void removeInvalidPositions(SpannableStringBuilder spannableStringBuilder,
                                        List<Point> invalidPositionMatchList) {
        Collections.sort(invalidPositionMatchList, reversedPointsComparator);

        for (Point point : invalidPositionMatchList) {
            spannableStringBuilder.replace(point.x, point.y, "");
        }
    }

    /**
     * Queues the whole tag for deletion. A tag at position 0 also queues the whitespace after it,
     * so ":x:  hi" (tag 0..3, two spaces) loses 0..5 and becomes "hi".
     */
    private void updateInvalidPositionMatchesForEmojis(List<Point> invalidPositionMatchList, int start, int end, String originalString) {
        invalidPositionMatchList.add(new Point(start, end));
        if (start == 0) {
            int spaces = numOfSpacesToRemove(originalString.substring(end));
            if (spaces > 0)
                invalidPositionMatchList.add(new Point(end, end + spaces));
        }
    }

    /**
     * Handles styles the same way as the image builder, but deletes every emoji tag instead of
     * drawing it, with no network fetch.
     */
    public CharSequence createTextStyleSpannableAndRemoveEmojis(String originalString) {
        String modifiedString = replaceStringContainingHtmlToEmoji(originalString);
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(modifiedString);

        List<Point> invalidPositionMatchList = new ArrayList<>();
        Map<String, List<MatchResult>> matchResultMap = getMatchersMap(modifiedString, concatenatedPattern);

        for (String key : matchResultMap.keySet()) {
            List<MatchResult> matchResultList = matchResultMap.get(key);

            // Keys are the last character of each match, so all emoji tags share ":" and each
            // style marker is its own key.
            if (key.startsWith(":")) {    // checking types
                for (MatchResult matchResult : matchResultList) {
                    int start = matchResult.start();
                    int end = matchResult.end();

                    updateInvalidPositionMatchesForEmojis(invalidPositionMatchList, start, end, modifiedString);
                }
            } else {
                processTextStyles(key, matchResultList, spannableStringBuilder, invalidPositionMatchList);
            }
        }

        removeInvalidPositions(spannableStringBuilder, invalidPositionMatchList);
        return spannableStringBuilder;
    }

    /**
     * Loads one emoji as a Drawable through ImageLoader and delivers it to the listener. A color
     * filter is applied unless color equals android.R.color.transparent.
     */
    public void getEmojiDrawable(Context context, String tag, int color, AsyncListener<Drawable> loadDrawableAsyncListener) {
        ImageRequest.Builder builder = new ImageRequest.Builder();
        builder.setTag(getEmojiUrl(tag, AppConfig.getInstance().getDensityBucket()));
        builder.setPlaceholderId(DrawableRes.ic_placeholder_haptiklib);
        builder.setCacheStrategy(ImageRequest.CacheStrategy.SOURCE);

        if (color != android.R.color.transparent) {
            builder.setTransformations(ImageTransform.colorFilter(color));
        }

        ImageLoader.getDrawable(context, builder.build(), loadDrawableAsyncListener);
    }

    /**
     * Strips the first and last characters, which are the colons, so ":smile:" becomes
     * "/emoji_smile.png" under the density-bucket folder. The tag must be at least two characters
     * long.
     */
    String getEmojiUrl(String tag, String densityBucket) {
        String imagePath = "/emoji_" + tag.substring(1, tag.length() - 1) + ".png";
        return "https://mobileassets.vendor.example/" + densityBucket + imagePath;
    }

    /**
     * Collects every match in text order, without grouping.
     */
    List<MatchResult> getMatchersForText(String text, Pattern pattern) {
        Matcher matcher = pattern.matcher(text);
        List<MatchResult> result = new ArrayList<>();

        while (matcher.find()) {
            result.add(matcher.toMatchResult());
        }
        return result;
    }

    /**
     * Creates a map for all the MatchResult.
     *
     * @param text    The text to match against
     * @param pattern The regex pattern
     * @return A map having the end symbol as the key and List of MatchResult as value
     */
    Map<String, List<MatchResult>> getMatchersMap(String text, Pattern pattern) {
        Map<String, List<MatchResult>> result = new HashMap<>();
        Matcher matcher = pattern.matcher(text);

        while (matcher.find()) {
            MatchResult matchResult = matcher.toMatchResult();
            String group = matchResult.group();
            // For a style match the group is the marker itself, and a tag's group ends in ":", so
            // all tags land under one key.
            String keyType = group.substring(group.length() - 1);

            List<MatchResult> matchResultList = result.get(keyType);
            if (matchResultList == null) {
                matchResultList = new ArrayList<>();
            }
            matchResultList.add(matchResult);
            result.put(keyType, matchResultList);
        }

        return result;
    }

    /**
     * Passes no color resource id, so the view's current text color is used. The weak reference
     * lets the view be collected before the async result arrives, and failures are ignored.
     */
    public void loadWelraroEmojiText(TextView textView, String text) {
        final WeakReference<TextView> viewRef = new WeakReference<>(textView);
        loadWelraroEmojiText(textView, text, null, new Callback() {
            public void setTextOnView(CharSequence text) {
                TextView view = viewRef.get();
                if (view != null) {
                    view.setText(text, TextView.BufferType.NORMAL);
                }
            }

            @Override
            public void failure(WelraroException exception) {

            }

            @Override
            public void success(Object result) {
                setTextOnView((CharSequence) result);
            }
        });
    }

    public void loadWelraroEmojiTextWithDirectColor(TextView textView, String text, @ColorInt int color,
                                                   Callback<CharSequence> callback) {
        // Replaces this tag with a literal character before async processing, so it is never
        // fetched as an image.
        text = text.replace(":rupee_mono:", "\u20B9");
        final WeakReference<TextView> viewRef = new WeakReference<>(textView);
        // A caller's callback receives the result directly; otherwise a default callback sets it
        // on the view if the view is still alive.
        if (callback != null)
            createWelraroEmojiSpannable(textView, text, color, callback);
        else {
            createWelraroEmojiSpannable(textView, text, color, new Callback() {

                public void setTextOnView(CharSequence text) {
                    TextView view = viewRef.get();
                    if (view != null) {
                        view.setText(text, TextView.BufferType.NORMAL);
                    }
                }

                @Override
                public void failure(WelraroException exception) {
                    // Do nothing.
                }

                @Override
                public void success(Object result) {
                    setTextOnView((CharSequence) result);
                }
            });
        }
    }

    /**
     * Deletes every style marker and emoji tag, then trims both ends. Null or empty input is
     * returned unchanged, and text with no match is returned untrimmed.
     */
    public String removeEmojisAndTrimAtEnd(String text) {
        if (TextUtils.isEmpty(text)) {
            return text;
        }

        text = replaceStringContainingHtmlToEmoji(text);
        List<MatchResult> matchResultList = getMatchersForText(text, concatenatedPattern);

        if (matchResultList.isEmpty()) {
            return text;
        }

        // Reversing makes later matches go first, so each deletion leaves the offsets of earlier
        // matches correct.
        Collections.reverse(matchResultList);

        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(text);
        for (MatchResult matchResult : matchResultList) {
            spannableStringBuilder.replace(matchResult.start(), matchResult.end(), "");
        }

        return spannableStringBuilder.toString().trim();
    }

    String replaceStringContainingHtmlToEmoji(String text) {
        // Rewrites only when an opening b, i, u or br tag appears. Each regex allows any number of
        // slashes, so "<b>hi</b>" becomes "*hi*" and later bold.
        if (text.contains("<b>") || text.contains("<i>") || text.contains("<u>") || text.contains("<br>")) {
            return  text.replaceAll("<\\/*[b]>","*")
                    .replaceAll("<\\/*[i]>","_")
                    .replaceAll("<\\/*[u]>","`")
                    .replaceAll("<br>","\n");
        }
        return text;
    }

    public void loadWelraroEmojiText(TextView textView, String text, int color) {
        loadWelraroEmojiTextWithDirectColor(textView, text, color, null);
    }

    /**
     * Blocks on one synchronous bitmap fetch per emoji tag, which is why the TextView path wraps
     * it in WelraroAsync. Empty input returns null, which the listener reports as failure.
     */
    CharSequence createWelraroEmojiSpannable(Context context, String originalString, float imageSize, int color) {

        if (originalString.isEmpty()) {
            return null;
        }

        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(originalString);
        List<Point> invalidPositionMatchList = new ArrayList<>();
        Map<String, List<MatchResult>> matchResultMap = getMatchersMap(originalString, concatenatedPattern);

        for (String key : matchResultMap.keySet()) {
            List<MatchResult> matchResultList = matchResultMap.get(key);

            if (key.startsWith(":")) {    // checking types
                for (MatchResult matchResult : matchResultList) {
                    int start = matchResult.start();
                    int end = matchResult.end();

                    String tag = matchResult.group();

                    Bitmap bitmap = getBitmapFromUrl(context,
                            getEmojiUrl(tag, AppConfig.getInstance().getDensityBucket()));

                    if (bitmap != null) {
                        Drawable drawable = new BitmapDrawable(context.getResources(), bitmap);
                        // Tags ending in _mono: are tinted with the resolved color. mutate keeps
                        // the filter off other drawables that share the same state.
                        if (tag.endsWith("_mono:")) {
                            drawable.mutate().setColorFilter(color, PorterDuff.Mode.SRC_IN);
                        }
                        // Square bounds of imageSize, aligned to the baseline; the span draws the
                        // image in place of the tag text.
                        drawable.setBounds(0, 0, (int) imageSize, (int) imageSize);
                        spannableStringBuilder.setSpan(new ImageSpan(drawable, ImageSpan.ALIGN_BASELINE),
                                start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    } else {
                        // A tag whose bitmap is null is removed from the text instead.
                        updateInvalidPositionMatchesForEmojis(invalidPositionMatchList, start, end, originalString);
                    }
                }
            } else {
                processTextStyles(key, matchResultList, spannableStringBuilder, invalidPositionMatchList);
            }
        }

        removeInvalidPositions(spannableStringBuilder, invalidPositionMatchList);
        return spannableStringBuilder;
    }

    /**
     * Puts a range first when its end is after the other's start, giving descending order for
     * non-overlapping ranges. Identical points compare as 0.
     */
    private final Comparator<Point> reversedPointsComparator = new Comparator<Point>() {
        public int comparePoints(Point p1, Point p2) {
            if (p1.x == p2.x && p1.y == p2.y)
                return 0;
            else if (p1.y <= p2.x)
                return 1;
            else
                return -1;
        }

        @Override
        public int compare(Point p1, Point p2) {
            return comparePoints(p1, p2);
        }
    };

    /**
     * A null colorResId falls back to the view's current text color; otherwise the id is resolved
     * through ContextCompat.
     */
    public void loadWelraroEmojiText(TextView textView, String text, @Nullable Integer colorResId,
                                    @Nullable Callback<CharSequence> callback) {
        int color = (colorResId != null) ? ContextCompat.getColor(textView.getContext(), colorResId)
                : textView.getCurrentTextColor();
        loadWelraroEmojiTextWithDirectColor(textView, text, color, callback);
    }

    /**
     * Compiled once per instance. It is declared last but initialized at construction, before any
     * method can use it.
     */
    private final Pattern concatenatedPattern = Pattern.compile(REGEX_CONCATENATED);
}
