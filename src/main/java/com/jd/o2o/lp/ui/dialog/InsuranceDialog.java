/*
 * Asks a courier to buy insurance in a dialog that the back key and outside taps cannot close. It
 * lists the insurance info strings, and the last row ends in a link to an explanation page. Cancel
 * zeroes the task count, logs a click, resets the menu and restarts at login in a fresh task.
 * Confirm runs InsuranceTask behind a Loading spinner. The task posts the join request for the
 * current user and, on success, dismisses the dialog and marks the user insured. Both the notice
 * link and the explanation link open an H5 page through the router.
 */
package com.jd.o2o.lp.ui.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.zenrorio.saf.app.SAFAdapter;
import cn.zenrorio.saf.http.rest.RestException;
import cn.zenrorio.saf.http.rest.RestUtil;
import cn.zenrorio.saf.inject.annotation.InjectView;
import cn.zenrorio.saf.inject.annotation.OnClick;
import cn.zenrorio.saf.route.Router;
import cn.zenrorio.saf.utils.AsyncTaskExecutor;
import cn.zenrorio.saf.utils.StringUtils;

import com.alibaba.fastjson.JSONObject;
import com.jd.o2o.lp.activity.LoginActivity;
import com.jd.o2o.lp.activity.MainActivity;
import com.jd.o2o.lp.activity.R;
import com.jd.o2o.lp.app.BaseAsyncTask;
import com.jd.o2o.lp.config.APIConstant;
import com.jd.o2o.lp.domain.HttpResponse;
import com.jd.o2o.lp.domain.User;
import com.jd.o2o.lp.domain.event.DataPointClickEvent;
import com.jd.o2o.lp.domain.event.InsuranceEvent;
import com.jd.o2o.lp.domain.event.user.UpdateMyTaskNumEvent;
import com.jd.o2o.lp.http.LPHttpClient;
import com.jd.o2o.lp.menu.MenuManager;
import com.jd.o2o.lp.utils.EventBusManager;

import java.io.IOException;
import java.util.List;
import java.util.Map;

/**
 * 购买保险弹出框
 *
 */
public class InsuranceDialog extends BaseDialog {

    @InjectView
    ListView mListView;

    /**
     * Loaded once from resources in the constructor; the adapter's row count and last-row check
     * both read it.
     */
    private String[] infos;

    private LayoutInflater mInflater;
    private Context mContext;

    private Router router;

    public InsuranceDialog(Context context) {
        super(context, R.style.TakeTaskMatchCodeDialog);
        this.mContext = context;
        mInflater = LayoutInflater.from(context);
        infos = context.getResources().getStringArray(R.array.insurance_infos);
        router = Router.getInstance();
        // eventBus is a BaseDialog field. It is set here so the click handlers and InsuranceTask
        // can post to it.
        eventBus = EventBusManager.getInstance();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.dialog_insurance);
        // Together with the key listener below, this leaves the buttons as the only way to close
        // the dialog.
        setCanceledOnTouchOutside(false);

        setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialogInterface, int i, KeyEvent keyEvent) {
                // Consuming KEYCODE_BACK, on both its down and up events, stops the system from
                // cancelling the dialog.
                if (i == KeyEvent.KEYCODE_BACK) {
                    return true;
                } else {
                    return false;
                }
            }
        });

        mListView.setAdapter(new InsuranceAdapter());
    }

    /**
     * 取消
     */
    @OnClick(id = R.id.btn_cancle)
    void clickCancel() {
        dismiss();

        UpdateMyTaskNumEvent event = new UpdateMyTaskNumEvent();
        // Posting a count of zero clears the task number before the user is sent back to login.
        event.num = 0;
        eventBus.post(event);

        eventBus.post(new DataPointClickEvent("InsCancel"));
        // The menu is reset so the next login builds it fresh.
        MenuManager.restInstance();
        Intent intent = new Intent(mContext, LoginActivity.class);
        // The extra tells LoginActivity that it was reached by declining insurance.
        intent.putExtra("isFromInsurance", true);
        // NEW_TASK with CLEAR_TASK starts login in a new task with nothing from the old stack left
        // below it. The cast below then requires mContext to be a MainActivity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        mContext.startActivity(intent);
        ((MainActivity) mContext).finish();

    }

    /**
     * 确认
     */
    @OnClick(id = R.id.btn_confirm)
    void clickConfirm() {
        //告诉服务器保险确认
        AsyncTaskExecutor.executeAsyncTask(new InsuranceTask(), new String[0]);
        // These events are posted as soon as the task starts, not after the server answers. So
        // InsuranceEvent goes out even when the request later fails.
        eventBus.post(new DataPointClickEvent("InsOk"));
        eventBus.post(new InsuranceEvent());
    }

    /**
     * 投保须知
     */
    @OnClick(id = R.id.tv_insurance_notice)
    void clickInsuranceNotice() {
        goWeb(APIConstant.H5_INSURANCE_NOTICE, mContext.getResources().getString(R.string.register_insurance_title));
    }

    /**
     * The bundle asks the H5 page for a GET load of url without the first-registration flow. The
     * title is only added when it is not blank.
     */
    private void goWeb(String url, String title) {
        Bundle bundle = new Bundle();
        bundle.putBoolean("h5post", false);
        bundle.putBoolean("h5get", true);
        bundle.putString("h5url", url);
        if (StringUtils.isNotBlank(title))
            bundle.putString("title", title);
        bundle.putBoolean("isFirstRegUser", false);
        router.open("lp/h5_reorcharge", mContext, bundle);
    }

    /**
     * Supplies one row per info string. The last row gets the clickable explanation link.
     */
    private class InsuranceAdapter extends SAFAdapter<String> {

        /**
         * A single holder field is reassigned on every getView call. It only holds the row
         * currently being bound.
         */
        private ViewHolder holder;

        @Override
        public int getCount() {
            // A null array gives an empty list instead of a crash.
            return infos == null ? 0 : infos.length;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {

            // Recycled rows reuse the holder stored in their tag, so the layout is inflated and
            // injected only for new rows.
            if (view == null) {
                view = mInflater.inflate(R.layout.cell_insurance_info, null);
                holder = new ViewHolder(view);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }

            // The explanation title is appended and only that tail is made clickable. With a
            // 20-char info and a 4-char title, the span covers offsets 20 to 24.
            if (i == infos.length - 1) {
                String info = infos[i];
                String explain = mContext.getResources().getString(R.string.insurance_explain_title);

                info = info + explain;
                SpannableString insuranceSp = new SpannableString(info);
                insuranceSp.setSpan(new ClickableSpan() {
                    @Override
                    public void updateDrawState(TextPaint ds) {
                        super.updateDrawState(ds);
                        ds.setColor(mContext.getResources().getColor(R.color.app_blue_1));
                        ds.setUnderlineText(false);
                    }

                    @Override
                    public void onClick(View view) {
                        goWeb(APIConstant.H5_INSURANCE_EXPLAIN,
                                mContext.getResources().getString(R.string.insurance_explain_title));
                    }
                }, info.length() - explain.length(), info.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                holder.mTxt.setText(insuranceSp);
                // Without LinkMovementMethod the TextView would not pass taps to the
                // ClickableSpan.
                holder.mTxt.setMovementMethod(LinkMovementMethod.getInstance());
                // The full stop is appended after the span. Because the span is
                // EXCLUSIVE_EXCLUSIVE, the stop is not part of the link.
                holder.mTxt.append("。");
            } else {
                holder.mTxt.setText(infos[i]);
            }

            return view;
        }

        private class ViewHolder extends SAFViewHolder {

            @InjectView
            LinearLayout root;
            @InjectView
            TextView mTxt;

            public ViewHolder(View view) {
                super(view);
            }
        }

    }

    /**
     * Posts the insurance join request. The dialog's result handling reads the parsed response
     * that the HTTP callback stores in httpResponse.
     */
    private class InsuranceTask extends BaseAsyncTask<String, String[], Integer> {

        private HttpResponse httpResponse;

        public InsuranceTask() {
            // The Loading dialog is handed to BaseAsyncTask as its progress view.
            super(new Loading(InsuranceDialog.this.mContext));
        }

        @Override
        protected Integer onExecute(String... strings) {
            try {
                JSONObject postBody= new JSONObject();
                postBody.put("deliveryManId",User.currentUser().id);
                // Version "2.0", not encrypted. The null check after this call relies on onSuccess
                // having run by the time request returns.
                LPHttpClient.request(APIConstant.INSURANCE_JOIN, postBody,InsuranceDialog.this.eventBus,false, "2.0", new LPHttpClient.ResponseHandle() {
                    @Override
                    public void onSuccess(String result, Map<String, List<String>> headers) {
                        try {
                            httpResponse = RestUtil.parseAs(HttpResponse.class, result);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFail(RestException e) {
                    }
                });
                // A missing or unparsable response becomes an IOException. It is printed, and the
                // method still returns 0, while a RestException returns -2.
                if (httpResponse == null) {
                    throw new IOException();
                }
            } catch (IOException e) {
                e.printStackTrace();
            } catch (RestException e) {
                e.printStackTrace();
                return -2;
            }
            return 0;
        }

        @Override
        protected void onPostExecute(Integer code) {
            super.onPostExecute(code);

            // Success closes the dialog and marks the current user insured. Otherwise the dialog
            // stays open for another try.
            if (isOk(code, httpResponse)) {
                InsuranceDialog.this.dismiss();
                User.currentUser().setInsuranced();
            } else {
                // The server's msg is shown when it has text, otherwise the generic failure text.
                if (httpResponse != null && StringUtils.isNotBlank(httpResponse.msg)) {
                    Toast.makeText(InsuranceDialog.this.mContext, httpResponse.msg, Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(InsuranceDialog.this.mContext, "提交失败", Toast.LENGTH_SHORT).show();
                }
            }

        }
    }

}
