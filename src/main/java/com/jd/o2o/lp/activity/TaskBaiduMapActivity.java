/*
 * Shows the shop (shipper) and buyer positions on a Baidu map, plus the courier's last GPS fix
 * from the app session when one exists. The map is centred on the shipper at zoom 12 in initViews,
 * and initData then adds the markers. Tapping the courier marker or the shop marker opens an info
 * window whose click starts navigation, from courier to shipper or from shipper to buyer, falling
 * back to web navigation when the map app cannot navigate. The MapView follows the activity
 * through pause, resume and destroy, and marker bitmaps are recycled at the end.
 */
package com.jd.o2o.lp.activity;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import cn.zenrorio.saf.inject.annotation.InjectExtra;
import cn.zenrorio.saf.inject.annotation.InjectView;
import cn.zenrorio.saf.inject.annotation.OnClick;

import com.baidu.location.BDLocation;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.navi.BaiduMapAppNotSupportNaviException;
import com.baidu.mapapi.navi.BaiduMapNavigation;
import com.baidu.mapapi.navi.NaviParaOption;
import com.jd.o2o.lp.app.BaseActivity;
import com.jd.o2o.lp.config.Constant;
import com.jd.o2o.lp.location.LocationManager;

public class TaskBaiduMapActivity extends BaseActivity{
	
	/**
	 * Type codes passed to getBitmap to pick the marker image.
	 */
	private static final int BUSINESS_TYPE= 0x00;
	private static final int CUSTOMER_TYPE= 0x01;
	private static final int MY_TYPE= 0x02;

	@InjectView
	TextView title;
	MapView mapView;
	private BaiduMap mBaiduMap;
	@InjectExtra(key = "shipperLongitue") 
	double shipperLongitue;
	@InjectExtra(key = "shipperLatitude") 
	double shipperLatitude;
	@InjectExtra(key = "buyerLongitude") 
	double buyerLongitude;
	@InjectExtra(key = "buyerLatitude") 
	double buyerLatitude;

	//构建Marker图标
	private BitmapDescriptor myLocationBitmap;
	private BitmapDescriptor businessBitmap;
	private BitmapDescriptor customerBitmap;
	//地图上添加的Marker
	private Marker myLocationMarker;
	private Marker businessMarker;
	private Marker customerMarker;

	private BDLocation mLocation;
	private InfoWindow mInfoWindow;
	
	public LocationManager locationManager;

	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_take_baidu_map);
		locationManager = LocationManager.getInstance();
		initViews();
		initData();
	}
	
	private void initViews(){
		// Falls back to a manual lookup when injection left title unset; mapView has no inject
		// annotation and is always looked up by id.
		if(title == null)title =(TextView) findViewById(R.id.title);;
		title.setVisibility(View.VISIBLE);
		title.setText(R.string.map);
		
		mapView = (MapView) findViewById(R.id.mapView);
		mBaiduMap = mapView.getMap();
		//设置地图显示于屏幕正中心
		LatLng p = new LatLng(shipperLatitude, shipperLongitue);
		// The shipper point p is also captured by both info-window listeners below.
		MapStatusUpdate msu = MapStatusUpdateFactory.newLatLngZoom(p, 12f);
		mBaiduMap.animateMapStatus(msu);

		
		// Markers are compared by identity with the fields set in initData, which runs right after
		// this method.
		mBaiduMap.setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener() {

			@Override
			public boolean onMarkerClick(Marker marker) {
				// The Button only serves as an image: fromView turns it into a bitmap, and taps on
				// the window reach the InfoWindow listener.
				Button button = new Button(app);
				if(myLocationMarker != null && marker == myLocationMarker){
					button.setBackgroundResource(R.mipmap.popup_mylocation);
					InfoWindow.OnInfoWindowClickListener listener = new InfoWindow.OnInfoWindowClickListener() {
						public void onInfoWindowClick() {
							// The location is re-read at click time, so a fix stored in the
							// session after the screen opened is used; if none is stored the start
							// point stays null.
							mLocation = (BDLocation) app.session.get("gps_cur_location");
							LatLng myLatLng = null;
							if(mLocation != null){
								myLatLng = new LatLng(mLocation.getLatitude(), mLocation.getLongitude());
							}
							LatLng pt1 = myLatLng;
							LatLng pt2 = p;
							
							NaviParaOption para = new NaviParaOption()
								.startPoint(pt1)
								.endPoint(pt2).startName("从这里开始")
								.endName("到这里结束");
							try {
								BaiduMapNavigation.openBaiduMapNavi(para, mContext);
							} catch (BaiduMapAppNotSupportNaviException e) {
								e.printStackTrace();
								BaiduMapNavigation.openWebBaiduMapNavi(para, mContext);
							}
							mBaiduMap.hideInfoWindow();
						}
					};
					LatLng ll = marker.getPosition();
					// The y offset lifts the window above the marker by 50 scaled by
					// Constant.density; with density 2.0 it is -100 pixels.
					mInfoWindow = new InfoWindow(BitmapDescriptorFactory.fromView(button),ll, -(int) (Constant.density * 50f),listener);
					mBaiduMap.showInfoWindow(mInfoWindow);
					
				}else if(marker == businessMarker){
					
					button.setBackgroundResource(R.mipmap.popup_business);
					InfoWindow.OnInfoWindowClickListener listener = new InfoWindow.OnInfoWindowClickListener() {
						public void onInfoWindowClick() {
							
							LatLng pt1 = p;
							LatLng pt2 = new LatLng(buyerLatitude, buyerLongitude);
							
							NaviParaOption para = new NaviParaOption()
								.startPoint(pt1)
								.endPoint(pt2).startName("从这里开始")
								.endName("到这里结束");
							try {
								BaiduMapNavigation.openBaiduMapNavi(para, mContext);
							} catch (BaiduMapAppNotSupportNaviException e) {
								e.printStackTrace();
								BaiduMapNavigation.openWebBaiduMapNavi(para, mContext);
							}
							mBaiduMap.hideInfoWindow();
						}
					};
					LatLng ll = marker.getPosition();
					mInfoWindow = new InfoWindow(BitmapDescriptorFactory.fromView(button),ll, -(int) (Constant.density * 50f),listener);
					mBaiduMap.showInfoWindow(mInfoWindow);
					
				}
				// The customer marker matches neither branch, so tapping it shows nothing, yet the
				// tap is still reported as handled.
				return true;
			}
		});
		
	}
	
	private void initData(){
		//初始化map并添加不同模式下的图标
		mLocation = (BDLocation) app.session.get("gps_cur_location");
		// Without a session fix no courier marker is added and myLocationMarker stays null, which
		// the tap handler checks.
		if(mLocation != null){
			LatLng myLatLng = new LatLng(mLocation.getLatitude(), mLocation.getLongitude());
			myLocationBitmap = BitmapDescriptorFactory.fromBitmap(getBitmap(MY_TYPE));
			OverlayOptions myOption = new MarkerOptions()
			.position(myLatLng)
			.icon(myLocationBitmap);
			//在地图上添加Marker，并显示
			myLocationMarker = (Marker) mBaiduMap.addOverlay(myOption);
		}
		
		LatLng businessLatLng = new LatLng(shipperLatitude, shipperLongitue);
		businessBitmap = BitmapDescriptorFactory.fromBitmap(getBitmap(BUSINESS_TYPE));
		OverlayOptions businessOption = new MarkerOptions()
		.position(businessLatLng)
		.icon(businessBitmap);
		businessMarker = (Marker) mBaiduMap.addOverlay(businessOption);

		LatLng customerLatLng = new LatLng(buyerLatitude, buyerLongitude);
		customerBitmap = BitmapDescriptorFactory.fromBitmap(getBitmap(CUSTOMER_TYPE));
		OverlayOptions customerOption = new MarkerOptions()
		.position(customerLatLng)
		.icon(customerBitmap);
		customerMarker = (Marker) mBaiduMap.addOverlay(customerOption);
	}

	@OnClick(id = R.id.btn_left_menu)
	void clickLeft() {
		finish();
	}
	
	/**
	 * Decodes the marker image for the given type code; an unknown code returns null.
	 */
	public Bitmap getBitmap(int type) {
		Bitmap bitmap = null;
		switch (type) {
		case BUSINESS_TYPE:
			bitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.map_business_goods);
			break;
		case CUSTOMER_TYPE:
			bitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.map_customer_address);
			break;
		case MY_TYPE:
			bitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.map_marker_my_location);
			break;
		default:
			break;
		}
		return bitmap;
	}

	@Override
	protected void onPause() {
		// Forwarding pause and resume to the MapView keeps its rendering in step with the
		// activity.
		mapView.onPause();
		super.onPause();
	}

	@Override
	protected void onResume() {
		mapView.onResume();
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		// The map view is torn down before super.onDestroy; the app-wide location manager keeps
		// running for MainActivity. Both fields are then nulled, so no later lifecycle call may use them.
		mapView.onDestroy();
        mapView = null;
        locationManager = null;
		super.onDestroy();
        //回收 bitmap 资源
		if(myLocationBitmap != null) myLocationBitmap.recycle();
		if(businessBitmap != null) businessBitmap.recycle();
		if(customerBitmap != null) customerBitmap.recycle();
	}
}
