package kankan.wheel.widget.adapters;

/**
 * Stand-in for android-wheel's AbstractWheelTextAdapter (kankan.wheel.widget.adapters): the rows of
 * a WheelView as text. The wheel draws the text itself, so no item layout is involved.
 */
public abstract class AbstractWheelTextAdapter {
	public abstract int getItemsCount();

	public abstract CharSequence getItemText(int index);
}
