/*
 * A full-screen pager over a list of TopicComment images received in intent extras. It shows a
 * "n/total" page label and the current item's caption, plus back and save buttons in the title
 * bar. onCreate reads the list and the start index, closes the screen if the list is empty, lets a
 * saved position override the start index, and then builds the pager. The inner adapter inflates
 * one page per position and loads its image over the network. setPrimaryItem records the visible
 * page's photo view in mNetworkPhotoView, and the save button writes that view's drawable as a
 * JPEG under a folder on external storage.
 */
package com.yy.caishe.framework.view.imagepager;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.yy.caishe.R;
import com.yy.caishe.framework.view.swipeback.SwipeBackActivity;
import com.yy.caishe.framework.view.zoomimageview.NetworkPhotoView;
import com.yy.caishe.logic.model.TopicComment;
import com.yy.caishe.logic.netroid.Netroid;
import com.yy.caishe.utils.FileUtil;
import com.yy.caishe.utils.ImageUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ImagePagerActivity extends SwipeBackActivity implements ViewPager.OnPageChangeListener,
        View.OnClickListener {
    /**
     * Bundle key for the current page, written in onSaveInstanceState and read back in onCreate.
     */
    private static final String STATE_POSITION = "STATE_POSITION";

    /**
     * Photo view of the page now on screen, kept current by the adapter's setPrimaryItem; while it
     * is null, save does nothing.
     */
    private NetworkPhotoView mNetworkPhotoView;
    /** 图片列表 */
    private ArrayList<TopicComment> mTopics = new ArrayList<TopicComment>();
    private ViewPager pager;

    /**
     * 图片下标
     */
    private int mPosition = 0;

    private ImagePagerAdapter mAdapter;

    /**
     * 保存图片按钮
     */
    private TextView rightText;

    private TextView backText;

    /**
     * 滑动到对应页
     */
    private int onSelectedPage;

    /**
     * 序号
     */
    private TextView pagesizeText;

    private TextView imageDescText;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_pager);
        initData();
        // Leaving before initView lets the later code index mTopics at the current item without
        // checking for an empty list.
        if (mTopics.size() == 0) {
            this.finish();
            return;
        }
        // A restored page index takes precedence over the one passed in the intent.
        if (savedInstanceState != null) {
            mPosition = savedInstanceState.getInt(STATE_POSITION);
        }
        initView();
    }

    private void initData() {
        Intent intent = getIntent();
        ArrayList<TopicComment> mactPublicTopics = intent.getExtras().getParcelableArrayList(
                "com.yy.like@object");
        // The start page defaults to 0 when the extra is absent.
        mPosition = intent.getIntExtra("com.yy.like@position", 0);
        System.out.println("mPosition:" + mPosition);
        mTopics.addAll(mactPublicTopics);
    }

    public void initView() {
        // 设置头部
        findViewById(R.id.title).setBackgroundColor(getResources().getColor(R.color.rgb_1f1f1f));
        /** 保存图片 */
        rightText = (TextView) findViewById(R.id.right_text);
        rightText.setVisibility(View.VISIBLE);
        rightText.setOnClickListener(this);
        rightText.setText(R.string.save_pic);

        findViewById(R.id.title_text).setVisibility(View.GONE);

        /** 描述 */
        imageDescText = (TextView) findViewById(R.id.image_desc);

        pagesizeText = (TextView) findViewById(R.id.pagesize);
        pager = (ViewPager) findViewById(R.id.pager);

        mAdapter = new ImagePagerAdapter(mTopics);
        pager.setAdapter(mAdapter);
        pager.setOnPageChangeListener(this);
        // Called after setAdapter so the pager already has pages to jump to.
        pager.setCurrentItem(mPosition);

        backText = (TextView) findViewById(R.id.left_text);
        backText.setVisibility(View.VISIBLE);
        backText.setOnClickListener(this);
        // The label is 1-based: page index 2 of 5 shows "3/5".
        pagesizeText.setText((pager.getCurrentItem() + 1) + "/" + mTopics.size());
        TopicComment topic = mTopics.get(pager.getCurrentItem());
        if (topic != null) {
            imageDescText.setText(topic.getContent());
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // Converted to a 1-based number, then checked against the list size before the label and
        // caption are updated.
        this.onSelectedPage = pager.getCurrentItem() + 1;
        int size = mTopics.size();
        if (onSelectedPage <= size) {
            pagesizeText = (TextView) findViewById(R.id.pagesize);
            pagesizeText.setText(onSelectedPage + "/" + size);
            pagesizeText.setVisibility(View.VISIBLE);
            if (mTopics != null && mTopics.size() > 0) {
                TopicComment topic = mTopics.get(pager.getCurrentItem());
                if (topic != null) {
                    imageDescText.setText(topic.getContent());
                }
                imageDescText.setVisibility(View.VISIBLE);
            }
        }
    }

    class ImagePagerAdapter extends PagerAdapter {

        private List<TopicComment> images;
        private LayoutInflater inflater;

        ImagePagerAdapter(List<TopicComment> images) {
            this.images = images;
            // Uses the enclosing activity's inflater, so the adapter can exist only inside this
            // activity.
            inflater = getLayoutInflater();
        }

        public List<TopicComment> getImages() {
            return images;
        }

        public void setImages(List<TopicComment> images) {
            this.images = images;
        }

        @Override
        public int getCount() {
            return images.size();
        }

        @Override
        public View instantiateItem(ViewGroup view, final int position) {
            // Not attached here; the page is added below with match_parent size, and that root
            // view is what the pager later gets back as the page object.
            View imageLayout = inflater.inflate(R.layout.item_pager_image, view, false);
            // Kept local to this page; the visible page's view is tracked in setPrimaryItem.
            NetworkPhotoView photoView = (NetworkPhotoView) imageLayout.findViewById(R.id.image);
            assert imageLayout != null;
            final ProgressBar progress = (ProgressBar) imageLayout.findViewById(R.id.loading);
            progress.setVisibility(View.VISIBLE);
            // The progress bar is handed to the photo view together with the image load for this
            // page.
            photoView.setProgressBar(progress);
            // The same default drawable is passed for both drawable arguments.
            Netroid.displayImage(images.get(position).getImageUrl(),
                    photoView, R.drawable.default_img,
                    R.drawable.default_img);

            view.addView(imageLayout, ViewPager.LayoutParams.MATCH_PARENT,
                    ViewPager.LayoutParams.MATCH_PARENT);
            return imageLayout;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // The pager passes back the page root returned by instantiateItem, so removing it
            // detaches the whole page.
            container.removeView((View) object);
        }

        @Override
        public void setPrimaryItem(ViewGroup container, int position, Object object) {
            super.setPrimaryItem(container, position, object);
            // The pager calls this for the page in view, so looking up the photo inside that page
            // keeps the save button pointed at the image the user sees.
            ImagePagerActivity.this.mNetworkPhotoView = (NetworkPhotoView) ((View) object).findViewById(R.id.image);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Identity comparison works because instantiateItem returns the page's own root view.
            return view == object;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.left_text: {
                finish();
                break;
            }
            case R.id.right_text:

                // Saving needs a loaded drawable; without one the tap has no effect.
                if (mNetworkPhotoView != null && mNetworkPhotoView.getDrawable() != null) {
                    try {
                        File dirtore = new File(Environment.getExternalStorageDirectory() + "/caishe/");
                        if (!dirtore.exists()) {
                            dirtore.mkdirs();
                        }
                        // The file name is the current time in milliseconds, so each save gets a
                        // new file name.
                        String to = Environment.getExternalStorageDirectory() + "/caishe/" + System.currentTimeMillis()
                                + ".jpg";
                        Bitmap bitmap = ImageUtil
                                .drawableToBitmap(mNetworkPhotoView.getDrawable());
                        FileUtil.saveBitmapToSdCard(bitmap, to);
                        System.out.println("to:" + to + "--- " + new File(to).exists());
                        Toast.makeText(
                                this,
                                String.format(getResources().getString(R.string.sava_picture_success),
                                        to), Toast.LENGTH_SHORT).show();
                        // The bitmap made for saving is recycled once written, to release its
                        // pixel memory.
                        if (bitmap != null && !bitmap.isRecycled()) {
                            bitmap.recycle();
                        }
                    } catch (Exception e) {
                        // Any failure is only printed, with no message to the user.
                        e.printStackTrace();
                    }
                }
                break;
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Keeps the visible page so that a recreated activity reopens on it.
        outState.putInt(STATE_POSITION, pager.getCurrentItem());
    }

}
