/*
 * Lets the user pick a product for a service-station application from a horizontally snapping card
 * gallery, then submits the choice and opens that product's coupon page through the AlibcTrade
 * SDK. onCreate builds empty lists, the views, the gallery and the listeners, then reads the
 * "station" extra and requests the product list, which replaces list and is handed to the adapter.
 * On confirm, settled() finds the card the snap helper has centred, and the station sign-up is
 * sent with that product. On status 1 the auditing screen opens, followed by the trade page for
 * the coupon URL of the product centred at that moment.
 */
package com.dorratec.unicorn.activity.team;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.LinearSnapHelper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.baichuan.android.trade.AlibcTrade;
import com.alibaba.baichuan.android.trade.callback.AlibcTradeCallback;
import com.alibaba.baichuan.android.trade.model.AlibcShowParams;
import com.alibaba.baichuan.android.trade.model.OpenType;
import com.alibaba.baichuan.android.trade.model.TradeResult;
import com.alibaba.baichuan.android.trade.page.AlibcPage;
import com.dorratec.unicorn.R;
import com.dorratec.unicorn.activity.BaseActivity;
import com.dorratec.unicorn.adapter.StationGoodsAdapter;
import com.dorratec.unicorn.global.User;
import com.dorratec.unicorn.httpclient.BusinessMemberClient;
import com.dorratec.unicorn.listener.DataResultCient;
import com.dorratec.unicorn.model.CouponBean;
import com.dorratec.unicorn.model.ServiceStationBean;
import com.dorratec.unicorn.model.ShareImgBean;
import com.dorratec.unicorn.tool.ToastUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 申请服务站，选择服务站产品
 */
public class SelectLampActivity extends BaseActivity implements View.OnClickListener {

    private TextView toolbarLeft;
    private RecyclerView recyclerView;
    private TextView tvIndex;
    private Button btnPurchaseConfirm;

    /**
     * Replaced wholesale when the products arrive; confirmSelect and settled() index into it by
     * adapter position.
     */
    private ArrayList<CouponBean> list;

    private StationGoodsAdapter adapter;
    private List<ShareImgBean> imgs;

    /**
     * Running horizontal scroll offset in pixels, the sum of every onScrolled dx (e.g. 30 then -10
     * gives 20), which the adapter uses to resize the cards.
     */
    private int scrollX = 0;
    private ServiceStationBean station;
    /**
     * Kept as a field so settled() can ask which card the gallery has settled on.
     */
    private LinearSnapHelper snapHelper;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_lamp);
        // Order matters: initData creates list before initGalleryView builds the adapter on it,
        // and the adapter must exist before initListener's scroll callback uses it.
        initData();
        initView();
        initGalleryView();
        initListener();
        loadData();
    }

    private void initData() {
        imgs = new ArrayList<>();
        list = new ArrayList<>();
    }

    private void initView() {
        toolbarLeft = findViewById(R.id.toolbar_left);
        TextView toolbarTitle = findViewById(R.id.toolbar_title);
        ImageView toolbarRight = findViewById(R.id.toolbar_right);
        recyclerView = findViewById(R.id.recyclerView);
        tvIndex = findViewById(R.id.tv_index);
        btnPurchaseConfirm = findViewById(R.id.btn_purchase_confirm);

        toolbarTitle.setText(getString(R.string.apply_service_station));
        toolbarRight.setVisibility(View.GONE);
    }

    private void initGalleryView() {
        adapter = new StationGoodsAdapter(this, list);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        // Makes each fling come to rest with one card centred, which is the card settled() reads.
        snapHelper = new LinearSnapHelper();
        snapHelper.attachToRecyclerView(recyclerView);

    }

    private void initListener() {
        btnPurchaseConfirm.setOnClickListener(this);
        toolbarLeft.setOnClickListener(this);
        recyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                scrollX += dx;
                adapter.changeCardViewSize(scrollX);
            }
        });
    }

    private void loadData() {
        loadIntentData();
        loadHttpData();
    }

    private void loadHttpData() {
        BusinessMemberClient.getStationGoodsInfo(new DataResultCient() {
            @Override
            public void onSuccess(Object message, List<Object> list, int statusCode) {
            }

            @Override
            public void onFailure(Object message, int statusCode) {
                // Failure messages are expected to be strings here.
                showReasonError((String)message,statusCode);
            }

            @Override
            public <T> void onSuccessByT(Object message, List<T> list, int statusCode) {
                // The field is replaced by the callback's list, cast to ArrayList<CouponBean>, and
                // the same list goes to the adapter, so adapter positions index it directly in
                // settled().
                SelectLampActivity.this.list = (ArrayList<CouponBean>) list;
                adapter.update(SelectLampActivity.this.list);
            }
        });
    }

    private void showReasonError(String message, int statusCode) {
        // Status 0 means a server or network error, -2 a data-processing error, and -1 shows the
        // server's own message; any other code shows nothing.
        if(statusCode == 0){
            ToastUtils.showCenter("服务器或者网络异常，请重试");
        }else if(statusCode == -2){
            ToastUtils.showCenter("处理数据异常");
        }else if(statusCode == -1){
            ToastUtils.showCenter(message);
        }
    }

    private void loadIntentData() {
        // The station is passed on to the sign-up request and to the auditing screen.
        station = (ServiceStationBean) getIntent().getSerializableExtra("station");
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()){
            case R.id.toolbar_left:
                finish();
                break;
            case R.id.btn_purchase_confirm:
                confirmSelect();
                break;

        }

    }

    private void confirmSelect() {
        // With no products loaded, confirming does nothing, which also keeps settled() from
        // indexing an empty list.
        if (list.size() == 0){
            return;
        }
        // Signs up with the product whose card the gallery has settled on.
        BusinessMemberClient.setStationSign(station, settled(), new DataResultCient() {
            @Override
            public void onSuccess(Object message, List<Object> list, int statusCode) {
                // Only status 1 continues: the auditing screen is started and then the trade page
                // is opened on top of it.
                if(statusCode==1){
                    Intent intent = new Intent(SelectLampActivity.this,IsAuditingStationActivity.class);
                    intent.putExtra("station",station);
                    startActivity(intent);
                    goTaoBaoApp();
                }
            }

            @Override
            public void onFailure(Object message, int statusCode) {
                showReasonError((String)message,statusCode);
            }

            @Override
            public <T> void onSuccessByT(Object message, List<T> list, int statusCode) {

            }
        });
    }

    /**
     * The product of the card the snap helper holds in the middle; the first one before any is laid out.
     */
    private CouponBean settled() {
        View card = snapHelper.findSnapView(recyclerView.getLayoutManager());
        // findSnapView gives null when no card is laid out, and position 0 is used in that case.
        return list.get(card == null ? 0 : recyclerView.getChildAdapterPosition(card));
    }

    private void goTaoBaoApp() {

        Map<String, String> exParams = new HashMap<>();
        // The user's uid travels to the trade page under "tid".
        exParams.put("tid", User.uid);

        // settled() is called again here, so the URL comes from the card centred when the sign-up
        // reply arrives.
        String url = settled().getCouponUrl();

        AlibcShowParams showParams =new AlibcShowParams(OpenType.Native, false);

        AlibcTrade.show(this, new AlibcPage(url),showParams , null, exParams, new AlibcTradeCallback() {

            @Override
            public void onTradeSuccess(TradeResult tradeResult) {
                ToastUtils.showCenter("淘宝登录成功");
            }

            @Override
            public void onFailure(int code, String msg) {
                // Any failure from the trade page is reported as a possibly missing app.
                ToastUtils.showCenter("你可能未安装淘宝");
            }

        });
    }
}
