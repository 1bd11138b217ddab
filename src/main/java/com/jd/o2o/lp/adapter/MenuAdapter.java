/*
 * Shows the left-menu rows, keeps track of which one row is highlighted, and handles row clicks.
 * getView fills each recycled row from its MenuItem and picks its background from the isPressed
 * flags and the menu manager's current type. A click moves the highlight with changeState. It then
 * opens the matching page through gotoFragment and invalidates the list so every row redraws.
 * gotoFragment posts menu events, asks MenuManager to show a page, and records each click through
 * dataPoint4ClickEvent.
 */
package com.jd.o2o.lp.adapter;

import android.content.Context;
import android.os.Process;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.zenrorio.saf.app.SAFAdapter;
import cn.zenrorio.saf.eventbus.EventBus;
import cn.zenrorio.saf.inject.annotation.InjectView;
import cn.zenrorio.saf.log.L;
import cn.zenrorio.saf.route.Router;
import cn.zenrorio.saf.utils.SAFUtils;

import com.jd.o2o.lp.activity.R;
import com.jd.o2o.lp.datapoint.ClickViewPoint;
import com.jd.o2o.lp.datapoint.DataPointManager;
import com.jd.o2o.lp.domain.MenuItem;
import com.jd.o2o.lp.domain.User;
import com.jd.o2o.lp.domain.event.menu.MenuToggleEvent;
import com.jd.o2o.lp.domain.event.user.UpdateMyTaskNumEvent;
import com.jd.o2o.lp.menu.MenuManager;
import com.jd.o2o.lp.menu.MenuManager.MenuType;

import java.lang.reflect.Method;
import java.util.List;

/**
 * @description 主页左侧FaceBook类型菜单
 */
public class MenuAdapter extends SAFAdapter<MenuItem> {

	private LayoutInflater mInflater;
	private Context mContext;
	/**
	 * Static, so every MenuAdapter shares one count and each new adapter overwrites it. It sizes
	 * isPressed, so it must be at least the list size or getView indexes past the end of the
	 * array.
	 */
	private static int COUNT;// 列表项的数目
	/**
	 * One flag per row; changeState leaves exactly one flag true, and getView reads the flags to
	 * choose each row's background.
	 */
	private boolean[] isPressed;// 用来控制是否高亮显示

	private MenuManager menuManager;
	private ViewHolder holder;
	/**
	 * The index init marks as highlighted; with 0 the first row starts selected.
	 */
	private int pressedId;

    private EventBus eventBus;


	/**
	 * The menu manager must already report its item count, because the constructor copies it into
	 * COUNT before init sizes the highlight array.
	 */
	public MenuAdapter(Context context, List<MenuItem> data
            , MenuManager menuManager, EventBus eventBus) {

        this.mList = data;
		this.mInflater = LayoutInflater.from(context);
		this.mContext = context;
		this.menuManager = menuManager;
        this.eventBus = eventBus;
		COUNT = menuManager.getMenuCount();
		init();

	}

	/**
	 * Allocates a fresh all-false array of COUNT flags and sets entry pressedId (0) on each pass,
	 * so only the first row ends up highlighted; with COUNT 0 the loop body never runs.
	 */
	public void init() {
		pressedId = 0;
		isPressed = new boolean[COUNT];
		for (int i = 0; i < COUNT; i++) {
			isPressed[pressedId] = true;
		}
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		// Reuses a recycled row and the holder stored in its tag; cell_menu is inflated and a new
		// ViewHolder attached only when there is no view to reuse.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.cell_menu, null);
			holder = new MenuAdapter.ViewHolder(convertView);
			convertView.setTag(holder);

		} else {
			holder = (MenuAdapter.ViewHolder) convertView.getTag();
		}

		// Populate the data into the template view using the data object
        final MenuItem item = mList.get(position);
		// A null item leaves the icon and title showing whatever the recycled row last displayed.
		if (item != null) {
			holder.icon.setImageResource(item.iconResId);
			holder.title.setText(item.title);
		}

		// A highlighted row at positions 0 to 9 gets the pressed drawable unless the current menu
		// type is HOME, in which case it stays transparent. A highlighted row past 9 matches no
		// case and keeps the transparent background set just above.
		if (isPressed[position]) {
			convertView.setBackgroundResource(mContext.getResources().getColor(R.color.transparent));
			switch (position) {
			// （窗口菜单手势）点击我的账户 0
			case 0:
				if (menuManager.getCurType() == MenuManager.MenuType.HOME) {
					convertView.setBackgroundResource(mContext.getResources().getColor(R.color.transparent));
				} else {
					convertView.setBackgroundResource(R.drawable.menu_item_pressed_bg);
				}
				break;
			// （窗口菜单手势）点击我的收入 1
			case 1:
				if (menuManager.getCurType() == MenuManager.MenuType.HOME) {
					convertView.setBackgroundResource(mContext.getResources().getColor(R.color.transparent));
				} else {
					convertView.setBackgroundResource(R.drawable.menu_item_pressed_bg);
				}
				break;
			case 2:
				if (menuManager.getCurType() == MenuManager.MenuType.HOME) {
					convertView.setBackgroundResource(mContext.getResources().getColor(R.color.transparent));
				} else {
					convertView.setBackgroundResource(R.drawable.menu_item_pressed_bg);
				}
				break;
			case 3:
				if (menuManager.getCurType() == MenuManager.MenuType.HOME) {
					convertView.setBackgroundResource(mContext.getResources().getColor(R.color.transparent));
				} else {
					convertView.setBackgroundResource(R.drawable.menu_item_pressed_bg);
				}
				break;
			case 4:
				if (menuManager.getCurType() == MenuManager.MenuType.HOME) {
					convertView.setBackgroundResource(mContext.getResources().getColor(R.color.transparent));
				} else {
					convertView.setBackgroundResource(R.drawable.menu_item_pressed_bg);
				}
				break;
			case 5:
				if (menuManager.getCurType() == MenuManager.MenuType.HOME) {
					convertView.setBackgroundResource(mContext.getResources().getColor(R.color.transparent));
				} else {
					convertView.setBackgroundResource(R.drawable.menu_item_pressed_bg);
				}
				break;

			case 6:
				if (menuManager.getCurType() == MenuManager.MenuType.HOME) {
					convertView.setBackgroundResource(mContext.getResources().getColor(R.color.transparent));
				} else {
					convertView.setBackgroundResource(R.drawable.menu_item_pressed_bg);
				}
				break;

			case 7:
				if (menuManager.getCurType() == MenuManager.MenuType.HOME) {
					convertView.setBackgroundResource(mContext.getResources().getColor(R.color.transparent));
				} else {
					convertView.setBackgroundResource(R.drawable.menu_item_pressed_bg);
				}
				break;

			case 8:
				if (menuManager.getCurType() == MenuManager.MenuType.HOME) {
					convertView.setBackgroundResource(mContext.getResources().getColor(R.color.transparent));
				} else {
					convertView.setBackgroundResource(R.drawable.menu_item_pressed_bg);
				}
				break;
			case 9:
				if (menuManager.getCurType() == MenuManager.MenuType.HOME) {
					convertView.setBackgroundResource(mContext.getResources().getColor(R.color.transparent));
				} else {
					convertView.setBackgroundResource(R.drawable.menu_item_pressed_bg);
				}
				break;


			}
		} else {
			// Each row that is not highlighted is reset here, because a recycled view may still
			// carry the pressed background.
			convertView.setBackgroundResource(mContext.getResources().getColor(R.color.transparent));
		}

        final int clickPosition = position;

        // A new listener is attached on every bind, so it always captures this row's item and
        // position rather than those of the row the view last showed.
        convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// Order matters: the highlight moves first, then navigation runs, then
				// invalidation redraws every row so the old highlight clears and the new one
				// appears.
				changeState(clickPosition);
                gotoFragment(item.menuType);

				// 记得要加上哦 更新ListView
				notifyDataSetInvalidated();
			}
		});

		return convertView;
	}

	/** 改变高亮状态 **/
	private void changeState(int position) {
		for (int i = 0; i < COUNT; i++) {
			isPressed[i] = false;
		}
		isPressed[position] = true;
	}
	// 进入fragment的操作
	private void gotoFragment(MenuType menuType){
	    // Each case sets the analytics id recorded at the end; a type with no case keeps this
	    // initial value and is still recorded.
	    String eventId="";
		switch (menuType) {
		// Each navigation case posts MenuToggleEvent(2) before asking the manager to show the
		// matching page.
		case MY_ACCOUNT:
            eventBus.post(new MenuToggleEvent(2));
			menuManager.show(MenuType.MY_ACCOUNT);
			eventId = "MyAcc";
			break;
		case MY_INCOME:
            eventBus.post(new MenuToggleEvent(2));
			menuManager.show(MenuType.MY_INCOME);
			eventId = "MyIncome";
			break;
		case MY_ACTIVITY:
            eventBus.post(new MenuToggleEvent(2));
			menuManager.show(MenuType.MY_ACTIVITY);
			eventId = "MyEvents";
			break;
		case MY_STUDY:
            eventBus.post(new MenuToggleEvent(2));
			menuManager.show(MenuType.MY_STUDY);
			eventId = "Learning";
			break;
		case MESSAGE_CENTER:
            eventBus.post(new MenuToggleEvent(2));
			menuManager.show(MenuType.MESSAGE_CENTER);
			eventId = "MyMessage";
			break;

		// BIND and MODIFY_PWD only set an event id, so clicking them moves the highlight and
		// records the click without showing a page.
		case BIND:
            eventId = "InviteBind";
			break;
		case MODIFY_PWD:
            eventId = "ChangePwd";
			break;
		case INVITE:
            eventBus.post(new MenuToggleEvent(2));
			menuManager.show(MenuType.INVITE);
			eventId = "InviteFriend";
			break;
		case SETTING:
            eventBus.post(new MenuToggleEvent(2));
			menuManager.show(MenuType.SETTING);
			eventId = "Setting";
			break;
		case LOGIN_OFF:
            // Logging off resets the task-count badge to zero through an event, logs the user out,
            // opens the login route and then ends the process.
            eventBus.post(new MenuToggleEvent(2));
            // 清除退出登录时任务数
            final UpdateMyTaskNumEvent updateMyTaskNumEvent = new UpdateMyTaskNumEvent();
            updateMyTaskNumEvent.num = 0;
            eventBus.post(updateMyTaskNumEvent);
			User.currentUser().logout();
			eventId = "Logoff";
			// 跳转登入界面
            Router.getInstance().open("lp/login");
			Process.killProcess(Process.myPid());
		}
		dataPoint4ClickEvent(mContext, null, null, eventId);
	}


    /**
     * Builds a ClickViewPoint from the source object, clicked view, method, event id and extra
     * params, hands it to DataPointManager, and logs it. gotoFragment passes the context with a
     * null view and method.
     */
    protected void dataPoint4ClickEvent(Object activityOrFragment,
                                        View clickView, Method method, String eventId,
                                        Object... params) {
        final ClickViewPoint point = ClickViewPoint.newInstance(
                activityOrFragment, clickView, method, eventId, params);
        DataPointManager.clickView(point);
        L.d("dataPoint4ClickEvent.point["+ SAFUtils.printObject(point)+"]");
    }


    /**
     * Holds the row's icon and title views, marked with InjectView and built from the inflated row
     * root; getView keeps it in the view's tag.
     */
    class ViewHolder extends SAFViewHolder {

        public ViewHolder(View root) {
            super(root);
        }

        @InjectView
        ImageView icon;

        @InjectView
        TextView title;
    }
}
