/* Stand-in for card-stack-view (com.yuyakaido.android.cardstackview), which the registry does not serve: see CardStackLayoutManager. */
package com.yuyakaido.android.cardstackview;

public class RewindAnimationSetting extends AnimationSetting {
    public static class Builder extends AnimationSetting.Builder<RewindAnimationSetting> {
        public Builder() {
            super(new RewindAnimationSetting());
        }
    }
}
