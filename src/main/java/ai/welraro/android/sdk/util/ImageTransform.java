/*
 * One image effect: a TransformKind plus the radius or colour it needs, created only through the
 * static factories. A field the kind does not use stays 0.
 */
package ai.welraro.android.sdk.util;

public class ImageTransform {

    public ImageRequest.TransformKind kind;
    public int radius;
    public int color;

    private ImageTransform(int color) {
        // Delegates to the kind-only constructor first, then sets the colour; the radius stays 0.
        this(ImageRequest.TransformKind.COLOR_FILTER);
        this.color = color;
    }

    private ImageTransform(ImageRequest.TransformKind kind, int radius) {
        this(kind);
        this.radius = radius;
    }

    private ImageTransform(ImageRequest.TransformKind kind) {
        this.kind = kind;
    }

    /**
     * The radius is passed through without any check.
     */
    public static ImageTransform bottomRounded(int borderRadius) {
        return new ImageTransform(ImageRequest.TransformKind.BOTTOM_ROUNDED, borderRadius);
    }

    public static ImageTransform colorFilter(int color) {
        return new ImageTransform(color);
    }

    public static ImageTransform allRounded(int borderRadius) {
        return new ImageTransform(ImageRequest.TransformKind.ALL_ROUNDED, borderRadius);
    }

    public static ImageTransform circle() {
        return new ImageTransform(ImageRequest.TransformKind.CIRCLE);
    }

}
