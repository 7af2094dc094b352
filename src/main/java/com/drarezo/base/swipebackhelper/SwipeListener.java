package com.drarezo.base.swipebackhelper;

/**
 * Callbacks for a swipe-back drag: its progress, the first edge touch, and the scroll that closes
 * the page.
 */
public interface SwipeListener {
    /**
     * @param scrollPercent scrollPercent(0-1)
     * @param edgeFlag      edge flag(left, right, bottom and edges).
     */
    void onSwipeLayoutScroll(float scrollPercent, int edgeFlag);

    void onEdgeTouch();

    void onScrollToClose();

}
