// Stand-in for the outside wheel widget, which no registry serves: told when a drag starts and ends.
package com.wo.WheelView;

public interface OnWheelScrollListener {
	void onScrollingStarted(WheelView wheel);

	void onScrollingFinished(WheelView wheel);
}
