/*
 * Fragment subclass with no members of its own beyond BaseFragment.
 */
package com.jd.o2o.lp.fragment;

import com.jd.o2o.lp.app.BaseFragment;

public class CompensationFragment extends BaseFragment{
}
