/*
 * Full-screen popup that shows the my_popupwindow layout centred over the window of the given
 * parent view. show configures size, focus and touch handling, then inflates and installs a fresh
 * content view before displaying it. isShow and dismiss pass straight through to PopupWindow.
 */
package com.yy.caishe.framework.view.widget;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.yy.caishe.R;

public class MyPopupWindow extends PopupWindow{
	private Context context;

    public MyPopupWindow(Context context) {
        super(context);
        this.context = context;
    }

    public void show(View parent, String content_str) {

        // MATCH_PARENT in both dimensions makes the popup cover the entire window.
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        setTouchable(true);
        setFocusable(true);
        setOutsideTouchable(true);
        LayoutInflater args_factory = LayoutInflater.from(context);
        // The layout is inflated again on every show call, and the result replaces any previous
        // content view.
        View content = args_factory.inflate(R.layout.my_popupwindow,null);
        setContentView(content);
        // A non-null background drawable is what lets PopupWindow dismiss on touches outside it
        // and on Back, combined with setOutsideTouchable and setFocusable.
        setBackgroundDrawable(new BitmapDrawable());
        showAtLocation(parent, Gravity.CENTER,0,0);

    }

    public boolean isShow(){
    	return super.isShowing();
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }
}
