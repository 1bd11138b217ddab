/*
 * Hosts the lesson screen: onCreate sets the shared fragment container layout, then places a new
 * MyLessonFragment into fragment_layout and commits the transaction.
 */
package com.jd.o2o.lp.activity;

import android.os.Bundle;

import com.jd.o2o.lp.app.BaseFragmentActivity;
import com.jd.o2o.lp.fragment.MyLessonFragment;

public class MyLessonActivity extends BaseFragmentActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fragment_container);
        initData();

    }

    private void initData() {


        getSupportFragmentManager().beginTransaction().replace(R.id.fragment_layout, new MyLessonFragment()).commit();
    }
}
