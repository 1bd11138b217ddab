/*
 * Shows game entries as image rows, padding the supplied list up to four entries with empty games.
 * An image value that starts with http is loaded through the app's image loader. Any other value
 * is looked up in GameTypeEnum, which maps type codes to local drawables and falls back to the
 * waiting drawable.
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
import com.jd.o2o.lp.domain.MyGamesResponse;

import java.util.List;

public class MyGamesAdatper extends SAFAdapter<MyGamesResponse.MyGame> {
	private LayoutInflater mInflater;
	private LPApp app;
	private ViewHolder holder;

    public MyGamesAdatper(Context mContext, List<MyGamesResponse.MyGame> list) {
    	// Pads the caller's own list in place with blank games until it holds at least four; a
    	// list of four or more is left as it is.
    	while(list.size() < 4){
    		list.add(new MyGamesResponse.MyGame());
    	}
    	app = LPApp.getInstance();
        this.mList = list;
        this.mInflater = LayoutInflater.from(mContext);
    }
    
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
	   if(convertView == null){
			convertView = mInflater.inflate(R.layout.cell_my_game, null);
			holder = new ViewHolder(convertView);
			convertView.setTag(holder);
		}else{
		    holder = (ViewHolder) convertView.getTag();
		}
	   
	   MyGamesResponse.MyGame item = mList.get(position);
	   // Only values starting with http go to the image loader; blank or other values choose a
	   // local drawable by type code.
	   if(StringUtils.isNotBlank(item.activityImageUrl) && item.activityImageUrl.startsWith("http")) {
           app.imageLoader.displayImage(item.activityImageUrl, holder.image);
   	   }  else {
			holder.image.setImageResource(GameTypeEnum.getDrawableByType(item.activityImageUrl));
	   }
	   
       return convertView;
    }
    
    class ViewHolder extends SAFViewHolder {
    	@InjectView
    	ImageView image;
    	
		public ViewHolder(View view) {
			super(view);
		}
    }
    
    public enum GameTypeEnum{
    	LUCKY("a_lucky", R.drawable.selector_my_game_lucky),
    	SHAKE("a_shake", R.drawable.selector_my_game_shake),
    	WAIT("a_waiting", R.drawable.selector_my_game_waiting),
    	PROMOTION("a_promotion", R.drawable.selector_my_game_promotion);
    	
    	private String type;
    	private int drawable;
    	GameTypeEnum(String type, int drawable){
    		this.type = type;
    		this.drawable = drawable;
    	}
		public String getType() {
			return type;
		}
		public void setType(String type) {
			this.type = type;
		}
		public int getDrawable() {
			return drawable;
		}
		public void setDrawable(int drawable) {
			this.drawable = drawable;
		}
		
		/**
		 * Returns the drawable of the first constant whose type equals the argument; a null or
		 * unknown type falls back to WAIT. For example, "a_shake" gives the shake selector and "x"
		 * gives the waiting one.
		 */
		public static int getDrawableByType(String type){
			for(GameTypeEnum e : GameTypeEnum.values()){
				if(e.getType().equals(type))
					return e.getDrawable();
			}
			return WAIT.getDrawable();
		}
    }
}
