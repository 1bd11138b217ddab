/*
 * Shows a bottom-anchored share sheet and sends one web-page share through ShareSDK.
 * showShareWindow fills a grid from getShareList, and tapping an item closes the sheet and passes
 * that platform's name to share, which dispatches to a per-platform method. Those methods read the
 * title, text, URL and image fields set through the constructors or setters, and attach the
 * listener from setPlatformActionListener to receive ShareSDK's callbacks. The item list is
 * static, so every instance shares the list built on first use.
 */
package com.jd.o2o.lp.utils;

import android.app.Dialog;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import cn.zenrorio.saf.log.L;
import cn.zenrorio.saf.utils.Lists;
import cn.zenrorio.saf.utils.StringUtils;
import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.favorite.WechatFavorite;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.jd.o2o.lp.activity.R;
import com.jd.o2o.lp.adapter.ShareAdapter;
import com.jd.o2o.lp.config.Constant;
import com.jd.o2o.lp.domain.ShareItem;
import com.jd.o2o.lp.domain.User;

import java.util.ArrayList;
import java.util.List;

public class ShareUtils {

    private Context context;
    private String title;
    private String text;
    private String shareImgUrl;
    private String shareUrl;

    private Dialog showDialog;
    private PlatformActionListener platformActionListener;
    /**
     * Built by getShareList and then reused by all ShareUtils instances.
     */
    private static List<ShareItem> mList;

    /**
     * Read by index alongside the name arrays in getShareList, so its order has to match theirs.
     */
    private int[] shareIcons = new int[]{
            R.mipmap.logo_wechat,
            R.mipmap.logo_wechatmoments,
            R.mipmap.logo_wechat_favorite,
            R.mipmap.logo_qq,
            R.mipmap.logo_qzone,
            R.mipmap.logo_sinaweibo
    };


    public ShareUtils(Context context, String title) {
        this.context = context;
        this.title = title;

        // The text fills the invite message format with the current user's invite code;
        // shareImgUrl and shareUrl stay null until set.
        this.text = String.format(Constant.getInviteMsg(), User.currentUser().getSelfInviteCode());
    }

    public ShareUtils(Context context) {
        this.context = context;
        // The title falls back to the app name resource.
        this.title = context.getResources().getString(R.string.app_name);

        this.text = String.format(Constant.getInviteMsg(), User.currentUser().getSelfInviteCode());
    }


    public ShareUtils(Context context, String title, String text, String shareImgUrl, String shareUrl) {
        this.context = context;
        this.title = title;
        this.text = text;
        this.shareImgUrl = shareImgUrl;
        this.shareUrl = shareUrl;
    }


    public void setShareTitle(String titleStr) {
        title = titleStr;
    }

    public void setShareText(String textStr) {
        text = textStr;
    }

    public void setShareImgUrl(String urlStr) {
        shareImgUrl = urlStr;
    }

    public void setShareUrl(String urlStr) {
        shareUrl = urlStr;
    }


    public void dismiss() {

    }


    /**
     * 隐藏弹框
     */
    public void showDialogDismiss() {
        // Does nothing when no sheet has been created or it is already hidden.
        if (showDialog != null && showDialog.isShowing()) {
            showDialog.dismiss();
        }
    }

    public PlatformActionListener getPlatformActionListener() {
        return platformActionListener;
    }

    public void setPlatformActionListener(PlatformActionListener platformActionListener) {
        this.platformActionListener = platformActionListener;
    }

    private List<ShareItem> getShareList() {

        // The list is rebuilt only while it is null or empty; later calls return the same list.
        if (Lists.isBlank(mList)) {

            // Titles, names and icons line up by index, giving three WeChat targets: friends,
            // moments and favorites.
            String[] sharetitles = new String[]{"微信", "微信朋友圈", "微信收藏"};
            //设置哪些平台我们需要使用
            String[] shareNames = new String[]{Wechat.NAME, WechatMoments.NAME, WechatFavorite.NAME};
            mList = new ArrayList<ShareItem>();
            for (int i = 0, length = shareNames.length; i < length; i++) {
                ShareItem item = new ShareItem();


                item.shareIcon = shareIcons[i];

                item.shareTitle = sharetitles[i];

                item.shareName = shareNames[i];
                L.e(shareNames[i]);
                mList.add(item);
            }
        }
        return mList;
    }

    public void showShareWindow() {
        View view = LayoutInflater.from(context).inflate(R.layout.share_layout, null);
        TextView cancelbtn = (TextView) view.findViewById(R.id.cancelbtn);
        GridView gridView = (GridView) view.findViewById(R.id.share_gridview);

        final ShareAdapter adapter = new ShareAdapter(context, getShareList());

        gridView.setAdapter(adapter);
        // Translucent dialog that holds the grid; the width is set to full screen below.
        showDialog = new Dialog(context, R.style.dialog_translucent);
        showDialog.setContentView(view);
        showDialog.setCanceledOnTouchOutside(true);

        Window window = showDialog.getWindow();

        //设置窗口宽度为充满全屏
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        // -2 is WRAP_CONTENT, so the height follows the grid's content.
        lp.height = -2;

        window.setAttributes(lp);

        window.setGravity(Gravity.BOTTOM);

        /**
         * 第三方分享弹框gridview的item点击事件
         */
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {

                // The sheet is closed before the platform share starts.
                showDialogDismiss();

                // The adapter maps the tapped position back to that item's platform name.
                share(adapter.getItemName(position));
            }

        });

        cancelbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDialog.dismiss();
            }
        });
        showDialog.show();
    }

    private void share(String name) {
        // Compares against each platform's NAME constant; a name matching none of them shares
        // nothing.
        if (name.equals(Wechat.NAME)) {
            toWechat();
        } else if (name.equals(WechatMoments.NAME)) {
            toWechatMoments();
        } else if (name.equals(WechatFavorite.NAME)) {
            toWechatFavorite();
        } else if (name.equals(QQ.NAME)) {
            toQQ();
        } else if (name.equals(QZone.NAME)) {
            toQZone();
        } else if (name.equals(SinaWeibo.NAME)) {
            toSinaWeibo();
        }

    }


    // 微信好友
    private void toWechat() {
        Wechat.ShareParams sp = new Wechat.ShareParams();
        sp.title = title;
        sp.text = text;
        // Shared as a web page whose link is shareUrl.
        sp.shareType = Platform.SHARE_WEBPAGE;
        sp.url = shareUrl;

        // A non-blank image URL is sent as is; otherwise the launcher icon is decoded and sent as
        // bitmap data.
        if (StringUtils.isNotBlank(shareImgUrl)) {
            sp.imageUrl = shareImgUrl;
        } else {
            sp.imageData = BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_launcher);
        }

        Platform plat = ShareSDK.getPlatform(context, Wechat.NAME);
        // The listener is whatever setPlatformActionListener last stored, or null if it was never
        // called.
        plat.setPlatformActionListener(platformActionListener);

        plat.share(sp);
    }

    // 微信朋友圈
    private void toWechatMoments() {
        WechatMoments.ShareParams sp = new WechatMoments.ShareParams();
        sp.title = title;
        sp.text = text;
        sp.shareType = Platform.SHARE_WEBPAGE;
        sp.url = shareUrl;

        if (StringUtils.isNotBlank(shareImgUrl)) {
            sp.imageUrl = shareImgUrl;
        } else {
            sp.imageData = BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_launcher);
        }

        Platform plat = ShareSDK.getPlatform(context, WechatMoments.NAME);
        plat.setPlatformActionListener(platformActionListener);

        plat.share(sp);
    }


    // 微信收藏
    private void toWechatFavorite() {
        WechatFavorite.ShareParams sp = new WechatFavorite.ShareParams();
        sp.title = title;
        sp.text = text;
        sp.shareType = Platform.SHARE_WEBPAGE;
        sp.url = shareUrl;

        if (StringUtils.isNotBlank(shareImgUrl)) {
            sp.imageUrl = shareImgUrl;
        } else {
            sp.imageData = BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_launcher);
        }

        Platform plat = ShareSDK.getPlatform(context, WechatFavorite.NAME);
        plat.setPlatformActionListener(platformActionListener);

        plat.share(sp);
    }


    //qq 好友
    private void toQQ() {
        Platform.ShareParams sp = new Platform.ShareParams();
        Platform qFreind = ShareSDK.getPlatform(context, QQ.NAME);
        qFreind.setPlatformActionListener(platformActionListener);
        qFreind.share(sp);
    }

    //qq 空间
    private void toQZone() {

        Platform.ShareParams sp = new Platform.ShareParams();
        sp.setTitle(title);
        sp.setText(text);
        // QZone receives the title, the text, a fixed site name and shareUrl as the site link.
        sp.setSite("快递助手");
        sp.setSiteUrl(shareUrl);

        sp.setShareType(Platform.SHARE_WEBPAGE);
        Platform qzone = ShareSDK.getPlatform(context, QZone.NAME);
        qzone.setPlatformActionListener(platformActionListener);
        qzone.share(sp);
    }

    // 新浪微博
    private void toSinaWeibo() {
        Platform.ShareParams sp = new Platform.ShareParams();
        Platform sinaWeiBo = ShareSDK.getPlatform(context, SinaWeibo.NAME);
        sinaWeiBo.setPlatformActionListener(platformActionListener);
        sinaWeiBo.share(sp);
    }
}
