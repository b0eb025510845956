package com.yy.caishe.framework.view;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

import com.yy.caishe.R;

/**
 * EditText with a clear button at its right end, shown while it has focus and text; a tap on the
 * button empties the field.
 */
public class WithCleanEditText extends EditText {
	private Drawable mCleanDrawable;

	public WithCleanEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		mCleanDrawable = getResources().getDrawable(R.drawable.ic_search_clean);
		// Bounds are required: setCompoundDrawables, unlike its WithIntrinsicBounds form, draws
		// nothing without them.
		mCleanDrawable.setBounds(0, 0, mCleanDrawable.getIntrinsicWidth(), mCleanDrawable.getIntrinsicHeight());
		updateCleanButton();
	}

	private void updateCleanButton() {
		// Called from TextView's constructor too, before the drawable is loaded.
		if (mCleanDrawable == null) {
			return;
		}
		Drawable[] drawables = getCompoundDrawables();
		boolean show = isFocused() && length() > 0;
		// Only the right slot changes; the other three compound drawables stay as they were.
		setCompoundDrawables(drawables[0], drawables[1], show ? mCleanDrawable : null, drawables[3]);
	}

	@Override
	protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
		super.onTextChanged(text, start, lengthBefore, lengthAfter);
		updateCleanButton();
	}

	@Override
	protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
		super.onFocusChanged(focused, direction, previouslyFocusedRect);
		updateCleanButton();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// A tap counts on release over the button's strip: width 400, right padding 10, drawable
		// 40 gives x from 350. The identity check means the button is showing.
		if (event.getAction() == MotionEvent.ACTION_UP && getCompoundDrawables()[2] == mCleanDrawable
				&& event.getX() >= getWidth() - getPaddingRight() - mCleanDrawable.getBounds().width()) {
			setText("");
			return true;
		}
		return super.onTouchEvent(event);
	}
}
