/*
 * Holds one vertical bar as a rectangle centred on a fixed point, whose height can change while
 * its width and centre stay fixed. Callers set a new height and then call updateBounds to move the
 * rectangle's top and bottom edges to match.
 */
package ai.welraro.android.sdk.widget.speech;

import android.graphics.RectF;

public class Bar {
  private final RectF bounds;
  private int halfWidth;
  private int height;
  private int centerY;
  private final int maxHeight;

  /**
   * The bar starts at targetHeight and is 2 * halfWidth wide. Its maxHeight is fixed for the bar's
   * lifetime.
   */
  public Bar(int centerX, int centerY, int targetHeight, int maxHeight, int halfWidth) {
    this.centerY = centerY;
    this.halfWidth = halfWidth;
    this.height = targetHeight;
    this.maxHeight = maxHeight;
    int halfH = targetHeight / 2;
    bounds = new RectF(centerX - halfWidth, centerY - halfH, centerX + halfWidth, centerY + halfH);
  }

  /**
   * Integer division drops odd pixels, so a height of 25 gives a half of 12 and the bar spans 24
   * pixels.
   */
  public void updateBounds() {
    int halfH = height / 2;
    bounds.top = centerY - halfH;
    bounds.bottom = centerY + halfH;
  }

  public int getHeight() {
    return height;
  }

  public int getMaxHeight() {
    return maxHeight;
  }

  public RectF getBounds() {
    return bounds;
  }

  public int getHalfWidth() {
    return halfWidth;
  }

  /**
   * Resting height equals the bar's width, so the bar becomes a square.
   */
  public void reset() {
    height = halfWidth * 2;
    updateBounds();
  }

  /**
   * Does not move the bounds; updateBounds must follow.
   */
  public void setHeight(int height) {
    this.height = height;
  }
}
