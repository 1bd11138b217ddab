package cn.zenrorio.saf.app;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.widget.Toast;

/**
 * Base support fragment of the framework: keeps its host activity in {@link #mContext} and offers toasts.
 */
public class SAFFragment extends Fragment {

	/** Host activity, set in {@link #onAttach(Activity)}. */
	public Activity mContext;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Kept after detach; toast prefers it over getActivity, which is null once detached.
		this.mContext = activity;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();
	}

	public void toast(int resId) {
		// Falls back to getActivity before onAttach has run; with neither activity the toast is
		// silently skipped.
		Activity activity = mContext != null ? mContext : getActivity();
		if (activity != null) {
			Toast.makeText(activity, resId, Toast.LENGTH_SHORT).show();
		}
	}

	public void toast(String text) {
		Activity activity = mContext != null ? mContext : getActivity();
		if (activity != null) {
			Toast.makeText(activity, text, Toast.LENGTH_SHORT).show();
		}
	}
}
