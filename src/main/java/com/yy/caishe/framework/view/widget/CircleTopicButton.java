/*
 * Image button whose background is a StateListDrawable of two oval layers. The pressed state uses
 * bgColorPressed, and every other state uses bgColor, which starts as R.color.title_bg. When
 * Build.MODEL contains "HUAWEI", each state simply stacks the oval twice. On other devices, a
 * shadow drawable is placed under an inset oval. setBgColor rebuilds the whole background by
 * running init again.
 */
package com.yy.caishe.framework.view.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.StateListDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.ImageButton;

import com.yy.caishe.R;

public class CircleTopicButton extends ImageButton {
	private int bgColor;
	private int bgColorPressed;
	private Context ctx;

	public CircleTopicButton(Context context) {
		super(context);
		this.bgColor = this.getResources().getColor(R.color.title_bg);

		this.ctx = context;
		init();

	}

	public CircleTopicButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.bgColor = this.getResources().getColor(R.color.title_bg);

		this.ctx = context;
		init();
	}

	public CircleTopicButton(Context context, AttributeSet attrs, int defStyleAttr){
		super(context, attrs, defStyleAttr);
		this.bgColor = this.getResources().getColor(R.color.title_bg);

		this.ctx = context;
		init();
	}

	private Drawable createButton(int color){
		OvalShape sp = new OvalShape();
		ShapeDrawable sb = new ShapeDrawable(sp);
		// Turns normal drawing back on, because ImageButton's view may skip onDraw otherwise.
		this.setWillNotDraw(false);
		sb.getPaint().setColor(color);
		new OvalShape();
		new ShapeDrawable(sp);
		Drawable[] layers;
		if(Build.MODEL.contains("HUAWEI")){
			layers = new Drawable[2];
			layers[0] = sb;
			layers[1] = sb;
			//省略了阴影设置
			LayerDrawable ld = new LayerDrawable(layers);
			return ld;
		}else{
			Drawable selectedIcon = getResources().getDrawable(R.drawable.ic_create_shapdow);
			layers = new Drawable[2];
			layers[0] = selectedIcon;
			layers[1] = sb;
			LayerDrawable ld = new LayerDrawable(layers);
			// The shadow layer is pushed outward by 4 px on the left, right and bottom and inset
			// by 1 px at the top. The oval is inset 5 px on every side, which leaves a shadow rim
			// visible around it.
			ld.setLayerInset(0, 0 - 4,1, -4, 0 - 4);
			ld.setLayerInset(1, 5, 5, 5, 5);
			return ld;
		}
	}

	private void init(){
		try{
			// Every run of init resets the pressed colour to gray. As a result, a value passed to
			// setBgColorPressed is overwritten the next time init runs, and calling
			// setBgColorPressed on its own does not rebuild the background.
			this.setBgColorPressed(Color.GRAY);

			StateListDrawable sld = new StateListDrawable();
			Drawable pressedDraw = createButton(this.bgColorPressed);
			// StateListDrawable returns the first entry that matches. The pressed entry must
			// therefore come before the empty state set, which matches every state.
			sld.addState(new int[]{
							android.R.attr.state_pressed},
					pressedDraw);
			Drawable normalDraw = createButton(this.bgColor);
			sld.addState(new int[]{},
					normalDraw);

			// If any step throws, the empty catch swallows the Throwable and the previous
			// background stays in place.
			this.setBackground(sld);

		}catch(Throwable e){

		}
	}

	public void setBgColor(int color){
		this.bgColor = color;
		init();
		this.invalidate();
	}

	public void setBgColorPressed(int color){
		this.bgColorPressed = color;
	}


}
