/*
 * Shows a list of BaseSliderView slides in a ViewPager whose adapter builds each page from its
 * slide's getView. A Handler runnable moves to the next slide every CYCLE_DELAY milliseconds,
 * wrapping back to the first slide. The same runnable is restarted by addSlider and removed when
 * the view leaves the window. A row of dots in mIndicator is rebuilt whenever the slides or the
 * selected page change. While pages scroll, the chosen transformer is applied to each page, based
 * on how far the page is from the centre.
 */
package com.yy.caishe.framework.view.imageslider;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.yy.caishe.R;
import com.yy.caishe.framework.view.imageslider.slidertypes.BaseSliderView;
import com.yy.caishe.framework.view.imageslider.transformers.AccordionTransformer;
import com.yy.caishe.framework.view.imageslider.transformers.BaseTransformer;
import com.yy.caishe.framework.view.imageslider.transformers.FadeTransformer;
import com.yy.caishe.framework.view.imageslider.transformers.ZoomOutTransformer;

import java.util.ArrayList;
import java.util.List;

/**
 * An image carousel: slides in a pager that moves on by itself every few seconds, with a row of
 * dots marking the slide shown.
 */
public class SliderLayout extends RelativeLayout {
	/**
	 * Auto-advance interval in milliseconds.
	 */
	private static final long CYCLE_DELAY = 4000;

	private ViewPager mViewPager;
	private LinearLayout mIndicator;
	private final List<BaseSliderView> mSliders = new ArrayList<BaseSliderView>();
	private BaseTransformer mTransformer;
	/**
	 * Runs mCycle. There is one timer per layout, and every restart removes the pending one first.
	 */
	private final Handler mHandler = new Handler();

	private final Runnable mCycle = new Runnable() {
		@Override
		public void run() {
			if (mSliders.size() > 1) {
				// Wraps around. For example, with 3 slides, item 2 goes to (2 + 1) % 3 = 0. With
				// one slide or none, the page stays put and the timer keeps ticking.
				mViewPager.setCurrentItem((mViewPager.getCurrentItem() + 1) % mSliders.size());
			}
			mHandler.postDelayed(this, CYCLE_DELAY);
		}
	};

	private final PagerAdapter mAdapter = new PagerAdapter() {
		@Override
		public int getCount() {
			return mSliders.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// The page is the slide's own view, which also serves as the key that isViewFromObject
			// compares.
			View v = mSliders.get(position).getView();
			container.addView(v);
			return v;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}
	};

	public SliderLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.slider_layout, this, true);
		mViewPager = (ViewPager) findViewById(R.id.daimajia_slider_viewpager);
		mIndicator = (LinearLayout) findViewById(R.id.default_indicator);
		mViewPager.setAdapter(mAdapter);
		mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				// Each page's position is its left edge minus the pager's scroll, in page widths.
				// For example, with 360-pixel pages, a page at left 720 with scroll 360 gets 1,
				// one page to the right. A pager width of zero is skipped so the division is never
				// by zero.
				if (mTransformer != null && mViewPager.getWidth() > 0) {
					for (int i = 0; i < mViewPager.getChildCount(); i++) {
						View page = mViewPager.getChildAt(i);
						mTransformer.transformPage(page,
								(page.getLeft() - mViewPager.getScrollX()) / (float) mViewPager.getWidth());
					}
				}
			}

			@Override
			public void onPageSelected(int position) {
				updateIndicator();
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
	}

	public <T extends BaseSliderView> void addSlider(T slider) {
		mSliders.add(slider);
		mAdapter.notifyDataSetChanged();
		updateIndicator();
		// Any pending advance is cancelled and the countdown starts again, so adding slides never
		// stacks up timers.
		mHandler.removeCallbacks(mCycle);
		mHandler.postDelayed(mCycle, CYCLE_DELAY);
	}

	public int getCurrentPosition() {
		return mViewPager.getCurrentItem();
	}

	public void setPresetTransformer(Transformer transformer) {
		switch (transformer) {
		case Accordion:
			mTransformer = new AccordionTransformer();
			break;
		case Fade:
			mTransformer = new FadeTransformer();
			break;
		case ZoomOut:
			mTransformer = new ZoomOutTransformer();
			break;
		default:
			// Default leaves pages untransformed.
			mTransformer = null;
			break;
		}
	}

	public void setPresetIndicator(PresetIndicators presetIndicator) {
		// Pins the dot row to the bottom-right corner of the layout.
		LayoutParams lp = (LayoutParams) mIndicator.getLayoutParams();
		lp.addRule(ALIGN_PARENT_BOTTOM);
		lp.addRule(ALIGN_PARENT_RIGHT);
		mIndicator.setLayoutParams(lp);
	}

	private void updateIndicator() {
		mIndicator.removeAllViews();
		// Each dot is a 6 dp square, with half that as margin on every side. For example, at
		// density 2 that gives 12-pixel dots with 6-pixel margins. The white dot is the pager's
		// current item.
		int size = (int) (6 * getResources().getDisplayMetrics().density);
		for (int i = 0; i < mSliders.size(); i++) {
			View dot = new View(getContext());
			dot.setBackgroundColor(i == mViewPager.getCurrentItem() ? Color.WHITE : Color.GRAY);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(size, size);
			lp.setMargins(size / 2, size / 2, size / 2, size / 2);
			mIndicator.addView(dot, lp);
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// Stops the auto-advance timer. It resumes only when addSlider is called again.
		mHandler.removeCallbacks(mCycle);
	}

	public enum Transformer {
		Default, Accordion, Fade, ZoomOut
	}

	public enum PresetIndicators {
		Right_Bottom
	}
}
