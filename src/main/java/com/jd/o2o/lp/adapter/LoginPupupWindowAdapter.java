package com.jd.o2o.lp.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.zenrorio.saf.app.SAFAdapter;
import cn.zenrorio.saf.inject.annotation.InjectView;

import com.jd.o2o.lp.activity.R;
import com.jd.o2o.lp.domain.User;
import com.jd.o2o.lp.domain.event.RefreshAccountEvent;
import com.jd.o2o.lp.prefs.AppPrefs;
import com.jd.o2o.lp.utils.EventBusManager;

import java.util.List;

/**
 * Saved accounts of the login popup: one row per account name, with a button that forgets the account.
 * <p>
 * Deleting removes the user from the very list LoginActivity holds (its item click reads that list by
 * position), saves the list back to AppPrefs and posts RefreshAccountEvent.
 */
public class LoginPupupWindowAdapter extends SAFAdapter<User> {

	private Activity mContext;
	private LayoutInflater mInflater;

	public LoginPupupWindowAdapter(Activity context, List<User> list) {
		this.mContext = context;
		this.mInflater = LayoutInflater.from(context);
		this.mList = list;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.cell_login_account, null);
			holder = new ViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final User user = mList.get(position);
		holder.accountName.setText(user != null ? user.deliveryManName : "");
		// Set on every bind so a recycled row forgets the user it shows now, not the one it was
		// inflated for.
		holder.accountDelete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				removeUser(user);
			}
		});
		return convertView;
	}

	private void removeUser(User user) {
		// Nothing is saved, redrawn or posted when there is no list or the user is no longer in
		// it.
		if (mList == null || !mList.remove(user)) {
			return;
		}
		// The shortened list is written back, so the account stays forgotten on the next start.
		AppPrefs.get(mContext).setUserList(mList);
		notifyDataSetChanged();
		EventBusManager.getInstance().post(new RefreshAccountEvent());
	}

	class ViewHolder extends SAFViewHolder {

		@InjectView
		TextView accountName;

		@InjectView
		ImageView accountDelete;

		public ViewHolder(View view) {
			super(view);
		}
	}
}
