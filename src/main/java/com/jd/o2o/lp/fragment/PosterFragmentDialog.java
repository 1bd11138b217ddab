/*
 * Shows a poster image in a frameless dialog fragment. Builder packs the four values into the
 * argument Bundle, onCreate reads them back into fields, and onCreateView loads the poster from
 * them. Tapping the poster opens the message detail route with the link and title and then closes
 * the dialog, while the close button only dismisses it.
 */
package com.jd.o2o.lp.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import cn.zenrorio.saf.inject.Injector;
import cn.zenrorio.saf.inject.annotation.InjectView;
import cn.zenrorio.saf.inject.annotation.OnClick;
import cn.zenrorio.saf.route.Router;
import cn.zenrorio.saf.utils.StringUtils;

import com.jd.o2o.lp.activity.R;
import com.jd.o2o.lp.app.LPApp;

/**
 * Poster pop-up message: shows the poster image with a close button; tapping the poster opens its
 * link in the message detail page. Built with {@link Builder}, values travel in the arguments.
 */
public class PosterFragmentDialog extends DialogFragment {

    /**
     * Argument keys shared by Builder.build and onCreate; both must use the same names.
     */
    private static final String KEY_CONTENT_URL = "contentUrl";
    private static final String KEY_MSG_LINK = "msgLink";
    private static final String KEY_MSG_TITLE = "msgTitle";
    private static final String KEY_CONVER_IMAGE = "converImage";

    @InjectView
    ImageView posterImage;

    private String contentUrl;
    private String msgLink;
    private String msgTitle;
    private String converImage;

    /**
     * The empty public constructor lets the system recreate the fragment, after which its values
     * come back from the arguments rather than from fields.
     */
    public PosterFragmentDialog() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // STYLE_NO_TITLE removes the dialog's title bar, and theme 0 keeps the default theme.
        setStyle(DialogFragment.STYLE_NO_TITLE, 0);
        Bundle args = getArguments();
        // Without arguments, for example when the constructor is used instead of Builder, all four
        // fields stay null and no image is shown.
        if (args != null) {
            contentUrl = args.getString(KEY_CONTENT_URL);
            msgLink = args.getString(KEY_MSG_LINK);
            msgTitle = args.getString(KEY_MSG_TITLE);
            converImage = args.getString(KEY_CONVER_IMAGE);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_poster_dialog, container, false);
        // Injection into the inflated view must come before posterImage is used below.
        Injector.injectInto(this, v);
        // converImage is preferred as the image address and contentUrl is the fallback; if both
        // are blank the view stays empty.
        String image = StringUtils.isNotBlank(converImage) ? converImage : contentUrl;
        if (StringUtils.isNotBlank(image)) {
            LPApp.getInstance().imageLoader.displayImage(image, posterImage);
        }
        return v;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Only the poster and the close button are seen, not a dialog frame around them.
        Dialog dialog = getDialog();
        if (dialog != null && dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
    }

    @OnClick(id = R.id.posterImage)
    void clickPoster() {
        // With no link the tap is ignored and the dialog stays open.
        if (StringUtils.isBlank(msgLink)) {
            return;
        }
        Activity activity = getActivity();
        Bundle bundle = new Bundle();
        // These keys are the extras the lp/h5_msgdetail page receives; the dialog is dismissed
        // only after the route has been opened.
        bundle.putString("msgLink", msgLink);
        bundle.putString("msgTitle", msgTitle);
        Router.getInstance().open("lp/h5_msgdetail", activity, bundle);
        dismiss();
    }

    @OnClick(id = R.id.posterClose)
    void clickClose() {
        dismiss();
    }

    /**
     * Collects the poster values; {@link #build()} makes the dialog.
     */
    public static class Builder {
        private String contentUrl;
        private String msgLink;
        private String msgTitle;
        private String converImage;

        public Builder setContentUrl(String contentUrl) {
            this.contentUrl = contentUrl;
            return this;
        }

        public Builder setMsgLink(String msgLink) {
            this.msgLink = msgLink;
            return this;
        }

        public Builder setMsgTitle(String msgTitle) {
            this.msgTitle = msgTitle;
            return this;
        }

        public Builder setConverImage(String converImage) {
            this.converImage = converImage;
            return this;
        }

        /**
         * Values that were never set are stored as null and read back as null in onCreate.
         */
        public PosterFragmentDialog build() {
            PosterFragmentDialog dialog = new PosterFragmentDialog();
            Bundle args = new Bundle();
            args.putString(KEY_CONTENT_URL, contentUrl);
            args.putString(KEY_MSG_LINK, msgLink);
            args.putString(KEY_MSG_TITLE, msgTitle);
            args.putString(KEY_CONVER_IMAGE, converImage);
            dialog.setArguments(args);
            return dialog;
        }
    }
}
