/*
 * Shows a list of prize images for the user's prize records. A row loads awardImageUrl as a remote
 * image when the value starts with "http". Otherwise getPrizeImage treats the value as a short
 * prize key and maps it, together with winningState, to a bundled drawable.
 */
package com.jd.o2o.lp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import cn.zenrorio.saf.app.SAFAdapter;
import cn.zenrorio.saf.inject.annotation.InjectView;
import cn.zenrorio.saf.utils.StringUtils;

import com.jd.o2o.lp.activity.R;
import com.jd.o2o.lp.app.LPApp;
import com.jd.o2o.lp.domain.MySurpriseResponse;

import java.util.List;

public class MySurpriseAdapter extends SAFAdapter<MySurpriseResponse.MySurprise> {
	private LPApp app ;
	private LayoutInflater mInflater;
	private ViewHolder holder;

	public MySurpriseAdapter(Context mContext,List<MySurpriseResponse.MySurprise> mySurpriseList) {
		this.mList = mySurpriseList;
		app = LPApp.getInstance();
		this.mInflater = LayoutInflater.from(mContext);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.cell_my_game, null);
			holder = new ViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		MySurpriseResponse.MySurprise mySurprise = mList.get(position);
		// The prefix check also accepts https URLs, since "https" starts with "http".
		if (StringUtils.isNotBlank(mySurprise.awardImageUrl) && mySurprise.awardImageUrl.startsWith("http")) {
			// No placeholder resource is passed here, unlike in the lesson adapters.
			app.imageLoader.displayImage(mySurprise.awardImageUrl, holder.image);
		} else {
			// For example, the key "p_100" with winningState 2 resolves to R.mipmap.prize_100_no.
			int imageRes = getPrizeImage(mySurprise.awardImageUrl, mySurprise.winningState);
			holder.image.setImageResource(imageRes);
		}
		return convertView;
	}
	
	class ViewHolder extends SAFViewHolder {
		@InjectView
		ImageView image;
		
		public ViewHolder(View rootView) {
			super(rootView);
		}
	}
	/**
	 * 奖品图片地址转换
	 * @param imageUrl  获取图片地址
	 * @param prizeState 奖品状态   1.中奖   2.未中奖  3.未领取 .过期
	 */
	private int getPrizeImage(String imageUrl, int prizeState) {
		// The result stays 0 when nothing matches. That happens with a blank or unknown key, or
		// with a state-dependent key and a state other than 1, 2 or 3; the caller passes that 0
		// straight to setImageResource.
		int imageId = 0;
		// Keys are compared exactly with equals, so case or extra characters make a key fall
		// through to 0.
		if (!StringUtils.isBlank(imageUrl)) {
			// The keys p_5, p_6 and p_8 each map to a single image whatever prizeState is.
			if (imageUrl.equals("p_5")) {
				imageId = R.mipmap.prize_5;
			} else if (imageUrl.equals("p_6")) {
				imageId = R.mipmap.prize_6;
			} else if (imageUrl.equals("p_8")) {
				imageId = R.mipmap.prize_8;
			} else if (imageUrl.equals("p_100")) {
				// Each remaining key has three images picked by state 1, 2 or 3 in the same
				// pattern; for example, "p_joy" with state 3 yields prize_joy_out.
				if (prizeState == 1) {
					imageId = R.mipmap.prize_100_has;
				} else if (prizeState == 2) {
					imageId = R.mipmap.prize_100_no;
				} else if (prizeState == 3) {
					imageId = R.mipmap.prize_100_out;
				}
			} else if (imageUrl.equals("p_b")) {
				if (prizeState == 1) {
					imageId = R.mipmap.prize_blue_has;
				} else if (prizeState == 2) {
					imageId = R.mipmap.prize_blue_no;
				} else if (prizeState == 3) {
					imageId = R.mipmap.prize_blue_out;
				}
			} else if (imageUrl.equals("p_xiaomi")) {
				if (prizeState == 1) {
					imageId = R.mipmap.prize_xiaomi_has;
				} else if (prizeState == 2) {
					imageId = R.mipmap.prize_xiaomi_no;
				} else if (prizeState == 3) {
					imageId = R.mipmap.prize_xiaomi_out;
				}
			} else if (imageUrl.equals("p_apple_watch")) {
				if (prizeState == 1) {
					imageId = R.mipmap.prize_apple_watch_has;
				} else if (prizeState == 2) {
					imageId = R.mipmap.prize_apple_watch_no;
				} else if (prizeState == 3) {
					imageId = R.mipmap.prize_apple_watch_out;
				}
			} else if (imageUrl.equals("p_battery")) {
				if (prizeState == 1) {
					imageId = R.mipmap.prize_battery_has;
				} else if (prizeState == 2) {
					imageId = R.mipmap.prize_battery_no;
				} else if (prizeState == 3) {
					imageId = R.mipmap.prize_battery_out;
				}
			} else if (imageUrl.equals("p_joy")) {
				if (prizeState == 1) {
					imageId = R.mipmap.prize_joy_has;
				} else if (prizeState == 2) {
					imageId = R.mipmap.prize_joy_no;
				} else if (prizeState == 3) {
					imageId = R.mipmap.prize_joy_out;
				}
			} else if (imageUrl.equals("p_phone")) {
				if (prizeState == 1) {
					imageId = R.mipmap.prize_phone_has;
				} else if (prizeState == 2) {
					imageId = R.mipmap.prize_phone_no;
				} else if (prizeState == 3) {
					imageId = R.mipmap.prize_phone_out;
				}
			} 
		} 
		return imageId;
	}
}
