package com.drarezo.base.swipebackhelper;

/**
 * While enabled, moves the previous page along with the swipe of this one: it starts offset pixels
 * to the left and reaches its place when this page is gone.
 */
class SwipeEdgeController implements SwipeListener {

    private final SwipeBackManager manager;
    private boolean enable;
    private int offset = 500;

    SwipeEdgeController(SwipeBackManager manager) {
        this.manager = manager;
    }

    void setEnable(boolean enable) {
        if (this.enable == enable) {
            return;
        }
        this.enable = enable;
        if (enable) {
            manager.swipeBackLayout.addSwipeListener(this);
        } else {
            manager.swipeBackLayout.removeSwipeListener(this);
        }
    }

    void setOffset(int offset) {
        this.offset = offset;
    }

    @Override
    public void onSwipeLayoutScroll(float scrollPercent, int edgeFlag) {
        SwipeBackManager previous = SwipeBackHelper.findPreviousHelper(manager);
        if (previous != null && previous.swipeBackLayout != null) {
            previous.swipeBackLayout.setX(Math.min(0f, -offset * (1 - scrollPercent)));
        }
    }

    @Override
    public void onEdgeTouch() {
    }

    @Override
    public void onScrollToClose() {
        onSwipeLayoutScroll(1f, 0);
    }
}
