/*
 * Lays out a venue's session times as fixed-size buttons in wrapping rows, and reports each tap as
 * a venue index plus a slot index. setSlots inflates one button per session, tags it with its
 * index and requests a layout pass. onMeasure and onLayout both call calcMaxViewInRow, which fixes
 * how many buttons go in a row and widens the gap to fill the row. Button size, gaps, per-row
 * count and last width are static, so every instance shares them and the last width measured wins.
 * Button dimensions are read from resources once per process.
 */
package co.welraro.sdk.movies;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import co.welraro.sdk.R;
import co.welraro.sdk.movies.model.MovieDetailsWrapper;

import java.util.ArrayList;

public class SlotsLayout extends ViewGroup implements View.OnClickListener {
    private SlotSelectionListener listener;
    private int venuePosition;
    /**
     * -1 marks the static sizes as not yet read; init reads them when the first instance is built.
     */
    private static int horizontalMarginBetweenButtons = -1;
    private static int verticalMarginBetweenButtons;
    private static int buttonHeight;
    private static int buttonWidth;
    /**
     * -1 forces the first calcMaxViewInRow call to compute a count.
     */
    private static int maxButtonInARow = -1;
    /**
     * The gap as read from resources, kept so each recompute starts from it and not from a gap
     * that was widened earlier.
     */
    private static int baseHorizontalMargin;
    private static int lastWidth = -1;

    public SlotsLayout(Context context) {
        this(context, null);
    }

    public SlotsLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SlotsLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        if (horizontalMarginBetweenButtons == -1) {
            horizontalMarginBetweenButtons = getResources().getDimensionPixelSize(R.dimen.dp4);
            baseHorizontalMargin = horizontalMarginBetweenButtons;
            verticalMarginBetweenButtons = getResources().getDimensionPixelSize(R.dimen.dp16);
            buttonHeight = getResources().getDimensionPixelSize(R.dimen.dp34);
            buttonWidth = getResources().getDimensionPixelSize(R.dimen.dp68);
        }
    }

    public void setSlots(ArrayList<MovieDetailsWrapper.Session> sessions, int venuePosition) {
        removeAllViews();
        this.venuePosition = venuePosition;
        LayoutInflater layoutInflater = LayoutInflater.from(getContext());
        // An empty sessions list leaves no children, which gives zero rows and a measured height
        // of 0.
        for (int i = 0; i < sessions.size(); i++) {
            View view = layoutInflater.inflate(R.layout.single_slot_button, this, false);
            addView(view);
            MovieDetailsWrapper.Session session = sessions.get(i);
            ((TextView) view).setText(session.getTime());
            // Unbookable sessions still show their time, but they are disabled and so deliver no
            // clicks.
            if (session.isBookable()) {
                view.setEnabled(true);
            } else {
                view.setEnabled(false);
            }
            // The tag is the session's index in the list, and onClick hands it back as the slot
            // position.
            view.setTag(i);
            view.setOnClickListener(this);
        }
        // The children were replaced, so a new measure and layout pass is needed for the row count
        // and the height.
        requestLayout();
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // With a desired size of 0, resolveSize returns the spec size only under EXACTLY; under
        // AT_MOST and UNSPECIFIED the width comes out as 0.
        int width = resolveSize(0, widthMeasureSpec);
        int childCount = getChildCount();
        for (int i = 0; i < childCount; i++) {
            // Every button gets the same exact size, whatever its text.
            getChildAt(i).measure(MeasureSpec.makeMeasureSpec(buttonWidth, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(buttonHeight, MeasureSpec.EXACTLY));
        }

        calcMaxViewInRow(width);

        // Rows are rounded up: 6 buttons at 4 per row give 6 / 4 = 1, plus 1 for the remainder, so
        // 2 rows.
        int rows = childCount / maxButtonInARow;

        if (childCount % maxButtonInARow != 0) {
            rows += 1;
        }

        // Vertical gaps go only between rows, so one is taken off the end. 2 rows of height 34
        // with gap 16 give 2 * 50 - 16 = 84, and max keeps zero rows at 0.
        int height = Math.max(0, rows * (buttonHeight + verticalMarginBetweenButtons) - verticalMarginBetweenButtons);
        setMeasuredDimension(width, height);
    }

    // Computes how many buttons fit in a row for the given width and spreads the leftover width over the gaps
    private void calcMaxViewInRow(int width) {
        // Recomputes from the base gap whenever the width changes, and the wider gap it sets is
        // shared by all instances. With width 300, button 68 and gap 4, the loop leaves −56 with a count of 5.
        // Then diff = 16, the gap grows by 16 / 4 to 8, and the count becomes 4.
        if (maxButtonInARow == -1 || width != lastWidth) {
            lastWidth = width;
            horizontalMarginBetweenButtons = baseHorizontalMargin;
            int availableWidth = width;
            int buttonsInRow = 0;

            if (availableWidth - buttonWidth > 0) {
                buttonsInRow = 1;
            }

            availableWidth -= buttonWidth;
            while (availableWidth > 0) {
                availableWidth -= (horizontalMarginBetweenButtons + buttonWidth);
                buttonsInRow++;
            }
            // A negative remainder means the last counted button ran past the edge. Its width and
            // gap are added back, and what is left is shared among the gaps between the buttons
            // that remain.
            if (availableWidth < 0) {
                int diff = availableWidth;
                diff += buttonWidth + horizontalMarginBetweenButtons;
                horizontalMarginBetweenButtons += diff / (buttonsInRow - 1);
                buttonsInRow = buttonsInRow - 1;
                maxButtonInARow = buttonsInRow;
            } else {
                maxButtonInARow = buttonsInRow;
            }
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int childCount = getChildCount();
        // Uses the width actually laid out, which can differ from the one measured, so the row
        // count is checked again here.
        int width = r - l;
        calcMaxViewInRow(width);
        int top = 0;
        int bottom = buttonHeight + top;
        int left = 0;
        for (int j = 0; j < childCount; j++) {
            View view = getChildAt(j);
            int right = left + buttonWidth;

            // A button that would run past the right edge is not positioned at all.
            if (left >= 0 && right <= width) {
                view.layout(left, top, right, bottom);
            }

            // After every maxButtonInARow-th button the next one starts a new row at the left
            // edge; with 4 per row, indexes 3 and 7 end rows.
            if (j > 0 && (j + 1) % maxButtonInARow == 0) {
                top = bottom + verticalMarginBetweenButtons;
                bottom = top + buttonHeight;
                left = 0;
            } else {
                left = right + horizontalMarginBetweenButtons;
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Recovers the session index set in setSlots; with no listener the tap is dropped.
        int tag = (int) v.getTag();
        if (listener != null) {
            listener.onSlotSelected(venuePosition, tag);
        }
    }

    /**
     * Receives the venue index passed to setSlots and the index of the tapped session.
     */
    public interface SlotSelectionListener {
        void onSlotSelected(int venuePosition, int slotPosition);
    }

    public void setSlotSelectionListener(SlotSelectionListener listener) {
        this.listener = listener;
    }
}
