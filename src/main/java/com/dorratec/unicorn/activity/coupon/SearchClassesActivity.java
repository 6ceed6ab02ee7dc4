/*
 * Search screen where the user picks a store source (three tabs or a dropdown popup) and then
 * enters a keyword, taps a fixed hot label or taps a history entry, which opens
 * SearchGoodsActivity with the keyword and source type. History is stored in ACache under
 * HISTORY_ITEM as a JSONArray of one-field objects. The field array holds the loaded copy, and
 * getHistoryCache rebuilds historylist from it; CacheHistoryAdapter shows that list. Every search
 * path calls saveKey before toSearch. onCreate must find the views, then apply the tab, load data
 * and build the adapter, all before initListener attaches the adapter callbacks.
 */
package com.dorratec.unicorn.activity.coupon;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorratec.unicorn.R;
import com.dorratec.unicorn.activity.BaseActivity;
import com.dorratec.unicorn.adapter.CacheHistoryAdapter;
import com.dorratec.unicorn.dialog.SelectOriginPopup;
import com.dorratec.unicorn.global.MyApplication;
import com.dorratec.unicorn.tool.ACache;
import com.dorratec.unicorn.tool.ToastUtils;
import com.nex3z.flowlayout.FlowLayout;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchClassesActivity extends BaseActivity implements View.OnClickListener {


    /**
     * selectOrigin shows the current source name and opens the popup; the three action tabs each
     * pair with an underline view, line1 to line3.
     */
    private TextView selectOrigin,actionTaobao,actionPdd,actionJinDong,actionClear;
    private EditText actionSearch;
    private ImageView back,btnCancel;
    private View line1,line2,line3;

    private SelectOriginPopup mPopup;

    RelativeLayout noneSearch;
    LinearLayout haveSearch;

    private FlowLayout flowView;
    private List<String> hotGoodslist;

    private CacheHistoryAdapter adapter;
    private RecyclerView rvHistory;
    private List<String> historylist;
    private ACache mCache;
    /**
     * In-memory mirror of the cached history, loaded by getHistoryCache and changed in place by
     * saveKey and deleteKey before being written back.
     */
    private JSONArray array;

    /**
     * Current source, one of the SEARCH_ constants; it is sent with every search and starts as
     * Taobao.
     */
    private int searchType = 1;
    public static final int SEARCH_TAOBAO = 1;
    public static final int SEARCH_PDD = 2;
    public static final int SEARCH_JDCOM = 3;

    public static final String SEARCH_TYPE = "search_type";
    public static final String SEARCH_KEY = "search_key";
    /**
     * Used both as the ACache key for the whole array and as the field name inside each stored
     * JSONObject.
     */
    public static final String HISTORY_ITEM = "histroy_item";

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_search);
        selectOrigin = findViewById(R.id.tv_select_origin);
        actionSearch = findViewById(R.id.action_search);
        btnCancel = findViewById(R.id.btn_cancel);
        back = findViewById(R.id.iv_back);

        actionTaobao = findViewById(R.id.tv_taobao);
        actionPdd = findViewById(R.id.tv_pdd);
        actionJinDong = findViewById(R.id.tv_jingdong);
        line1 = findViewById(R.id.line1);
        line2 = findViewById(R.id.line2);
        line3 = findViewById(R.id.line3);


        flowView = findViewById(R.id.flow_view);
        rvHistory = findViewById(R.id.rv_history);
        actionClear = findViewById(R.id.tv_clear_histroy);
        noneSearch = findViewById(R.id.layout_none_search);
        haveSearch = findViewById(R.id.layout_have_search);

        mCache = ACache.get(this); //设置mCache实例变量
        // The extra is read under the key "searchType", not SEARCH_TYPE, and defaults to Taobao
        // when absent.
        if(getIntent()!=null){
            searchType = getIntent().getIntExtra("searchType",SEARCH_TAOBAO);
        }
        // onClick is called directly to highlight the matching tab. It only touches views found
        // above, so it runs before initListener. A value outside 1 to 3 leaves every tab
        // unselected.
        switch(searchType){
            case SEARCH_TAOBAO:
                onClick(actionTaobao);
                break;
            case SEARCH_PDD:
                onClick(actionPdd);
                break;
            case SEARCH_JDCOM:
                onClick(actionJinDong);
                break;
                default:
                    break;
        }

        // initHistoryView needs historylist from initData, and initListener needs the adapter from
        // initHistoryView, so this order is fixed.
        initData();
        initFlowView();
        initHistoryView();
        initListener();
    }

    private void initData() {

        hotGoodslist = Arrays.asList("苹果耳机","Apple Watch",
                "IPhone 8","钢化膜","苹果液态手机壳","AirPods",
                "无线充电","IPhone X","ins风手机壳","IPhone数据线",
                "苹果原装手机壳");
        historylist = new ArrayList<>();

        getHistoryCache();
    }

    /**
     * 获取历史搜索记录
     */
    private void getHistoryCache(){
        try {
            // The list is cleared before the null check, so a missing cache entry leaves an empty
            // history rather than stale items.
            array = mCache.getAsJSONArray(HISTORY_ITEM);
            historylist.clear();
            if(array==null){
                return;
            }
            for (int i = 0; i < array.length(); i++) {
                JSONObject jsonObject = array.getJSONObject(i);
                historylist.add(jsonObject.getString(HISTORY_ITEM));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    private void initFlowView() {

        for (int i = 0; i < hotGoodslist.size(); i++) {
            // Each label searches its keyword directly, so tapping one also records it in history.
            flowView.addView(buildLabel(hotGoodslist.get(i)));
        }

    }

    private TextView buildLabel(final String keyword) {

        TextView textView = new TextView(this);

        textView.setText(keyword);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP,12f);
        textView.setPadding(dpToPx(6f),dpToPx(6f),dpToPx(5f),dpToPx(5f));
        textView.setBackgroundResource(R.drawable.shape_search_grey);
        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveKey(keyword);
                toSearch(keyword);
            }
        });

        return textView;
    }

    private int dpToPx(float f) {
        // The float result is truncated by the int cast; for example, 5dp at density 1.5 gives
        // 7.5, stored as 7px.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, f, this.getResources().getDisplayMetrics());
    }


    private void initHistoryView() {

        LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL,false){
            @Override
            public boolean canScrollVertically() {
                // 禁止列表自身纵向滚动
                return false;
            }
        };
        rvHistory.setLayoutManager(layoutManager);
        // The adapter receives the same list object that getHistoryCache clears and refills.
        adapter = new CacheHistoryAdapter(historylist,this);
        rvHistory.setAdapter(adapter);

    }

    private void initListener() {
        selectOrigin.setOnClickListener(this);
        actionTaobao.setOnClickListener(this);
        actionPdd.setOnClickListener(this);
        actionJinDong.setOnClickListener(this);
        actionSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

                if (actionId == EditorInfo.IME_ACTION_SEARCH){


                    // An empty query shows a toast and returns false. Only a started search
                    // returns true to consume the action.
                    if("".equals(actionSearch.getText().toString())||actionSearch.getText()==null){
                        ToastUtils.showCenter("搜索内容不能为空");
                    }else{
                        saveKey(actionSearch.getText().toString());

                        toSearch(actionSearch.getText().toString());
                        return true;
                    }

                }

                return false;
            }
        });
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        actionClear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The whole mCache is cleared, not just HISTORY_ITEM; the history list is then
                // rebuilt from whatever the cache now returns.
                mCache.clear();
                getHistoryCache();
                adapter.updateData(historylist);
            }
        });
        adapter.setOnItemSelectedListener(new CacheHistoryAdapter.OnItemSelectedListener() {
            @Override
            public void onItemSelected(int position) {
                // Adapter positions count from the end of historylist. With three entries,
                // position 0 maps to index 2, the most recently saved keyword.
                String keyword = historylist.get(historylist.size() - position- 1);
                saveKey(keyword);
                toSearch(keyword);
            }

            @Override
            public void onItemDelete(int position) {
                String deletekey = historylist.get(historylist.size() - position- 1);
                // deleteKey removes the entry from array in place and returns it, so the cache is
                // rewritten with the shrunken array before reloading.
                mCache.put(HISTORY_ITEM, deleteKey(deletekey));
                getHistoryCache();
                adapter.updateData(historylist);
            }
        });
    }


    /**
     * 启动搜索页面
     */
    private void toSearch(String keyword) {


        // The search box is filled so that a hot label or history tap shows its keyword; the
        // cursor moves to the end, and any failure there is ignored so the launch still happens.
        actionSearch.setText(keyword);
        try {
            actionSearch.setSelection(keyword.length());
        }catch (Exception e){

        }

        // The target screen receives the keyword and the current searchType under SEARCH_KEY and
        // SEARCH_TYPE.
        Intent intent = new Intent(this, SearchGoodsActivity.class);
        intent.putExtra(SEARCH_KEY,keyword);
        intent.putExtra(SEARCH_TYPE,searchType);
        startActivity(intent);
    }
    /**
     * 保存搜索记录
     */
    private void saveKey(String keyword) {
        // historylist can hold a duplicate here until the next getHistoryCache call rebuilds it
        // from array.
        historylist.add(keyword);
        // Removing the old entry before appending moves a repeated keyword to the end. For
        // example, [a,b,c] with "a" becomes [b,c] and then [b,c,a]. deleteKey also creates array
        // if it was null, so the put below has an array to use.
        deleteKey(keyword);
        try {
            array.put(new JSONObject().put(HISTORY_ITEM,keyword));
            mCache.put(HISTORY_ITEM, array);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * 删除搜索记录
     */
    private JSONArray deleteKey(String keyword){
        // Drops entries whose stored value equals keyword, then returns the same array instance
        // that the field holds.
        try {
            if(array==null){
                array = new JSONArray();
            }
            for (int i = 0; i < array.length(); i++) {
                JSONObject jsonObject = array.getJSONObject(i);
                if(keyword.equals(jsonObject.getString(HISTORY_ITEM))){
                    array.remove(i);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return array;
    }

    @Override
    public void onClick(View v) {
        // Every click resets the tab highlights first, including a click on the dropdown label, so
        // opening the popup leaves no tab highlighted.
        resetTabs();
        switch(v.getId()){
            case R.id.tv_select_origin:
                showSelectOriginDialog();
                break;
            case R.id.tv_taobao:
                // Each tab case sets the label, colour and underline, stores searchType, and swaps
                // the empty-state layout for the search layout.
                selectOrigin.setText("淘宝");
                actionTaobao.setTextColor(Color.RED);
                line1.setVisibility(View.VISIBLE);
                searchType = SEARCH_TAOBAO;
                noneSearch.setVisibility(View.GONE);
                haveSearch.setVisibility(View.VISIBLE);
                break;
            case R.id.tv_pdd:
                selectOrigin.setText("拼多多");
                actionPdd.setTextColor(Color.RED);
                line2.setVisibility(View.VISIBLE);
                searchType = SEARCH_PDD;
                noneSearch.setVisibility(View.GONE);
                haveSearch.setVisibility(View.VISIBLE);
                break;
            case R.id.tv_jingdong:
                selectOrigin.setText("京东");
                actionJinDong.setTextColor(Color.RED);
                line3.setVisibility(View.VISIBLE);
                searchType = SEARCH_JDCOM;
                noneSearch.setVisibility(View.GONE);
                haveSearch.setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }
    }

    private void resetTabs(){
        // #666666 is the unselected tab colour; the selected tab switches to red in onClick.
        actionTaobao.setTextColor(Color.parseColor("#666666"));
        actionPdd.setTextColor(Color.parseColor("#666666"));
        actionJinDong.setTextColor(Color.parseColor("#666666"));
        line1.setVisibility(View.GONE);
        line2.setVisibility(View.GONE);
        line3.setVisibility(View.GONE);
    }


    /**
     * 选择搜索源 顶部下拉框
     */
    private void showSelectOriginDialog() {

        // The popup is built once, using the searchType current at first open; later opens reuse
        // it.
        if(mPopup==null){
            mPopup = new SelectOriginPopup(MyApplication.getInstance(),searchType);
            mPopup.setOnItemClickListener(new SelectOriginPopup.onItemClickListener() {
                @Override
                public void onItemClick(int finalType, String name) {
                    // A popup choice updates searchType and the label but does not change tab
                    // highlights.
                    searchType = finalType;
                    selectOrigin.setText(name);
                }

                @Override
                public void dismiss() {
                    // Flips the arrow back to point down when the popup closes, pairing with the
                    // up arrow set before it is shown.
                    selectOrigin.setCompoundDrawablesWithIntrinsicBounds(null,null,getDrawable(R.mipmap.icon_arrow_down_red),null);
                }
            });
        }
        selectOrigin.setCompoundDrawablesWithIntrinsicBounds(null,null,getDrawable(R.mipmap.icon_arrow_up_red),null);
        mPopup.showAsDropDown(selectOrigin);
    }


    @Override
    public void onResume() {
        super.onResume();
        // Reloads history each time the screen returns, for example after a search, so the list
        // matches what is stored; the adapter exists here because onCreate built it first.
        getHistoryCache();
        adapter.updateData(historylist);
    }

}
