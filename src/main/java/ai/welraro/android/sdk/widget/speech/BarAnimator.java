/*
 * Drives the height of one Bar through a grow phase and then a shrink phase, both timed from
 * startTime. animate picks a target fraction of the bar's max height and starts growing. Each
 * update call, made once per frame, advances grow or shrink by the elapsed time. When growing
 * reaches the target it switches to shrinking and restarts the clock. Shrinking ends in reset,
 * which returns the bar to its resting height and stops updates until the next animate.
 */
package ai.welraro.android.sdk.widget.speech;

import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;

import java.util.Random;

public class BarAnimator {
  private final Bar bar;
  private Random random = new Random();
  private boolean running;

  private float targetFraction;
  private long startTime;
  private boolean growing;

  BarAnimator(Bar b) {
    bar = b;
  }

  void start() {
    running = true;
  }

  void stop() {
    running = false;
  }

  /**
   * Does nothing unless start or animate has set running. Otherwise it picks the phase from
   * growing.
   */
  void update() {
    if (!running) return;

    long now = System.currentTimeMillis();
    long di = now - startTime;

    if (growing) {
      grow(di);
    } else {
      shrink(di);
    }
  }

  Bar getBar() {
    return bar;
  }

  void reset() {
    bar.reset();
    running = false;
  }

  /**
   * True when the current height is already above the given fraction of max height.
   */
  private boolean exceedsRatio(float ratio) {
    return (float) bar.getHeight() / (float) bar.getMaxHeight() > ratio;
  }

  /**
   * Shifting level by 2 selects the band. For example, a level of 1 becomes 3, which gives a
   * random fraction capped to the range 0.5 to 0.6. Levels above 5.5 after the shift give a
   * fraction from 0.7 to 1.0.
   */
  void animate(float level) {
    level += 2;
    float newFraction;

    if (level < 2) {
      newFraction = 0.4f;
    } else if (level >= 2 && level <= 5.5) {
      newFraction = 0.5f + random.nextFloat();
      if (newFraction > 0.6f) {
        newFraction = 0.6f;
      }
    } else {
      newFraction = 0.7f + random.nextFloat();
      if (newFraction > 1.f) {
        newFraction = 1.f;
      }
    }

    // If the bar is already taller than the new target, the running animation continues untouched.
    if (exceedsRatio(newFraction)) {
      return;
    }

    targetFraction = newFraction;
    startTime = System.currentTimeMillis();
    growing = true;
    running = true;
  }

  private void shrink(long di) {
    int startHeightPx = bar.getHalfWidth() * 2;
    // Shrinking runs from the grown target back down to the resting height over 400 ms, with a
    // decelerating ease. With a resting height of 12 and a target of 60, delta is 48. At 200 ms
    // the ratio is 0.75, so the new height is 12 + 48 * 0.25 = 24.
    int targetHeightPx = (int) (bar.getMaxHeight() * targetFraction);
    int delta = targetHeightPx - startHeightPx;
    float DURATION = 400.f;

    float normalizedTime = di / DURATION;
    float interpolationRatio = new DecelerateInterpolator().getInterpolation(normalizedTime);

    int newHeight = startHeightPx + (int) (delta * (1.f - interpolationRatio));

    if (newHeight > bar.getHeight()) {
      // Don't jump to a new interpolated size if we're not actually shrinking
      // over the previous update.
      return;
    }

    // Once we've reached the smallest size, stop the animation
    if (newHeight <= startHeightPx) {
      reset();
      return;
    }

    bar.setHeight(newHeight);
    bar.updateBounds();
  }

  private void grow(long di) {
    // The start is the current height on every frame, so each step moves a share of the gap that
    // is still left. The ease accelerates over 100 ms.
    int startHeightPx = bar.getHeight();
    int targetHeightPx = (int) (bar.getMaxHeight() * targetFraction);

    float DURATION = 100.f;

    int delta = targetHeightPx - startHeightPx;

    float normalizedTime = di / DURATION;
    float interpolationRatio = new AccelerateInterpolator().getInterpolation(normalizedTime);
    boolean didFinish = false;

    int newHeight = startHeightPx + (int) (delta * interpolationRatio);
    if (newHeight < bar.getHeight()) {
      // Don't jump to a new interpolated size if we're not actually growing
      // over the previous update.
      return;
    }

    // Clamps any overshoot once elapsed time passes the duration.
    if (newHeight >= targetHeightPx) {
      didFinish = true;
      newHeight = targetHeightPx;
    }

    bar.setHeight(newHeight);
    bar.updateBounds();

    if (didFinish) {
      growing = false;
      // Restarts the clock so shrink measures its 400 ms from this moment.
      startTime = System.currentTimeMillis();
    }
  }
}
