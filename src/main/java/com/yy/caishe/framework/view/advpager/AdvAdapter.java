/*
 * A PagerAdapter for a banner of guide images. The constructor builds one NetworkImageView for
 * each Guide whose image URL is non-empty. Each view's click opens the topic detail screen when
 * the guide carries a cached topic, or else a web screen when it has a link URL. instantiateItem
 * wraps the pager position with a modulo and reattaches these same view instances instead of
 * creating new ones.
 */
package com.yy.caishe.framework.view.advpager;

import android.content.Context;
import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;

import com.duowan.mobile.netroid.image.NetworkImageView;
import com.yy.caishe.R;
import com.yy.caishe.logic.model.Guide;
import com.yy.caishe.logic.netroid.Netroid;
import com.yy.caishe.ui.GuideWebActivity;
import com.yy.caishe.ui.TopicDetailActivity;
import com.yy.caishe.utils.StringUtil;

import java.util.ArrayList;
import java.util.List;

public class AdvAdapter extends PagerAdapter {

    /**
     * Guides with an empty image URL get no view, so an index here can differ from the guide's
     * index in guiList.
     */
    private List<View> advs = new ArrayList<View>();

    public AdvAdapter(final Context context, ArrayList<Guide> guiList) {
        for (int i = 0; i < guiList.size(); i++) {
            final Guide guide = guiList.get(i);
            String url = guide.getImageUrl();
            if (!StringUtil.isNullOrEmpty(url)) {
                NetworkImageView iv = new NetworkImageView(context);
                iv.setScaleType(ImageView.ScaleType.FIT_XY);
                iv.setImageUrl(url, Netroid.getImageLoader());
                iv.setDefaultImageResId(R.drawable.default_img);
                // The tag keeps the guide's index in guiList, not its index in advs.
                iv.setTag(new Integer(i));
                iv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A cached topic takes priority over the link URL, and a guide with
                        // neither does nothing on click.
                        if (guide != null && guide.getTopicCache() != null) {
                            Intent intent = new Intent(context, TopicDetailActivity.class);
                            intent.putExtra("com.yy.like@object", guide.getTopicCache());
                            context.startActivity(intent);
                        } else if (guide != null && !StringUtil.isNullOrEmpty(guide.getLinkUrl())) {
                            Intent intent = new Intent(context, GuideWebActivity.class);
                            intent.putExtra("com.yy.like@object", guide);
                            context.startActivity(intent);
                        }
                    }
                });

                advs.add(iv);
            }
        }
    }

    @Override
    public int getCount() {
        return advs == null ? 0 : advs.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public void destroyItem(View container, int position, Object object) {

    }

    @Override
    public Object instantiateItem(View container, int position) {
        int newposition = getPosition(position);
        // The views are reused, and a view can have only one parent, so it is detached from its
        // old parent before being added again.
        if (advs.get(newposition).getParent() != null) {
            ((ViewPager) advs.get(newposition).getParent()).removeView(advs.get(newposition));
        }

        ((ViewPager) container).addView(advs.get(newposition));
        return advs.get(newposition);
    }

    public List<View> getAdvs() {
        return advs;
    }

    public int getPosition(int position) {
        // With 3 views, position 7 maps to 7 % 3 = 1, the second view.
        return position % advs.size();
    }

}
