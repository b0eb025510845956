/*
 * A RelativeLayout that wraps an inflated layout holding an editable field and a label showing the
 * character count as "current/max". The constructors inflate the layout and register this view as
 * the field's TextWatcher, so the label follows every edit. config has to be called to set the
 * limit, line count and gravity, because it is what installs the length filter. Until config runs,
 * maxLength is 0, no filter is installed by this class, and the label reads like "5/0".
 */
package com.yy.caishe.framework.view;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.yy.caishe.R;

public class WithMaxEmsAndCleanEditView extends RelativeLayout implements
        TextWatcher {
    String TAG = WithMaxEmsAndCleanEditView.class.getSimpleName();

    private Context context;
    /**
     * The limit shown after the slash and enforced by the LengthFilter; it is set only by config.
     */
    private int maxLength;

    private WithCleanEditText edit;
    private TextView txt;
    private LayoutInflater mLayoutInflater;

    public WithMaxEmsAndCleanEditView(Context context) {
        this(context, null);
    }

    public WithMaxEmsAndCleanEditView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WithMaxEmsAndCleanEditView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        init();
    }

    private void init() {

        mLayoutInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Inflated with a null root, so the root's XML layout params are ignored; it is then added
        // as this view's only child.
        RelativeLayout contenView = (RelativeLayout) mLayoutInflater.inflate(R.layout.with_maxems_clean, null);

        edit = (WithCleanEditText) contenView.findViewById(R.id.edit);
        txt = (TextView) contenView.findViewById(R.id.txt);

        // Registering before any text is set means text set later through getEditView() also
        // refreshes the counter.
        edit.addTextChangedListener(this);
        addView(contenView);
    }

    /**
     * @param lines   设置显示的行数，小于0时不设置
     * @param maxLength 设置最多输入的字符数
     * @param gravity 对齐方式
     * @return 当前对象
     */
    public WithMaxEmsAndCleanEditView config(int lines, int maxLength, int gravity) {
        this.maxLength = maxLength;
        // A negative value keeps whatever line count the layout defines.
        if (lines >= 0) {
            edit.setLines(lines);
        }

        if (lines == 1) {
            RelativeLayout.LayoutParams rllp = (LayoutParams) txt.getLayoutParams();
            rllp.addRule(RelativeLayout.CENTER_VERTICAL);
            txt.setLayoutParams(rllp);

        } else {
            RelativeLayout.LayoutParams rllp = (LayoutParams) txt.getLayoutParams();
            rllp.addRule(RelativeLayout.CENTER_VERTICAL);
            txt.setLayoutParams(rllp);
        }

        // setFilters replaces any filters already on the field, and input that would go past
        // maxLength is cut to fit.
        edit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)});
        edit.setGravity(gravity);
        // Refreshed here because text may already be present when config runs; 12 characters with
        // maxLength 140 shows "12/140".
        txt.setText(edit.getText().toString().length() + "/" + maxLength);
        this.invalidate();
        return this;
    }

    public WithCleanEditText getEditView() {
        return edit;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        // This shows the old length, and afterTextChanged then overwrites it, so after an edit the
        // label holds the new length.
        txt.setText(s.toString().length() + "/" + maxLength);
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        txt.setText(s.toString().length() + "/" + maxLength);
    }

}
