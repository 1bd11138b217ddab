/*
 * Switches the main content area between fragments, one per MenuType, and keeps the bottom tabs in
 * step. show hides or removes the current fragment, then finds the new one by its title tag or
 * creates and adds it, shows it, recolours the first three tab labels and marks the selected tab.
 * create also records the title of each non-tab fragment in the "FragmentInfo" preferences under
 * "current_fragemnt". One shared instance holds the FragmentManager and tab views it was built
 * with until restInstance clears it.
 */
package com.jd.o2o.lp.menu;

import android.content.SharedPreferences;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.zenrorio.saf.eventbus.EventBus;
import cn.zenrorio.saf.log.L;
import cn.zenrorio.saf.utils.Lists;

import com.jd.o2o.lp.activity.R;
import com.jd.o2o.lp.app.LPApp;
import com.jd.o2o.lp.domain.event.ButtomTabEvent;
import com.jd.o2o.lp.domain.event.DataPointClickEvent;
import com.jd.o2o.lp.fragment.ApplyOutFragment;
import com.jd.o2o.lp.fragment.AreadyTaskFragment;
import com.jd.o2o.lp.fragment.CallCustomerFragment;
import com.jd.o2o.lp.fragment.GrabOrderListFragment;
import com.jd.o2o.lp.fragment.MessageCenterFragment;
import com.jd.o2o.lp.fragment.MineFragment;
import com.jd.o2o.lp.fragment.MyAccountFragment;
import com.jd.o2o.lp.fragment.MyAccountFragment_old;
import com.jd.o2o.lp.fragment.MyActivityFragment;
import com.jd.o2o.lp.fragment.MyIncomeFragment;
import com.jd.o2o.lp.fragment.MyInviteFragment;
import com.jd.o2o.lp.fragment.MyLessonFragment;
import com.jd.o2o.lp.fragment.MyQrcodeFragment;
import com.jd.o2o.lp.fragment.MySettingFragment;
import com.jd.o2o.lp.fragment.PersonalInfoFragment;
import com.jd.o2o.lp.fragment.UpdateUserPwdFragment;
import com.jd.o2o.lp.utils.AppUtils;
import com.jd.o2o.lp.utils.EventBusManager;

import java.util.List;

/**
 * 
 * @ClassName: MenuManager
 * @Description: 菜单管理类
 * 
 */
public final class MenuManager {

	/**
	 * Fragments are added to and looked up in R.id.content_frame through this manager.
	 */
	private FragmentManager fragmentManager;

	/**
	 * Null until a show succeeds, and reset to null when create has no fragment for the requested
	 * type.
	 */
	private MenuType curType;

	private static MenuManager instance = null;

	/**
	 * Replaced on every create call with a new editor for the "FragmentInfo" preferences.
	 */
	private SharedPreferences.Editor editor;
	
	public LPApp app;

	private EventBus eventBus;

	/**
	 * Tab containers indexed like MenuType declaration order; only indexes 0 to 3 are ever
	 * selected.
	 */
	List<LinearLayout> lltBottomList;

	/**
	 * show recolours the first three of these labels.
	 */
	List<TextView> txtBottomList;

	/**
	 * 私有构造函数
	 */
	private MenuManager() {
		app = LPApp.getInstance();
		show(MenuType.GRAB_ORDER);
	}

	/**
	 * 
	 * the constructor of MenuManager
	 * 
	 */
	private MenuManager(FragmentManager fragmentManager,
			List<LinearLayout> lltBottomList, List<TextView> txtBottomList) {
		// The fields are assigned before show runs, because show reads them.
		this.fragmentManager = fragmentManager;
		this.lltBottomList = lltBottomList;
		this.txtBottomList = txtBottomList;
		app = LPApp.getInstance();
		show(MenuType.GRAB_ORDER);
	}

	/**
	 * @描述:返回一个Menu工厂的实例,如果没有则实例化一个新的,单例
	 */
	public static MenuManager getInstantce() {
		// Returns the existing instance whichever factory method built it.
		if (instance == null)
			instance = new MenuManager();

		return instance;
	}

	public static MenuManager getInstantce(FragmentManager fragmentManager,
			List<LinearLayout> lltBottomList, List<TextView> txtBottomList) {
		// Once an instance exists the arguments are ignored, so restInstance must run first to
		// bind a new FragmentManager or new tab views.
		if (instance == null) {
			instance = new MenuManager(fragmentManager, lltBottomList,
					txtBottomList);
		}
		return instance;
	}

	public MenuType getCurType() {
		return curType;
	}

	private static final String SPKey = "FragmentInfo";
	private SharedPreferences sp = null;

	/**
	 * 
	 * @Description: 显示Fragment
	 * @param type
	 * @return boolean
	 */
	public boolean show(MenuType type) {
		// The index is the type's declaration position, for example MINE gives 2 and MY_ACCOUNT
		// gives 3.
		int index = MenuType.getIndexByMenuType(type);
		// The label matching the index turns green and the others grey; for index 3 or higher all
		// three turn grey.
		for (int i = 0; i < 3; i++) {
			txtBottomList.get(i).setTextColor(
					app.getResources().getColor(
							i == index ? R.color.new_base_color_green
									: R.color.new_base_color_gray));
		}
		EventBus eventBus = EventBusManager.getInstance();
		// The event carries true only for the three tab types, at indexes 0 to 2.
		eventBus.post(new ButtomTabEvent(index < 3));
		
		// Asking for the current type again only repeats the recolouring and the event; no
		// transaction is made.
		if (curType != type) {
			if (curType != null) {
				hide(curType);
			}
			// Fragments are looked up by title, so each type has a title of its own.
			Fragment fragment = fragmentManager.findFragmentByTag(type
					.getTitle());

			// When create returns null (LOGIN_OFF), the previous fragment is already hidden, so
			// nothing is shown and false is returned.
			if (fragment == null) {
				fragment = create(type);
				if (fragment == null) {
					curType = null;
					return false;
				}
			}

			// The fragment was added by create in an earlier transaction; this one only makes it
			// visible.
			FragmentTransaction ft = fragmentManager.beginTransaction()
					.show(fragment);
			ft.commit();

			curType = type;
			menuSelected(index);

		}
		
		return true;
	}

	/**
	 * 
	 * @Description:创建Fragemnt实例
	 */
	private Fragment create(MenuType type) {
		Fragment fragment = null;

		// 记录当前Fragment的名称
		sp = AppUtils.getSharedPreferences(SPKey);
		editor = sp.edit();

		// The three tab types create fragments without writing a title; every other type with a
		// fragment records its title.
		switch (type) {
		case GRAB_ORDER:
			fragment = new GrabOrderListFragment();
			break;
		case AREADY_TASK:
			fragment = new AreadyTaskFragment();
			break;
		case MINE:
			fragment = new MineFragment();
			break;
		case MY_ACCOUNT:
			fragment = new MyAccountFragment();
			editor.putString("current_fragemnt", MenuType.MY_ACCOUNT.getTitle());
			break;
		case MY_ACCOUNT_OLD:
			fragment = new MyAccountFragment_old();
			editor.putString("current_fragemnt",
					MenuType.MY_ACCOUNT_OLD.getTitle());
			break;
		case MY_INCOME:
			fragment = new MyIncomeFragment();
			editor.putString("current_fragemnt", MenuType.MY_INCOME.getTitle());
			break;
		case MY_STUDY:
			fragment = new MyLessonFragment();
			editor.putString("current_fragemnt", MenuType.MY_STUDY.getTitle());
			break;
		case MY_ACTIVITY:
			fragment = new MyActivityFragment();
			editor.putString("current_fragemnt",
					MenuType.MY_ACTIVITY.getTitle());
			break;
		case MESSAGE_CENTER:
			fragment = new MessageCenterFragment();
			editor.putString("current_fragemnt",
					MenuType.MESSAGE_CENTER.getTitle());
			break;
		case MODIFY_PWD:
			fragment = new UpdateUserPwdFragment();
			editor.putString("current_fragemnt",
					MenuType.MODIFY_PWD.getTitle());
			break;
		case INVITE:
			fragment = new MyQrcodeFragment();
			editor.putString("current_fragemnt",
					MenuType.INVITE.getTitle());
			break;
		case BIND:
			fragment = new MyInviteFragment();
			editor.putString("current_fragemnt",
					MenuType.BIND.getTitle());
			break;
		case CALL_SERVICE:
			fragment = new CallCustomerFragment();
			editor.putString("current_fragemnt",
					MenuType.CALL_SERVICE.getTitle());
			break;
		case SETTING:
			fragment = new MySettingFragment();
			editor.putString("current_fragemnt",
					MenuType.SETTING.getTitle());
			break;
		case MY_INFO:
			fragment = new PersonalInfoFragment();
			editor.putString("current_fragemnt",
					MenuType.MY_INFO.getTitle());
			break;
		case APPLY_OUT:
			fragment = new ApplyOutFragment();
			editor.putString("current_fragemnt",
					MenuType.APPLY_OUT.getTitle());
			break;

		case LOGIN_OFF:
			break;
		default:
			break;
		}
		// Committed on every call, including LOGIN_OFF, where nothing was written.
		editor.commit();
		
		// 没有对应的Fragment时不添加,由调用方处理
		if (fragment != null) {
			// The title is the tag, which lets show, hide and isFragmentExist find this fragment
			// again.
			fragmentManager.beginTransaction()
					.add(R.id.content_frame, fragment, type.getTitle()).commit();
		}
		return fragment;
	}

	/**
	 * 
	 * @Description: 隐藏Fragment
	 * @param type
	 *            void
	 */
	private void hide(MenuType type) {
		try {
			Fragment fragment = fragmentManager.findFragmentByTag(type
					.getTitle());
			if (fragment != null) {
				// Types flagged removed are dropped on leaving, so the next show builds a fresh
				// fragment; the tab fragments are only hidden and keep their state.
				if (type.hasRemoved()) {
					fragmentManager.beginTransaction().remove(fragment).commit();
				} else {
					FragmentTransaction ft = fragmentManager
							.beginTransaction();
					ft.hide(fragment);
					ft.commit();
				}
			}
		} catch (Exception e) {
			// Errors are logged and swallowed, so show still goes on to display the next fragment.
			L.e("MenuManager hide is error", e);
		}
	}

	/**
	 * 
	 * @Description:判断某个fragment是否存在
	 * @param type
	 * @return boolean
	 */
	public boolean isFragmentExist(MenuType type) {
		Fragment fragment = fragmentManager.findFragmentByTag(type.getTitle());
		if (fragment != null) {
			return true;
		}
		return false;
	}

	/**
	 * 
	 * @Description: 菜单数量
	 * @return int
	 */
	public int getMenuCount() {
		// values() never returns null here, so this is the number of constants, 17.
		return MenuType.values() != null ? MenuType.values().length : 0;
	}

	/**
	 * 
	 * @ClassName: MenuType
	 * @Description: 定义菜单类型
	 * 
	 */
	public static enum MenuType {
		/**
		 * Declaration order decides the indexes used for the tabs, so the first three constants
		 * must stay the tab types. Titles double as fragment tags and so must stay distinct.
		 */
		GRAB_ORDER("待抢单", false), AREADY_TASK("已抢单", false), MINE("我的", false), MY_ACCOUNT(
				"我的账户", true), MY_ACCOUNT_OLD("我的账户(旧)", true), MY_INCOME("我的收成",
				true) , MY_ACTIVITY(
				"我的活动", true), MY_STUDY(
				"我的学习", true), MESSAGE_CENTER(
				"消息中心", true), BIND(
						"绑定邀请", true), MODIFY_PWD(
								"修改密码", true), MY_INFO(
										"我的信息", true), INVITE("邀请好友", true), CALL_SERVICE(
														"拨打客服", true), APPLY_OUT("申请退出", true), SETTING(
														"我的设置", true), LOGIN_OFF(
																"退出账户", true);

		private final String title;
		/**
		 * When true, hide removes the fragment from the manager instead of hiding it.
		 */
		private final boolean removed;

		MenuType(String title, boolean removed) {
			this.title = title;
			this.removed = removed;
		}

		public String getTitle() {
			return title;
		}

		public boolean hasRemoved() {
			return removed;
		}

		/**
		 * An unmatched or null type falls back to 0, the GRAB_ORDER index.
		 */
		public static int getIndexByMenuType(MenuType type) {
			MenuType[] types = values();
			for (int i = 0; i < types.length; i++) {
				if (types[i].equals(type)) {
					return i;
				}
			}
			return 0;
		}
	}

	/**
	 * 
	 * @Description: 选择菜单
	 */
	public void menuSelected(int index) {
		// Fetched lazily on first use and kept afterwards.
		if (eventBus == null) {
			eventBus = EventBusManager.getInstance();
		}
		// Selecting index 2 (MINE) also posts an "AboutMe" data-point click.
		if(index == 2){
			eventBus.post(new DataPointClickEvent("AboutMe"));
		}
		// The index must lie between 0 and 3 and within the list; with three tab containers, index
		// 3 fails the size check and the selection stays as it was.
		if (index >= 0 && index <= 3 && !Lists.isBlank(lltBottomList)) {
			int size = lltBottomList.size();
			if (index >= 0 && index < size) {
				for (int i = 0; i < size; i++) {
					lltBottomList.get(i).setSelected(false);
				}
				lltBottomList.get(index).setSelected(true);
			}
		}

	}

	/**
	 * 
	 * 描述:重置
	 * 
	 * @return void
	 */
	public static void restInstance() {
		// The next getInstantce call builds a new manager, which shows GRAB_ORDER again.
		if (instance != null) {
			instance = null;
		}
	}
}
