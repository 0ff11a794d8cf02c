/*
 * Draws five rounded bars centred in the view and animates their heights from sound levels. Bars
 * are built on layout once the measured size is known, each wrapped in a BarAnimator. setLevel
 * hands every animator the same level, but each animator chooses its own random height. onDraw
 * advances every animator and paints it, then requests another frame while animating is set.
 */
package ai.welraro.android.sdk.widget.speech;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class SpeechProgressView extends View {

  /**
   * Max height of each bar, multiplied by screen density when the bars are built.
   */
  private static final int[] barHeights = { 16, 28, 25, 34, 20 };

  float density;

  private int barWidth;
  private int barSpacing;

  private List<BarAnimator> bars = new ArrayList<>();
  private Paint paint;
  private boolean animating;

  public SpeechProgressView(Context context) {
    super(context);
    init();
  }

  public SpeechProgressView(Context context, AttributeSet attrs) {
    super(context, attrs);
    init();
  }

  public SpeechProgressView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    init();
  }

  private void init() {
    paint = new Paint();
    paint.setFlags(Paint.ANTI_ALIAS_FLAG);
    paint.setColor(Color.WHITE);

    density = getResources().getDisplayMetrics().density;
    // Bar width and spacing are raw pixels and are not scaled by density.
    barWidth = 6;
    barSpacing = 18;
  }

  private void createBars() {
    // Starting at this x puts the third bar at the horizontal centre. For a 400 px wide view, the
    // bar centres are 140, 170, 200, 230 and 260.
    int startX = this.getMeasuredWidth() / 2 - (barSpacing * 2) - (barWidth * 4);
    bars = new ArrayList<>();
    for (int i = 0; i < 5; i++) {
      int offset = (barWidth * 2 + (barSpacing)) * i;
      int posX = startX + offset;
      float height = barHeights[i] * density;
      // Each bar starts at its resting height of 12 px and is 12 px wide.
      Bar bar = new Bar(posX, this.getMeasuredHeight() / 2, barWidth * 2, (int) height, barWidth);
      BarAnimator animator = new BarAnimator(bar);
      bars.add(animator);
    }
  }

  private void resetBars() {
    for (BarAnimator bar : bars) {
      bar.stop();
      bar.getBar().reset();
    }
  }

  private void startBars() {
    for (BarAnimator bar : bars) {
      bar.start();
    }
    invalidate();
  }

  public void start() {
    startBars();
    animating = true;
  }

  public void stop() {
    animating = false;
    // Bars return to resting height and stop updating. Without animating set, onDraw stops asking
    // for new frames.
    resetBars();
  }

  @Override protected void onDraw(Canvas canvas) {
    super.onDraw(canvas);

    for (BarAnimator barAnimator : bars) {
      barAnimator.update();

      RectF bounds = barAnimator.getBar().getBounds();
      // The corner radius is half the bar's width, so the ends of each bar are fully round.
      canvas.drawRoundRect(bounds, barWidth, barWidth, paint);
    }

    if (animating) {
      invalidate();
    }
  }

  @Override protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
    super.onLayout(changed, left, top, right, bottom);

    // Rebuilding on a changed layout re-centres the bars but drops any animation in progress.
    if (bars.isEmpty()) {
      createBars();
    } else if (changed) {
      bars.clear();
      createBars();
    }
  }

  public void setLevel(float level) {

    // Levels below 1 leave the bars as they are.
    if (level < 1) {
      return;
    }

    for (BarAnimator barAnimator : bars) {
      barAnimator.animate(level);
    }
  }
}
