package com.jd.o2o.lp.activity;

import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import cn.zenrorio.saf.inject.annotation.InjectView;
import cn.zenrorio.saf.inject.annotation.OnClick;

import com.jd.o2o.lp.app.BaseActivity;

/**
 * 引导页: shown on the first start and after an update; its pages, then the login screen. The
 * version is kept so the next start skips it.
 */
public class GuideActivity extends BaseActivity {

	private static final int[] PAGES = {R.drawable.guide1, R.drawable.guide2};

	@InjectView
	ImageView guideImage;
	@InjectView
	TextView btnNext;

	private int page;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_guide);
		showPage();
	}

	@OnClick(id = R.id.btnNext)
	void clickNext() {
		// On the last page the button leaves instead of advancing, so page never passes
		// PAGES.length - 1.
		if (page < PAGES.length - 1) {
			page++;
			showPage();
		} else {
			// The version is stored before leaving, so the next start skips the guide.
			appPrefs.setLastVersion(app.version);
			router.open("lp/login", this, new Bundle());
			// Finishing keeps Back on the login screen from returning to the guide.
			finish();
		}
	}

	private void showPage() {
		guideImage.setImageResource(PAGES[page]);
		// Only the last page shows the start label.
		btnNext.setText(page < PAGES.length - 1 ? R.string.guide_next : R.string.guide_start);
	}
}
