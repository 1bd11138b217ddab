package com.jd.o2o.lp.ui.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.Window;
import android.widget.EditText;
import android.widget.Toast;

import cn.zenrorio.saf.eventbus.EventBus;
import cn.zenrorio.saf.inject.annotation.InjectView;
import cn.zenrorio.saf.inject.annotation.OnClick;
import cn.zenrorio.saf.utils.SAFUtils;
import cn.zenrorio.saf.utils.StringUtils;

import com.jd.o2o.lp.activity.R;
import com.jd.o2o.lp.domain.event.EndTaskEvent;

/**
 * 妥投验证码: the courier types the buyer's verify code and confirms, which posts an EndTaskEvent
 * carrying it. The dialog stays open until the caller dismisses it after a successful delivery,
 * so a wrong code can be corrected and sent again.
 */
public class MatchTakeCodeDialog extends BaseDialog {

    @InjectView
    EditText matchCodeInput;

    private Context mContext;

    public MatchTakeCodeDialog(Context context, EventBus eventBus) {
        super(context, R.style.TakeTaskMatchCodeDialog);
        this.mContext = context;
        this.eventBus = eventBus;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_match_take_code);
        // A tap outside does not close it, so a typed code is not lost by accident.
        setCanceledOnTouchOutside(false);
    }

    /**
     * The field is null on the first show, since onCreate and the injection run inside
     * super.show().
     */
    @Override
    public void show() {
        // The callers reuse one dialog per screen, so each showing starts with an empty field.
        if (matchCodeInput != null) {
            matchCodeInput.setText("");
        }
        super.show();
    }

    @OnClick(id = R.id.matchCodeConfirm)
    void clickConfirm() {
        String code = matchCodeInput.getText().toString().trim();
        // A code of only spaces counts as empty.
        if (StringUtils.isBlank(code)) {
            Toast.makeText(mContext, "请输入验证码", Toast.LENGTH_SHORT).show();
            return;
        }
        EndTaskEvent event = new EndTaskEvent();
        event.verifyCode = code;
        // Without a bus, confirming does nothing visible.
        if (eventBus != null) {
            eventBus.post(event);
        }
    }

    @OnClick(id = R.id.matchCodeCancel)
    void clickCancel() {
        // Hides the keyboard while the field is still attached to the window.
        SAFUtils.hideSoftInputFromWindow(mContext, matchCodeInput);
        dismiss();
    }
}
