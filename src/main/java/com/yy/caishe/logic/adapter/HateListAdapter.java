/*
 * Shows a list of blocked people as swipe-to-reveal rows and removes a person after a delete tap
 * once the server confirms it. getView wraps each inflated row in a SlideRightView, binds the
 * name, and loads the avatar asynchronously. onSlide keeps at most one row open. onClick reads the
 * row position stored as a tag on the delete area and hands it to removeFromHateList, which sends
 * the remove request and, on a confirmed reply, drops that person from the shared list and
 * refreshes.
 */
package com.yy.caishe.logic.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.duowan.mobile.netroid.Listener;
import com.duowan.mobile.netroid.NetroidError;
import com.yy.caishe.R;
import com.yy.caishe.common.SPManage;
import com.yy.caishe.common.log.Logger;
import com.yy.caishe.framework.view.slideright.SlideRightView;
import com.yy.caishe.framework.view.widget.CircleImageView;
import com.yy.caishe.logic.ImageRequest;
import com.yy.caishe.logic.StringImplRequest;
import com.yy.caishe.logic.model.BaseRequest;
import com.yy.caishe.logic.model.HatePerson;
import com.yy.caishe.logic.netroid.Netroid;
import com.yy.caishe.utils.StringUtil;

import java.util.List;

public class HateListAdapter extends BaseAdapter implements View.OnClickListener,SlideRightView.OnSlideListener {
	String tag = getClass().getSimpleName();
	
	private Context context;
	
	private List<HatePerson> hateList;
	private LayoutInflater layoutInflater;
	/**
	 * The row last reported open by onSlide. It is kept so that row can be collapsed when a
	 * different row slides.
	 */
	private SlideRightView slideLastOn;

	public HateListAdapter(Context context) {
		layoutInflater = LayoutInflater.from(context);
		this.context = context;
	}

	public List<HatePerson> getHateList() {
		return hateList;
	}

	public void setHateList(List<HatePerson> hateList) {
		this.hateList = hateList;
	}

	@Override
	public int getCount() {
		return hateList != null ? hateList.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		// Returns null for positions at or past the list size, which getView treats as nothing to
		// bind.
		return hateList != null && position < hateList.size() ? hateList.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		SlideRightView slideRightView = (SlideRightView) convertView;
		ViewHolder viewHolder = null;
		if (slideRightView == null) {
			View topView = layoutInflater.inflate(R.layout.hate_list_item, null);
			slideRightView = new SlideRightView(context);
			slideRightView.setContentView(topView);
			viewHolder = new ViewHolder(slideRightView);
			slideRightView.setOnSlideListener(this);
			slideRightView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) slideRightView.getTag();
		}
		HatePerson hatePerson = (HatePerson) getItem(position);
		if (hatePerson != null) {
			// 滑动项基本数据初始化
			slideRightView.shrink();
			hatePerson.setObject(slideRightView);
			
			// The position is stored as a string because onClick parses it back with
			// Integer.parseInt.
			viewHolder.deleteHolder.setTag(position+"");
			viewHolder.nike.setText(StringUtil.stringNUll2Empty(hatePerson.getName())+"");
			//删除点击事件
			viewHolder.deleteHolder.setOnClickListener(this);
			
			// 数据加载
			viewHolder.userHead.setImageResource(R.drawable.default_img);
			final ViewHolder holder = viewHolder;
			final HatePerson boundPerson = hatePerson;
			// Tagging the avatar view with the bound person lets the async callback detect that
			// the row was recycled for someone else before the bitmap arrived.
			holder.userHead.setTag(boundPerson);
			Netroid.get()
					.add(new com.yy.caishe.logic.ImageRequest(hatePerson.getHeadImage(), new Listener<Bitmap>() {

						@Override
						public void onSuccess(Bitmap bitmap) {
							// This is an identity comparison: the bitmap is applied only if this
							// view still shows the same HatePerson object.
							if (holder.userHead.getTag() == boundPerson) {
								holder.userHead.setImageBitmap(bitmap);
							}

						}

						@Override
						public void onError(NetroidError error) {
							super.onError(error);
						}

						@Override
						public void onCancel() {
							super.onCancel();
						}
					})).shouldCache();
		}
		return slideRightView;
	}

	@Override
	public void onSlide(View view, int status) {
		// Any slide on a different row collapses the previously open one, so only one row stays
		// revealed.
		if (slideLastOn != null && slideLastOn != view) {
			slideLastOn.shrink();
		}

		switch (status) {
		// Only status 2 records the view as the open row. Other statuses leave slideLastOn
		// unchanged.
		case 2:
			slideLastOn = (SlideRightView) view;
			break;

		default:
			break;
		}
	}

	/**
	 * Looks up the three row views once per inflated row. The holder is then reused through the
	 * SlideRightView tag.
	 */
	class ViewHolder {
		public ViewHolder(View view) {
			userHead = (CircleImageView) view.findViewById(R.id.userHead);
			nike = (TextView) view.findViewById(R.id.nike);
			deleteHolder = (ViewGroup) view.findViewById(R.id.holder);
		}

		CircleImageView userHead;
		TextView nike;
		ViewGroup deleteHolder;
	}

	@Override
	public void onClick(View v) {
		int position = Integer.parseInt(v.getTag().toString());// 获取
		Log.e(tag, "position:" + position );
		removeFromHateList(position);
	}
	
	
	private void removeFromHateList(final int position) {
		
		// The HatePerson object is captured here, not just the index, because the list may shift
		// before the async reply arrives.
		final HatePerson hatePerson= getHateList().get(position);
		Log.e(tag, "position:" + position+" "+hatePerson.getName() );
		String tokenId = SPManage.getInstance().readTokenId();
		String url = String.format(
				"http://api.example/black/remove.do?tokenId=%1$s&otherId=%2$s",
				tokenId, hatePerson.getOtherId());
		
		Netroid.get().add(new com.yy.caishe.logic.StringImplRequest(url, new Listener<BaseRequest>() {
			@Override
			public void onSuccess(BaseRequest baseRequest) {
				Logger.e(tag,"json:"+baseRequest.getStatus()+baseRequest.getData());
				
				// The person is removed only when the status is "200" and the data is "true". Any
				// other reply leaves the list unchanged.
				if (baseRequest.getStatus().equals("200") && baseRequest.getData().equals("true")) {
					
					// Removal goes by object, so a position that changed meanwhile does not delete
					// the wrong person.
					getHateList().remove(hatePerson);
					notifyDataSetChanged();
				}
			}
		}));
	}
}
