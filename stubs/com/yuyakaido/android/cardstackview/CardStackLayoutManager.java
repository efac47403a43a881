/*
 * Stand-in for card-stack-view (com.yuyakaido.android.cardstackview), which the registry does not serve,
 * with the members the app calls under their shortened names: a LayoutManager that lays the cards out as
 * a stack from its top position, swipes and rewinds the top card with its animation settings, lets a card
 * be dragged by hand, and tells its CardStackListener as cards move.
 */
package com.yuyakaido.android.cardstackview;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewPropertyAnimator;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

public class CardStackLayoutManager extends RecyclerView.LayoutManager {
    private final Context context;
    private final CardStackListener listener;
    private StackFrom stackFrom;
    /**
     * These defaults differ from the library's, which shows three cards, moves each by 8 dp,
     * scales each by 0.95, tilts up to 20 degrees, swipes only sideways and lets cards be dragged
     * both ways. Here one card shows, unmoved, unscaled and untilted, any direction swipes, and no
     * drag is allowed until set.
     */
    private int visibleCount = 1;
    private float translationInterval, scaleInterval = 1, swipeThreshold = 0.3F, maxDegree;
    private List<Direction> directions = Direction.f;
    private boolean canScrollHorizontal, canScrollVertical;
    private SwipeableMethod swipeableMethod;
    private AnimationSetting swipeAnimationSetting = new SwipeAnimationSetting.Builder().build();
    private AnimationSetting rewindAnimationSetting = new RewindAnimationSetting.Builder().build();
    private int topPosition;
    private float dragX, dragY;
    private boolean moving, rewinding;

    public CardStackLayoutManager(Context context, CardStackListener listener) {
        this.context = context;
        this.listener = listener;
    }

    public void setStackFrom(StackFrom stackFrom) {
        this.stackFrom = stackFrom;
    }

    /** How many cards show. */
    public void b(int visibleCount) {
        this.visibleCount = visibleCount;
    }

    /** How far, in dp, each card under the top one is moved. */
    public void a(float translationInterval) {
        this.translationInterval = translationInterval;
    }

    /** How much each card under the top one is scaled. */
    public void b(float scaleInterval) {
        this.scaleInterval = scaleInterval;
    }

    /** The share of the stack's size a card is dragged before it is swiped. */
    public void c(float swipeThreshold) {
        this.swipeThreshold = swipeThreshold;
    }

    /** The top card's tilt, in degrees, at a full sideways drag. */
    public void d(float maxDegree) {
        this.maxDegree = maxDegree;
    }

    public void setDirections(List<Direction> directions) {
        this.directions = directions;
    }

    /** Whether a card can be dragged sideways. */
    public void a(boolean canScrollHorizontal) {
        this.canScrollHorizontal = canScrollHorizontal;
    }

    /** Whether a card can be dragged up and down. */
    public void b(boolean canScrollVertical) {
        this.canScrollVertical = canScrollVertical;
    }

    public void setSwipeableMethod(SwipeableMethod swipeableMethod) {
        this.swipeableMethod = swipeableMethod;
    }

    public void setSwipeAnimationSetting(SwipeAnimationSetting swipeAnimationSetting) {
        this.swipeAnimationSetting = swipeAnimationSetting;
    }

    public void setRewindAnimationSetting(RewindAnimationSetting rewindAnimationSetting) {
        this.rewindAnimationSetting = rewindAnimationSetting;
    }

    /** The top card's position. */
    public int e() {
        // Only swipes, rewinds and a change of the whole data set move the top position, so the
        // RecyclerView's scrollToPosition leaves it where it is, unlike in the library.
        return topPosition;
    }

    @Override
    public RecyclerView.LayoutParams generateDefaultLayoutParams() {
        return new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    /** A change of the whole data set starts the stack again from its first card. */
    @Override
    public void onItemsChanged(RecyclerView recyclerView) {
        topPosition = 0;
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        detachAndScrapAttachedViews(recycler);
        float offset = stackFrom == StackFrom.Top ? -translationInterval * context.getResources().getDisplayMetrics().density : 0;
        for (int position = Math.min(topPosition + visibleCount, state.getItemCount()) - 1; position >= topPosition; position--) {
            View card = recycler.getViewForPosition(position);
            addView(card);
            measureChildWithMargins(card, 0, 0);
            layoutDecoratedWithMargins(card, getPaddingLeft(), getPaddingTop(),
                    getWidth() - getPaddingRight(), getHeight() - getPaddingBottom());
            int depth = position - topPosition;
            card.setScaleX(1 - depth * (1 - scaleInterval));
            card.setScaleY(1 - depth * (1 - scaleInterval));
            card.setTranslationX(depth == 0 ? dragX : 0);
            card.setTranslationY(depth == 0 ? dragY : depth * offset);
            card.setRotation(depth == 0 ? tilt() : 0);
            if (depth == 0 && rewinding) {
                rewinding = false;
                card.setTranslationX(awayX(rewindAnimationSetting.direction));
                card.setTranslationY(awayY(rewindAnimationSetting.direction));
                animate(card, rewindAnimationSetting).translationX(0).translationY(0).withEndAction(() -> {
                    moving = false;
                    listener.c();
                });
            }
        }
    }

    @Override
    public boolean canScrollHorizontally() {
        return canScrollHorizontal && draggable();
    }

    @Override
    public boolean canScrollVertically() {
        return canScrollVertical && draggable();
    }

    @Override
    public int scrollHorizontallyBy(int dx, RecyclerView.Recycler recycler, RecyclerView.State state) {
        drag(-dx, 0);
        return dx;
    }

    @Override
    public int scrollVerticallyBy(int dy, RecyclerView.Recycler recycler, RecyclerView.State state) {
        drag(0, -dy);
        return dy;
    }

    /** A card let go past the threshold, in one of the directions, is swiped; any other goes back. */
    @Override
    public void onScrollStateChanged(int state) {
        View top = findViewByPosition(topPosition);
        if (state != RecyclerView.SCROLL_STATE_IDLE || top == null || moving || (dragX == 0 && dragY == 0)) {
            return;
        }
        Direction direction = dragDirection();
        if (ratio() >= swipeThreshold && directions.contains(direction)) {
            fly(top, direction);
        } else {
            moving = true;
            animate(top, swipeAnimationSetting).translationX(0).translationY(0).rotation(0).withEndAction(() -> {
                moving = false;
                dragX = 0;
                dragY = 0;
                listener.d();
            });
        }
    }

    void swipe() {
        View top = findViewByPosition(topPosition);
        if (swipeableMethod == SwipeableMethod.AutomaticAndManual && top != null && !moving) {
            fly(top, swipeAnimationSetting.direction);
        }
    }

    void rewind() {
        if (topPosition > 0 && !moving) {
            moving = true;
            rewinding = true;
            topPosition--;
            dragX = 0;
            dragY = 0;
            requestLayout();
        }
    }

    private boolean draggable() {
        return swipeableMethod == SwipeableMethod.AutomaticAndManual && !moving && topPosition < getItemCount();
    }

    private void drag(int dx, int dy) {
        View top = findViewByPosition(topPosition);
        if (top == null) {
            return;
        }
        dragX += dx;
        dragY += dy;
        top.setTranslationX(dragX);
        top.setTranslationY(dragY);
        top.setRotation(tilt());
        listener.onCardDragging(dragDirection(), ratio());
    }

    private void fly(View top, Direction direction) {
        moving = true;
        animate(top, swipeAnimationSetting).translationX(awayX(direction)).translationY(awayY(direction)).withEndAction(() -> {
            moving = false;
            dragX = 0;
            dragY = 0;
            listener.b(top, topPosition);
            topPosition++;
            requestLayout();
            listener.onCardSwiped(direction);
            if (topPosition < getItemCount()) {
                listener.a(findViewByPosition(topPosition), topPosition);
            }
        });
    }

    private static ViewPropertyAnimator animate(View card, AnimationSetting setting) {
        return card.animate().setDuration(setting.duration).setInterpolator(setting.interpolator);
    }

    private float awayX(Direction direction) {
        return direction == Direction.Left ? -2 * getWidth() : direction == Direction.Right ? 2 * getWidth() : dragX;
    }

    private float awayY(Direction direction) {
        return direction == Direction.Top ? -2 * getHeight() : direction == Direction.Bottom ? 2 * getHeight() : dragY;
    }

    private float tilt() {
        return getWidth() == 0 ? 0 : maxDegree * dragX / getWidth();
    }

    private Direction dragDirection() {
        if (Math.abs(dragX) > Math.abs(dragY)) {
            return dragX < 0 ? Direction.Left : Direction.Right;
        }
        return dragY < 0 ? Direction.Top : Direction.Bottom;
    }

    private float ratio() {
        return Math.min(1, Math.max(Math.abs(dragX) / Math.max(1, getWidth()), Math.abs(dragY) / Math.max(1, getHeight())));
    }
}
