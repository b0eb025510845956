/*
 * Shows an integer as a row of digit cells, with one CellLayout for each decimal digit inside a
 * horizontal container pinned to the left. setNumber first resizes that container to the digit
 * count, adding white cells or dropping the leftmost ones. It then hands each cell its digit value
 * in order.
 */
package com.yy.caishe.framework.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.lorlator.mobile.util.Log;

public class NumberLayout extends RelativeLayout {
	String tag = getClass().getSimpleName();

	/**
	 * Holds the digit cells; it is created once in init, so every constructor sets up the same
	 * child layout.
	 */
	private LinearLayout linearLayout;
	/**
	 * Last value passed to setNumber; it stays zero until setNumber is first called.
	 */
	private int number;

	private Context context;

	public int getNumber() {
		return number;
	}

	public NumberLayout(Context context) {
		super(context);
		init(context);
	}

	public NumberLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public NumberLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		this.context = context;
		linearLayout = new LinearLayout(context);
		LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		linearLayout.setLayoutParams(layoutParams);
		this.addView(linearLayout);
	}
	
	public void setNumber(int number){
		this.number = number;
		Log.e(tag, "number:" + number);
		String nuberStr = new Integer(number).toString();
		int lenght = nuberStr.length();
		// Each pass adds or removes one cell until the count matches; going from 123 to 45 removes
		// the cell at index 0 and reuses the other two.
		while (linearLayout.getChildCount() != lenght) {
			if (linearLayout.getChildCount() < lenght) {
				CellLayout cellLayout = new CellLayout(context);
				LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
						LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				cellLayout.setLayoutParams(layoutParams);
				cellLayout.setBackgroundColor(Color.WHITE);
				linearLayout.addView(cellLayout);
			} else if (linearLayout.getChildCount() > lenght) {
				linearLayout.removeViewAt(0);
			}
		}

		char num;
		// Subtracting '0' turns each character into its digit, so '7' becomes 7; cell i gets the
		// i-th digit from the left.
		for (int i = 0; i < lenght; i++) {
			num = nuberStr.charAt(i);
			((CellLayout) linearLayout.getChildAt(i)).setNumber(num - '0');
		}
	}
}
