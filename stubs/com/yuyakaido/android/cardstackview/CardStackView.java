/* Stand-in for card-stack-view (com.yuyakaido.android.cardstackview), which the registry does not serve: see CardStackLayoutManager. */
package com.yuyakaido.android.cardstackview;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.RecyclerView;

public class CardStackView extends RecyclerView {
    public CardStackView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Swipes the top card with the manager's swipe setting. */
    public void a() {
        ((CardStackLayoutManager) getLayoutManager()).swipe();
    }

    /** Brings the last swiped card back with the manager's rewind setting. */
    public void b() {
        ((CardStackLayoutManager) getLayoutManager()).rewind();
    }

    /** A drag by hand ends where it is let go, and the manager swipes the card or puts it back. */
    @Override
    public boolean fling(int velocityX, int velocityY) {
        // A fast flick that stops short of the threshold goes back here, where the library would
        // swipe it.
        return false;
    }
}
