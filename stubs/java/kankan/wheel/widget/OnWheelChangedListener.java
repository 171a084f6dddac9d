package kankan.wheel.widget;

/**
 * Stand-in for android-wheel's OnWheelChangedListener (kankan.wheel.widget): told of every change
 * of the wheel's current item, each step of a drag or fling included.
 */
public interface OnWheelChangedListener {
	void onChanged(WheelView wheel, int oldValue, int newValue);
}
