/*
 * Application form for a service station. onCreate first reads a station from the intent, and any
 * station whose state is not -1 is sent on to IsAuditingStationActivity. Otherwise the form is
 * shown, and the submit button works only after the checkbox is toggled on. The address dialog
 * fills the province, city and town ids on the station. On submit, the inputs are validated,
 * copied into the station and uploaded; a result code of 1 stores the returned apply id, sets
 * state 0 and continues to SelectLampActivity.
 */
package com.dorratec.unicorn.activity.team;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorratec.unicorn.R;
import com.dorratec.unicorn.activity.BaseActivity;
import com.dorratec.unicorn.dialog.SlidingWindowDialog;
import com.dorratec.unicorn.httpclient.BusinessMemberClient;
import com.dorratec.unicorn.listener.DataResultCient;
import com.dorratec.unicorn.model.ServiceStationBean;
import com.dorratec.unicorn.tool.ToastUtils;
import com.dorratec.unicorn.util.StringUtils;

import java.util.List;

public class ApplyCSActivity extends BaseActivity implements View.OnClickListener , SlidingWindowDialog.OnItemSelectListener {

    private static final String TAG = "ApplyCSActivity";

    private TextView toolbarLeft;
    private EditText shopName;
    private EditText applicantName;
    private EditText phoneNumber;
    private EditText stationAddress;
    private EditText introducerPhone;
    private EditText introducerAccount;
    private TextView actionAddress;
    private ImageView checkbox;
    private Button btnApply;
    /**
     * Shared by every step of the form; state -1 marks an application that has not been submitted
     * yet.
     */
    private ServiceStationBean station;
    private boolean checked = false;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // loadData runs before the layout is set; if it calls finish(), onCreate still continues
        // through setContentView and initView.
        loadData();
        setContentView(R.layout.activity_apply_cs);
        initView();
        initListener();
    }

    private void initView() {
        toolbarLeft = findViewById(R.id.toolbar_left);
        TextView toolbarTitle = findViewById(R.id.toolbar_title);
        ImageView toolbarRight = findViewById(R.id.toolbar_right);
        shopName = findViewById(R.id.et_shop_name);
        applicantName = findViewById(R.id.et_applicant_name);
        phoneNumber = findViewById(R.id.et_phone_number);
        stationAddress = findViewById(R.id.et_station_address);
        introducerPhone = findViewById(R.id.et_introducer_phone);
        introducerAccount = findViewById(R.id.et_introducer_account);
        actionAddress = findViewById(R.id.action_address_scale);
        checkbox = findViewById(R.id.iv_checkbox);
        btnApply = findViewById(R.id.btn_apply);
        toolbarTitle.setText(getString(R.string.apply_service_station));
        toolbarRight.setVisibility(View.GONE);
    }

    private void initListener() {
        toolbarLeft.setOnClickListener(this);
        actionAddress.setOnClickListener(this);
        checkbox.setOnClickListener(this);
        btnApply.setOnClickListener(this);
    }

    private void loadData() {
        Intent intent = getIntent();
        station = (ServiceStationBean) intent.getSerializableExtra("station");
        toAuditingStation();
    }

    private void toAuditingStation() {
        // A missing extra is replaced by a fresh bean with state -1, so the later form steps
        // always have a non-null station to write into.
        if(station == null) {
            station = new ServiceStationBean();
            station.setState(-1);
        }
        // Only state -1 stays on this form; any other state, such as the 0 set after a successful
        // upload, redirects and closes this screen.
        if(station.getState() == -1) return;
        Intent intent = new Intent(this, IsAuditingStationActivity.class);
        intent.putExtra("station", station);
        startActivity(intent);
        finish();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.toolbar_left:
                finish();
                break;
            case R.id.iv_checkbox:
                switchCheckboxStatus();
                break;
            case R.id.action_address_scale:
                showAddressDialog();
                break;
            case R.id.btn_apply:
                filterInputData();
                break;
            default:
                break;
        }
    }

    private void filterInputData() {
        String message = "";
        // Any empty field, or an address label still showing its placeholder text, produces the
        // "missing information" message; phone formats are checked only once every field is
        // filled.
        if( "".contentEquals(shopName.getText())
                || "".contentEquals(applicantName.getText())
                || "".contentEquals(phoneNumber.getText())
                || "".contentEquals(stationAddress.getText())
                || "".contentEquals(introducerPhone.getText())
                || "".contentEquals(introducerAccount.getText())
                || shopName.getText() == null
                || applicantName.getText() == null
                || phoneNumber.getText() == null
                || stationAddress.getText() == null
                || introducerPhone.getText() == null
                || introducerAccount.getText() == null
                || "请选择服务站行政地区".equals(actionAddress.getText().toString())
                ) {
            message = "有部分信息未填入！";
        } else if(!StringUtils.isMobilePhoneValid(phoneNumber.getText().toString()) ||
                !StringUtils.isMobilePhoneValid(introducerPhone.getText().toString())){
            message = "手机号码格式错误！";
        }

        // An empty message means every check passed.
        if(!"".equals(message)) {
            ToastUtils.showCenter(message);
            return;
        }
        // The inputs must be copied into the station before uploading, because the upload sends
        // the station object.
        initStation();
        saveStationInfo();
    }

    private void initStation() {
        station.setStore(shopName.getText().toString());
        station.setApplicant(applicantName.getText().toString());
        station.setPhone(phoneNumber.getText().toString());
        station.setAddress(stationAddress.getText().toString());
        station.setIntroducePhone(introducerPhone.getText().toString());
        station.setIntroduceCode(introducerAccount.getText().toString());
    }

    private void saveStationInfo() {
        BusinessMemberClient.uploadAppllyStationInfo(station, new DataResultCient() {
            @Override
            public void onSuccess(Object obj, List<Object> data, int code) {
                // Only code 1 moves on; any other success code leaves the form unchanged without
                // feedback.
                if(code == 1) {
                    station.setApplyId((String) obj);
                    // Setting state 0 means that a later ApplyCSActivity given this station would
                    // redirect straight to the auditing screen.
                    station.setState(0);
                    Intent intent = new Intent(ApplyCSActivity.this, SelectLampActivity.class);
                    intent.putExtra("station", station);
                    startActivity(intent);
                    finish();
                }
            }

            @Override
            public void onFailure(Object obj, int code) {
                showReasonError((String) obj, code);
            }

            @Override
            public <T> void onSuccessByT(Object obj, List<T> data, int code) {

            }
        });
    }

    private void showReasonError(String message, int code) {
        // Code 0 and code -2 show fixed texts, code -1 shows the message passed in, and any other
        // code shows nothing.
        if(code == 0) {
            ToastUtils.showCenter("服务器或者网络异常，请重试");
        } else if(code == -2) {
            ToastUtils.showCenter("处理数据异常");
        } else if(code == -1) {
            ToastUtils.showCenter(message);
        }
    }

    private void switchCheckboxStatus() {
        checked = !checked;
        checkbox.setImageResource(checked ? R.mipmap.icon_checkbox_sel : R.mipmap.icon_checkbox_off);
        // The button is made clickable and enabled together, both following the checkbox, so
        // submit works only while the box is checked.
        btnApply.setClickable(checked);
        btnApply.setEnabled(checked);
        btnApply.setBackground(getDrawable(checked ?
                R.drawable.btn_selector_8 : R.drawable.btn_selector_11));
    }

    private void showAddressDialog() {
        final SlidingWindowDialog addressDialog = SlidingWindowDialog.newInstance(-1, null);
        addressDialog.show(getFragmentManager(), TAG);
        // Selections from the dialog are delivered to this activity's onConfirm.
        addressDialog.setOnItemSelectListener(this);
    }

    @Override
    public void onConfirm(String label, List<Integer> ids) {
        actionAddress.setText(label);
        actionAddress.setTextColor(Color.parseColor("#ff333333"));
        // The first id is the province; the city falls back to "0" when there is only one id, and
        // the town falls back to "0" when there are fewer than three. For example, ids [44, 4403]
        // give province "44", city "4403" and town "0".
        station.setProvince(ids.get(0).toString());
        station.setCity(1 == ids.size() ? "0" : ids.get(1).toString());
        station.setTown(2 < ids.size() ? ids.get(2).toString() : "0");
    }
}
