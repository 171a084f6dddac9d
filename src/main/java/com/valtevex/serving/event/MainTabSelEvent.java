package com.valtevex.serving.event;

/**
 * Class : MainTabSelEvent
 * Description :  切换首页底部标签事件 (index of the tab to show)
 */
public class MainTabSelEvent {
    private int index;

    /**
     * The index is kept as given; it is not range-checked here.
     */
    public MainTabSelEvent(int index) {
        this.index = index;
    }

    public int getIndex() {
        return index;
    }
}
