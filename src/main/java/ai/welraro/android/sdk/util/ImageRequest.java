/*
 * Describes how one image should be loaded: caching, placeholder and error images, size, scaling,
 * transformations and a tag. Builder collects the options, and build() copies them into final
 * fields that ImageLoader2 implementations read through getters or, within the package, directly.
 */
package ai.welraro.android.sdk.util;

import android.graphics.drawable.Drawable;
import android.util.Pair;

public final class ImageRequest {

    /**
     * A field stays null when the builder never set it, so readers must treat null as no option;
     * only cacheStrategy has a default.
     */
    final CacheStrategy cacheStrategy;
    final Integer placeholderId;
    final Drawable placeholder;
    final Integer errorId;
    final Drawable errorDrawable;
    final Pair<Integer, Integer> overrideSize;
    final ScaleType scaleType;
    final ImageTransform[] transformations;
    final Object tag;

    private ImageRequest(final Builder builder) {
        this.cacheStrategy = builder.cacheStrategy;
        this.placeholderId = builder.placeholderId;
        this.placeholder = builder.placeholder;
        this.errorId = builder.errorId;
        this.errorDrawable = builder.errorDrawable;
        this.overrideSize = builder.overrideSize;
        this.scaleType = builder.scaleType;
        this.transformations = builder.transformations;
        this.tag = builder.tag;
    }

    public CacheStrategy getCacheStrategy() {
        return cacheStrategy;
    }

    public Drawable getErrorDrawable() {
        return errorDrawable;
    }

    public Integer getErrorId() {
        return errorId;
    }

    public ImageTransform[] getTransformations() {
        return transformations;
    }

    public Object getTag() {
        return tag;
    }

    public Pair<Integer, Integer> getOverrideSize() {
        return overrideSize;
    }

    public Drawable getPlaceholder() {
        return placeholder;
    }

    public Integer getPlaceholderId() {
        return placeholderId;
    }

    public ScaleType getScaleType() {
        return scaleType;
    }

    /**
     * Shapes and colour effects; ImageTransform pairs each kind with the radius or colour it
     * needs.
     */
    public enum TransformKind {
        CIRCLE,
        COLOR_FILTER,
        ALL_ROUNDED,
        TOP_ROUNDED,
        BOTTOM_ROUNDED
    }

    public enum ScaleType {
        FIT_CENTER,
        CENTER_CROP
    }

    /**
     * Names for what the loader may cache; SOURCE is the builder's default.
     */
    public enum CacheStrategy {
        ALL,
        NONE,
        SOURCE,
        RESULT
    }

    public static final class Builder {

        /**
         * Defaults to SOURCE, so a request built without setCacheStrategy still carries a
         * strategy; passing null clears it.
         */
        private CacheStrategy cacheStrategy = CacheStrategy.SOURCE;
        private Integer placeholderId;
        private Drawable placeholder;
        private Integer errorId;
        private Drawable errorDrawable;
        private Pair<Integer, Integer> overrideSize;
        private ScaleType scaleType;
        private ImageTransform[] transformations;

        private Object tag;

        public Builder() {
        }

        public Builder setCacheStrategy(CacheStrategy cacheStrategy) {
            this.cacheStrategy = cacheStrategy;
            return this;
        }

        public Builder setPlaceholderId(Integer placeholderId) {
            this.placeholderId = placeholderId;
            return this;
        }

        public Builder setErrorId(Integer errorId) {
            this.errorId = errorId;
            return this;
        }

        /**
         * Stored as a Pair with width first and height second, both boxed to Integer.
         */
        public Builder setOverrideSize(int width, int height) {
            this.overrideSize = new Pair<>(width, height);
            return this;
        }

        public Builder setScaleType(ScaleType scaleType) {
            this.scaleType = scaleType;
            return this;
        }

        /**
         * Replaces any earlier set; calling it with no arguments stores an empty array rather than
         * null.
         */
        public Builder setTransformations(ImageTransform... transformations) {
            this.transformations = transformations;
            return this;
        }

        /**
         * Accepts only a String, although the request stores the tag as Object.
         */
        public Builder setTag(String tag) {
            this.tag = tag;
            return this;
        }

        public ImageRequest build() {
            return new ImageRequest(this);
        }
    }
}
