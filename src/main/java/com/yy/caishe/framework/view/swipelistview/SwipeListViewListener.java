package com.yy.caishe.framework.view.swipelistview;

/**
 * Swipe listener
 */
public interface SwipeListViewListener {

	/**
	 * Called when open animation finishes
	 *
	 * @param position    Position of the item in the ListView
	 * @param toRight     If should be opened toward the right
	 */
	void onOpened(int position, boolean toRight);

	/**
	 * Called when close animation finishes
	 *
	 * @param position    Position of the item in the ListView
	 * @param fromRight   If close action should be to the right
	 */
	void onClosed(int position, boolean fromRight);

	/**
	 * Called when the list changed
	 */
	void onListChanged();

	/**
	 * Called on user moving the item
	 *
	 * @param position    Position of the item in the ListView
	 * @param x           Current position
	 */
	void onMove(int position, float x);

	/**
	 * Called when open animation starts
	 *
	 * @param position    Position of the item in the ListView
	 * @param action      Action
	 * @param right       Right or left
	 */
	void onStartOpen(int position, int action, boolean right);

	/**
	 * Called when close animation starts
	 *
	 * @param position    Position of the item in the ListView
	 * @param right       Close to right
	 */
	void onStartClose(int position, boolean right);

	/**
	 * Called when click on a front view
	 *
	 * @param position    Position of the item in the ListView
	 */
	void onClickFrontView(int position);

	/**
	 * Called when click on a back view
	 *
	 * @param position    Position of the item in the ListView
	 */
	void onClickBackView(int position);

	/**
	 * Called when dismiss item
	 *
	 * @param reverseSortedPositions All dismissed positions
	 */
	void onDismiss(int[] reverseSortedPositions);

	/**
	 * List the first item
	 */
	void onFirstListItem();

	/**
	 * List the last item
	 */
	void onLastListItem();
	

	/**
	 * Gets the current right swipe action and returns the swipe mode to use.
	 */
	int onChangeSwipeMode(int swipeActionRight);
	
	/**
	 * Called when user choices or unchoice a item in choice mode 
	 * @param position Position of the item
	 * @param selected If the item is choiced
	 */
	void onChoiceChanged(int position, boolean selected);
	
	/**
	 * Called when the user enters choice mode 
	 */
	void onChoiceStarted();
	
	/**
	 * Called when the user exits the choice mode
	 */
	void onChoiceEnded();
}
