/*
 * Hosted widget view that sends its clicks, long clicks and touches to the Androse instance and
 * runs its own long-press timer while it intercepts touches. On ACTION_DOWN, onInterceptTouchEvent
 * tilts the tile, marks the vertical scroll view as being touched and posts a CheckForLongPress.
 * An up or cancel event, a vertical move of more than 5 pixels, or pin mode at the time of the
 * down event clears or disables that check. When the check fires, it records that a long press
 * happened, and the next intercepted event is then consumed and the flag reset.
 */
package com.example.android.home;

import android.appwidget.AppWidgetHostView;
import android.content.Context;
import android.graphics.Rect;
import android.os.Parcelable;
import android.util.Log;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.norvelin.androse.R;
import com.zenranix.androse.AppLayout;

public class LauncherAppWidgetHostView extends AppWidgetHostView {
    /**
     * Return codes of performShortClick and postCheckForLongClick.
     */
    int TILES = 1;
    int NO_TILES = 2;
    int CHECK_LONG = 3;
    private static final long WIDGET_LONG_CLICK_TIMEOUT = 700;
    private static final String TAG = "LauncherAppWidgetHostView";
    private CheckForLongPress mPendingCheckForLongPress;
    private boolean mHasPerformedLongPress;
    /**
     * Set to true on a down event and cleared by up, cancel, a large vertical move or pin mode.
     * The long-press runnable requires it, so a finger that has moved never triggers a long click.
     */
    private boolean canPerform;
    public boolean moveWidget = false;
    /**
     * Y position of the last down event, used as the starting point for the move threshold.
     */
    float startY;
    Rect mRect;
    public int mIndex;
    private LayoutInflater mInflater;

    final Androse mLauncher;

    public LauncherAppWidgetHostView(Context context, Androse launcher) {

        super(context);
        mLauncher = launcher;
        // mLauncher must implement both the click and long-click listener interfaces. Touches go
        // to its clickListener.
        setOnClickListener(mLauncher);
        setOnLongClickListener(mLauncher);
        setOnTouchListener(mLauncher.clickListener);
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        Log.e(TAG, "HostView Created!");
    }

    public AppLayout getAppLayout() {
        return (AppLayout) this.getParent();
    }

    @Override
    protected View getErrorView() {
        // Inflated with this view as the parent for layout parameters but not attached to it.
        return mInflater.inflate(R.layout.widget_error, this, false);
    }

    @Override
    protected void dispatchRestoreInstanceState(SparseArray<Parcelable> container) {
        // Any exception during state restore is printed and swallowed, so a failure inside the
        // widget's restore does not propagate.
        try {
            super.dispatchRestoreInstanceState(container);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Returning true takes the event away from child views. Right after a long press, one
        // event is consumed and the flag is cleared.
        boolean result = true;
        if (this.getHasPerformedLongPress()) {
            this.setHasPerformedLongPress(false);
        } else {
            // Outside that case, only ACTION_DOWN in pin mode returns true. Every other path falls
            // through to false, which leaves the event with the children.
            int pinSelect = mLauncher.getPinSelect();
            int x = (int) ev.getX();
            int y = (int) ev.getY();

            switch (ev.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    startY = ev.getY();

                    mLauncher.tiltTile(x, y, getAppLayout());
                    mLauncher.mVerticalScrollView.setTouchingWidget(true);

                    canPerform = true;
                    postCheckForLongClick();
                    // Right after postCheckForLongClick, a pending check exists and no long press
                    // has happened, so in pin mode the check is always removed. The down event is
                    // kept and no long press fires.
                    if (pinSelect >= 1) {
                        // while pinning, this view keeps the touch
                        if (this.getPendingCheckForLongPress() != null
                                && !this.getHasPerformedLongPress()) {
                            this.setHasPerformedLongPress(false);
                            if (this.getPendingCheckForLongPress() != null)
                                this.removeCallbacks(this.getPendingCheckForLongPress());
                            canPerform = false;
                        }
                        return result;
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    canPerform = false;
                    this.setHasPerformedLongPress(false);
                    if (this.getPendingCheckForLongPress() != null)
                        this.removeCallbacks(this.getPendingCheckForLongPress());
                    Log.e(TAG, "up");
                    mLauncher.mVerticalScrollView.setTouchingWidget(false);
                    break;
                case MotionEvent.ACTION_CANCEL:
                    canPerform = false;
                    this.setHasPerformedLongPress(false);
                    if (this.getPendingCheckForLongPress() != null)
                        this.removeCallbacks(this.getPendingCheckForLongPress());
                    mLauncher.mVerticalScrollView.setTouchingWidget(false);
                    break;
                case MotionEvent.ACTION_MOVE:
                    // Only vertical drift is measured. A down at y=100 followed by a move to y=106
                    // gives 6 > 5, which cancels the long press.
                    if (Math.abs(ev.getY() - startY) > 5) {
                        Log.e(TAG, "cant perform!");
                        canPerform = false;
                    }
                    break;

                default:
                    break;
            }
            Log.e(TAG, "fell through!");
            result = false;
        }
        return result;
    }

    /**
     * Chooses the pin menu from the current selection. A non-empty selection sets pinSelect to 2
     * for two or more items, choosing buttons by the folder and widget counts. Exactly one item
     * sets pinSelect to 1 and chooses buttons by that item's type. An empty selection closes pin
     * mode and returns NO_TILES.
     */
    private int performShortClick() {
        Log.e(TAG, "PERFORM SHORT CLICK");
        int label = 0;
        if (label == 1) {
            mLauncher.addInfoToList(getAppLayout());
            mLauncher.setNumberOfWidgets(mLauncher.getNumberOfWidgets() + 1);
        } else if (label == 2) {
            mLauncher.removeInfoFromList(getAppLayout());
            mLauncher.setNumberOfWidgets(mLauncher.getNumberOfWidgets() - 1);
        } else {
            Log.e(TAG, "Error! with adding removing to list");

        }

        int returnItem;
        if (mLauncher.pinSelectList.size() != 0) {
            mLauncher.pinSelect = 2;
            if (mLauncher.pinSelectList.size() >= 2) {

                // When both counts are nonzero, both calls run and the widget variant is applied
                // last.
                if (mLauncher.getNumberOfFolders() != 0) {
                    mLauncher.setPinMenuButtons(mLauncher.MULT_ITEMS_FOLDER);
                }
                if (mLauncher.getNumberOfWidgets() != 0) {
                    mLauncher.setPinMenuButtons(mLauncher.MULT_ITEMS_WIDGETS);
                }
                // Mixes the widget getter with the static Androse.numberOfFolders. The plain
                // multi-item menu is chosen only when both are zero.
                if (mLauncher.getNumberOfWidgets() == 0 && Androse.numberOfFolders == 0) {
                    mLauncher.setPinMenuButtons(Androse.MULT_ITEMS);
                }
            } else {
                mLauncher.pinSelect = 1;
                mLauncher.setSavedApp(mLauncher.pinSelectList.get(0));
                if (mLauncher.getSavedApp().appType == AppLayout.TYPE_FOLDER) {
                    mLauncher.setNumberOfFolders(1);
                    mLauncher.setPinMenuButtons(Androse.ONE_ITEM_FOLDER);
                } else if (mLauncher.getSavedApp().appType == AppLayout.TYPE_WIDGET) {
                    mLauncher.setNumberOfWidgets(1);
                    mLauncher.setPinMenuButtons(Androse.ONE_ITEM_WIDGET);
                } else {
                    mLauncher.setPinMenuButtons(Androse.ONE_ITEM);
                }
            }

            returnItem = TILES;
        } else {
            returnItem = NO_TILES;
            mLauncher.closePin(getAppLayout());
        }
        return returnItem;

    }

    /**
     * Resets the long-press flag and reuses one runnable per view. It records the window attach
     * count, so detaching and reattaching the view before the runnable fires makes it do nothing.
     * The runnable is posted after the system long-press timeout.
     */
    private int postCheckForLongClick() {
        this.setHasPerformedLongPress(false);

        if (this.getPendingCheckForLongPress() == null) {
            this.setPendingCheckForLongPress(new CheckForLongPress());
        }
        this.getPendingCheckForLongPress().rememberWindowAttachCount();

        postDelayed(this.getPendingCheckForLongPress(), ViewConfiguration.getLongPressTimeout());

        return CHECK_LONG;
    }

    @Override
    public void cancelLongPress() {
        super.cancelLongPress();

        this.setHasPerformedLongPress(false);
        if (this.getPendingCheckForLongPress() != null) {
            this.removeCallbacks(this.getPendingCheckForLongPress());
        }
    }

    public boolean getHasPerformedLongPress() {
        return mHasPerformedLongPress;
    }

    public void setHasPerformedLongPress(boolean mHasPerformedLongPress) {
        this.mHasPerformedLongPress = mHasPerformedLongPress;
    }

    public CheckForLongPress getPendingCheckForLongPress() {
        return mPendingCheckForLongPress;
    }

    public void setPendingCheckForLongPress(CheckForLongPress mPendingCheckForLongPress) {
        this.mPendingCheckForLongPress = mPendingCheckForLongPress;
    }

    /**
     * Created once and then reused, so pinSelect keeps its value from the first construction. That
     * value is used only for logging.
     */
    class CheckForLongPress implements Runnable {
        private int mOriginalWindowAttachCount;
        int pinSelect;

        CheckForLongPress() {
            pinSelect = mLauncher.getPinSelect();
        }

        @Override
        public void run() {

            // Every condition must still hold when the timeout ends: the view is attached to the
            // same window and has focus, no long press has been recorded yet, and canPerform is
            // true.
            if ((getParent() != null) && hasWindowFocus()
                    && mOriginalWindowAttachCount == getWindowAttachCount()
                    && !getHasPerformedLongPress() && canPerform) {
                if (performLongClick()) {

                    setHasPerformedLongPress(true);
                    Log.e(TAG, "launcherappwidget longclick pinSelect = " + pinSelect);
                }
            }
        }

        public void rememberWindowAttachCount() {
            mOriginalWindowAttachCount = getWindowAttachCount();
        }
    }
}
