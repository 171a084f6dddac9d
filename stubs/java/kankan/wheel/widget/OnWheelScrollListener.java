package kankan.wheel.widget;

/**
 * Stand-in for android-wheel's OnWheelScrollListener (kankan.wheel.widget): brackets a user scroll,
 * from the first drag to the moment the wheel rests on an item.
 */
public interface OnWheelScrollListener {
	void onScrollingStarted(WheelView wheel);

	void onScrollingFinished(WheelView wheel);
}
