/* Stand-in for card-stack-view (com.yuyakaido.android.cardstackview), which the registry does not serve: see CardStackLayoutManager. */
package com.yuyakaido.android.cardstackview;

public class SwipeAnimationSetting extends AnimationSetting {
    public static class Builder extends AnimationSetting.Builder<SwipeAnimationSetting> {
        public Builder() {
            super(new SwipeAnimationSetting());
        }
    }
}
