/*
 * Hosts a TakeActionFragment: the "order" task from the intent is put into a new Bundle under the
 * same key and the fragment replaces the content of fragment_layout.
 */
package com.jd.o2o.lp.activity;

import android.os.Bundle;

import cn.zenrorio.saf.inject.annotation.InjectExtra;

import com.jd.o2o.lp.app.BaseFragmentActivity;
import com.jd.o2o.lp.domain.AlreadyTaskResponse;
import com.jd.o2o.lp.fragment.TakeActionFragment;

@Deprecated
public class TaskActionActivity extends BaseFragmentActivity {

	@InjectExtra(key = "order")
	AlreadyTaskResponse.Task order;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_fragment_container);
		initData();
	}
	
	/**
	 * Runs on every onCreate, so a recreated activity installs a fresh fragment in place of any
	 * restored one.
	 */
	private void initData(){
		Bundle bundle = new Bundle();
		bundle.putSerializable("order",order);
		getSupportFragmentManager().beginTransaction()
				.replace(R.id.fragment_layout, TakeActionFragment.newInstance(bundle)).commit();
	}
	
}
