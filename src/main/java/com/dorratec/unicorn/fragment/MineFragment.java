/*
 * Builds the signed-in user's profile page: a header with nickname, avatar, level text, referral
 * code and a row of crown icons, and three menus whose entries come from a server config. When its
 * view is created it either restores the session from the stored "token" or attempts an automatic
 * password or WeChat login, then fills the header from ACache and refreshes it through Retrofit
 * requests. Every successful response writes the static User fields, updates the views and refills
 * the cache. A broadcast receiver registered on the host activity reacts to refresh, logout,
 * coupon and WeChat-login actions, while isPrepared and isLoad decide whether showing the fragment
 * again reloads the configs. Menu taps are dispatched on each MenuBean's url key to the matching
 * activity.
 */
package com.dorratec.unicorn.fragment;

import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dorratec.unicorn.R;
import com.dorratec.unicorn.activity.coupon.HistoryActivity;
import com.dorratec.unicorn.activity.coupon.WebActivity;
import com.dorratec.unicorn.activity.order.FindOrderActivity;
import com.dorratec.unicorn.activity.order.OrderActivity;
import com.dorratec.unicorn.activity.team.AgentApplyActivity;
import com.dorratec.unicorn.activity.team.BusinessActivity;
import com.dorratec.unicorn.activity.team.BusinessTeamActivity;
import com.dorratec.unicorn.activity.team.CommissionsActivity;
import com.dorratec.unicorn.activity.team.HelpActivity;
import com.dorratec.unicorn.activity.team.MyDepositActivity;
import com.dorratec.unicorn.activity.team.MyTeamDActivity;
import com.dorratec.unicorn.activity.user.LoginActivity;
import com.dorratec.unicorn.activity.user.MemberRankDActivity;
import com.dorratec.unicorn.activity.user.MessageActivity;
import com.dorratec.unicorn.activity.user.UserSettingActivity;
import com.dorratec.unicorn.activity.wallet.BindAlipayActivity;
import com.dorratec.unicorn.activity.wallet.FundDetailsActivity;
import com.dorratec.unicorn.activity.wallet.MonthlyIncomeActivity;
import com.dorratec.unicorn.activity.wallet.MyWalletActivity;
import com.dorratec.unicorn.activity.wallet.WithdrawActivity;
import com.dorratec.unicorn.adapter.AccountAdapter;
import com.dorratec.unicorn.adapter.GradeIconAdapter;
import com.dorratec.unicorn.adapter.MenuOrderAdapter;
import com.dorratec.unicorn.adapter.MenuUtilAdapter;
import com.dorratec.unicorn.adapter.MenuWalletAdapter;
import com.dorratec.unicorn.adapter.MySelfAdapter;
import com.dorratec.unicorn.api.Api;
import com.dorratec.unicorn.api.ParameterFactory;
import com.dorratec.unicorn.api.ResultJson;
import com.dorratec.unicorn.customview.RecyclerViewDivider;
import com.dorratec.unicorn.dialog.LoadingDialog;
import com.dorratec.unicorn.global.GlideApp;
import com.dorratec.unicorn.global.MyConfig;
import com.dorratec.unicorn.global.User;
import com.dorratec.unicorn.model.AccountBean;
import com.dorratec.unicorn.model.MenuBean;
import com.dorratec.unicorn.model.UserInfo;
import com.dorratec.unicorn.tool.ACache;
import com.dorratec.unicorn.tool.SharedPref;
import com.dorratec.unicorn.tool.ToastUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.google.gson.Gson;
import com.m7.imkfsdk.MyCustomerServiceActivity;
import com.tencent.tauth.Tencent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Also serves as an AdapterView.OnItemClickListener, but the shown code calls onItemClick directly
 * from the wallet menu's default branch. Because that method always indexes mWalletList, it is
 * only meaningful for wallet positions.
 */
public class MineFragment extends Fragment implements AdapterView.OnItemClickListener {
    private static final String TAG = "MineFragment";
    // Context.RECEIVER_NOT_EXPORTED (API 33)
    private static final int RECEIVER_NOT_EXPORTED = 0x4;
    /**
     * The layout inflated in onCreateView; every findViewById in initView looks up its views
     * through this root.
     */
    private View rootView;

    private ImageView tvMessage;
    private ImageView tvSetting;
    private RecyclerView mRecycleWallet;
    private RecyclerView mRecycleOrder;
    private RecyclerView mRecyclerView;
    private View mActionJdOrder,mActionFindOrder,mActionTaobaoOrder,mActionPddOrder,mActionAlipay,mActionMonth;
    /**
     * The same three list objects are handed to the menu adapters in initView. After that the code
     * only clears and refills them and then calls notifyDataSetChanged, so the adapters are never
     * given new list instances.
     */
    private ArrayList<MenuBean> mWalletList;
    private ArrayList<MenuBean> mOrderList;
    private ArrayList<MenuBean> mUtilsList;
    /**
     * Holds one drawable id per crown to draw. handlerRoleInfoData rebuilds it on every role
     * response and hands it to a new GradeIconAdapter.
     */
    private ArrayList<Integer> mIconList;
    private MenuWalletAdapter mWalletAdapter;
    private MenuOrderAdapter mOrderAdapter;
    private MenuUtilAdapter mUtilAdapter;
    private RecyclerView mRecycleIcon;
    private GradeIconAdapter mIconAdapter;

    /**
     * isPrepared becomes true once the view exists and is checked by lazyLoad and onResume. isLoad
     * is set true by loadData when a token was found and set false by handlerLoadMenuData, so
     * lazyLoad only reloads until the first menu config has been parsed.
     */
    private boolean isPrepared = false;
    private boolean isLoad = true;

    private List<Integer> icons;
    private LinearLayout mLlGrade;
    private ImageView mIconZuanshi;
    /**
     * Index in accountBeans of the entry that carries the selected flag. loadChildAccount sets it
     * by matching User.account, and doAccountLogin moves it. It keeps its old value, 0 at first,
     * when no entry matches.
     */
    private int curSelectedIndex;
    /**
     * Shared by three steps: loadChildAccount fills it, the switch dialog's AccountAdapter
     * displays it, and doAccountLogin toggles the selected flags in it.
     */
    private List<AccountBean> accountBeans;
    private MySelfAdapter mMySelfAdapter;

    public static MineFragment newInstance() {
        return new MineFragment();
    }

    /**
     * Obtained lazily in loadAllUserInfo or doWxLogin. The success handlers of loadUserInfo,
     * loadUserIcon and loadRoleInfo write into it, so both of those paths obtain it before
     * enqueuing those requests.
     */
    private ACache cache;

    private SwipeRefreshLayout swipeRefresh;
    private ImageView userIcon;
    private TextView tvUserPhone;
    private TextView tvUserLevel;
    private TextView tvUserNumber;
    private View actionWallet;
    private View actionFundsDetails;

    /**
     * Read from the "maxgrade" field of the type 5 GetSystemSet response and passed to
     * MyTeamDActivity. It stays 0 until that response arrives or if parsing it fails.
     */
    private int maxGrade =0;
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // The lists are created here, before onCreateView, so initView can pass non-null lists to
        // the adapters. The Tencent instance uses the application context and is released in
        // onDestroy.
        super.onCreate(savedInstanceState);
        icons = new ArrayList<>();
        mWalletList = new ArrayList<>();
        mOrderList = new ArrayList<>();
        mUtilsList = new ArrayList<>();
        accountBeans = new ArrayList<>();
        if (getActivity() != null) {
            mTencent = Tencent.createInstance(TENCENT_APP_ID, getActivity().getApplicationContext());
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Order matters here. initView must run before initListener, because the listeners are
        // attached to the views and adapters that initView creates. The receiver is registered
        // before loadData starts any requests, and isPrepared is set last, once everything is
        // wired.
        rootView = inflater.inflate(R.layout.fragment_mine, container, false);

        initView();
        initListener();
        registerRefreshUserBroadcast();

        loadData();

        isPrepared = true;

        return rootView;
    }

    /**
     * Decides the start-up path. With a stored token "abc", User.session becomes "abc", the user
     * is marked logged in and loadAllUserInfo runs. With an empty token, isLoad is false, and an
     * automatic login is tried only if "auto_login" is true: WeChat when "login_mode" equals
     * "login_WeChat", otherwise account and password. With auto_login off, nothing is requested
     * and the header stays in its logged-out layout.
     */
    private void loadData() {

        if (!TextUtils.isEmpty(SharedPref.get("token", ""))) {
            User.session = SharedPref.get("token", "");
            User.isLogin = true;
            loadAllUserInfo();
            // Retrofit on Android delivers callbacks on the main thread after this method returns,
            // so handlerLoadMenuData's isLoad = false always lands after this assignment.
            isLoad = true;
        } else {
            isLoad = false;
            if(SharedPref.get("auto_login", false)){
                //开启了自动登陆
                if(("login_WeChat").equals(SharedPref.get("login_mode",""))){
                    doWxLogin();
                }else {
                    doLogin();
                }
            }
        }

    }

    private void initView() {
        swipeRefresh = rootView.findViewById(R.id.swipeRefresh);
        userIcon = rootView.findViewById(R.id.user_icon);
        tvUserPhone = rootView.findViewById(R.id.user_phone);
        tvUserLevel = rootView.findViewById(R.id.user_level);
        tvUserNumber = rootView.findViewById(R.id.user_reference_number);
        actionWallet = rootView.findViewById(R.id.action_wallet);
        actionFundsDetails = rootView.findViewById(R.id.action_funds_details);


        mActionAlipay = rootView.findViewById(R.id.action_alipay);
        mActionMonth = rootView.findViewById(R.id.action_month);
        mActionTaobaoOrder = rootView.findViewById(R.id.action_taobao_order);
        mActionPddOrder = rootView.findViewById(R.id.action_pdd_order);
        mActionJdOrder = rootView.findViewById(R.id.action_jd_order);
        mActionFindOrder = rootView.findViewById(R.id.action_find_order);

        mLlGrade = rootView.findViewById(R.id.ll_grade);

        mRecycleIcon = rootView.findViewById(R.id.recycle_icon);
        mIconList = new ArrayList<>();
        //图片
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity(),LinearLayoutManager.HORIZONTAL,false);
        // A horizontal manager keeps the crown icons in a single row.
        mRecycleIcon.setLayoutManager(linearLayoutManager);

        mIconZuanshi = rootView.findViewById(R.id.icon_zuanshi);

        tvMessage = rootView.findViewById(R.id.tv_message);
        tvSetting = rootView.findViewById(R.id.tv_setting);

        mRecycleWallet = rootView.findViewById(R.id.recycle_wallet);
        mRecycleOrder = rootView.findViewById(R.id.recycle_order);
        mRecyclerView = rootView.findViewById(R.id.recyclerView);
        // The wallet and order menus are four-column grids. The utility menu is a vertical list
        // with the #F2F2F2 divider between its rows.
        GridLayoutManager walletManager = new GridLayoutManager(getActivity(), 4);
        GridLayoutManager mallManager = new GridLayoutManager(getActivity(), 4);
        LinearLayoutManager utilManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);

        mRecyclerView.setHasFixedSize(true);
        RecyclerViewDivider divider = new RecyclerViewDivider(getActivity(), LinearLayoutManager.HORIZONTAL, 1, Color.parseColor("#F2F2F2"));
        mRecyclerView.addItemDecoration(divider);

        mRecyclerView.setLayoutManager(utilManager);
        mRecycleOrder.setLayoutManager(mallManager);
        mRecycleWallet.setLayoutManager(walletManager);

        // Each adapter receives its shared list, which is empty until a loadMenuConfig response
        // fills it.
        mOrderAdapter = new MenuOrderAdapter(getActivity(), mOrderList);
        mWalletAdapter = new MenuWalletAdapter(getActivity(), mWalletList);
        mUtilAdapter = new MenuUtilAdapter(getActivity(), mUtilsList);

        mRecycleOrder.setAdapter(mOrderAdapter);
        mRecyclerView.setAdapter(mUtilAdapter);
        mRecycleWallet.setAdapter(mWalletAdapter);

    }

    private void initListener() {

        // Pull-to-refresh re-fetches user info, avatar, role and menus only when a session exists.
        // The spinner is stopped by loadUserInfo's callback on success or failure, or at once here
        // when no session is present.
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (User.isLogin && !TextUtils.isEmpty(User.session)) {
                    loadUserInfo();
                    loadUserIcon();
                    loadRoleInfo();
                    loadMenuConfig();
                } else {
                    swipeRefresh.setRefreshing(false);
                }
            }
        });
        // Avatar, message, settings, wallet and fund-detail taps all use the same gate: the target
        // screen when User.isLogin is true, otherwise LoginActivity.
        userIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (User.isLogin) {
                    startActivity(new Intent(getActivity(), UserSettingActivity.class));
                } else {
                    startActivity(new Intent(getActivity(), LoginActivity.class));
                }
            }
        });

        // 切换账号：同一手机号下的子账号
        tvUserPhone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When logged in, tapping the name fetches the sub-accounts first; the switch
                // dialog opens only after that request returns a non-empty list.
                if (User.isLogin) {
                    loadChildAccount();
                } else {
                    startActivity(new Intent(getActivity(), LoginActivity.class));
                }
            }
        });
        actionWallet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (User.isLogin) {
                    startActivity(new Intent(getActivity(), MyWalletActivity.class));
                } else {
                    startActivity(new Intent(getActivity(), LoginActivity.class));
                }
            }
        });
        actionFundsDetails.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (User.isLogin) {
                    startActivity(new Intent(getActivity(), FundDetailsActivity.class));
                } else {
                    startActivity(new Intent(getActivity(), LoginActivity.class));
                }
            }
        });

        tvMessage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (User.isLogin) {
                    startActivity(new Intent(getActivity(), MessageActivity.class));
                } else {
                    startActivity(new Intent(getActivity(), LoginActivity.class));
                }
            }
        });
        tvSetting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (User.isLogin) {
                    startActivity(new Intent(getActivity(), UserSettingActivity.class));
                } else {
                    startActivity(new Intent(getActivity(), LoginActivity.class));
                }
            }
        });

        mOrderAdapter.setOnItemClickListener(new MenuOrderAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View v, int position) {
                // Dispatches on the bean's url key rather than its position. The three platform
                // order keys all open OrderActivity and differ only in the "action" extra. No
                // login check is made here, and any other key shows the "not online yet" toast.
                String url = mOrderList.get(position).getUrl()
                        ;
                switch (url) {
                    case "menu_taobao_order":
                        //淘宝订单
                        Intent taobaoIntent = new Intent(getActivity(), OrderActivity.class);
                        taobaoIntent.putExtra("action", "淘宝订单");
                        startActivity(taobaoIntent);
                        break;
                    case "menu_pdd_order":
                        //拼多多订单
                        Intent pddIntent = new Intent(getActivity(), OrderActivity.class);
                        pddIntent.putExtra("action", "拼团订单");
                        startActivity(pddIntent);
                        break;
                    case "menu_jd_order":
                        //京东订单
                        Intent jdIntent = new Intent(getActivity(), OrderActivity.class);
                        jdIntent.putExtra("action", "京券订单");
                        startActivity(jdIntent);
                        break;
                    case "menu_find_order":
                        //找回订单
                        Intent findOrderIntent = new Intent(getActivity(), FindOrderActivity.class);
                        startActivity(findOrderIntent);
                        break;
                    default:
                        ToastUtils.showCenter("暂未上线哦！");
                }
            }
        });

        mWalletAdapter.setOnItemClickListener(new MenuWalletAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View v, int position) {
                // Four wallet keys are handled directly. Every other key goes to onItemClick,
                // which adds the login gate, handles type "1" web entries and has a wider key
                // list. Both "menu_regist_zb" here and "menu_regist_alipay" there open
                // BindAlipayActivity.
                String url = mWalletList.get(position).getUrl()
                        ;
                switch (url) {
                    case "menu_my_wallet":
                        // 我的钱包
                        if (User.isLogin) {
                            startActivity(new Intent(getActivity(), MyWalletActivity.class));
                        } else {
                            startActivity(new Intent(getActivity(), LoginActivity.class));
                        }
                        break;
                    case "menu_month_income":
                        //预估信息
                        Intent monthIncomeIntent = new Intent(getActivity(), MonthlyIncomeActivity.class);
                        startActivity(monthIncomeIntent);
                        break;
                    case "menu_funds_detail":
                        //资金明细
                        Intent fundDetailsIntent = new Intent(getActivity(), FundDetailsActivity.class);
                        startActivity(fundDetailsIntent);
                        break;
                    case "menu_regist_zb":
                        Intent alipayIntent = new Intent(getActivity(), BindAlipayActivity.class);
                        startActivity(alipayIntent);
                        break;

                    default:
                        // Passes a null parent and reuses position as the id. onItemClick reads
                        // only position, and applies it to mWalletList.
                        MineFragment.this.onItemClick(null, v, position, position);
                }
            }
        });

        mUtilAdapter.setOnItemClickListener(new MenuUtilAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View v, int position) {
                String url = mUtilsList.get(position).getUrl()
                        ;
                switch (url) {
                    case "menu_history":
                        //搜索记录
                        Intent historyIntent = new Intent(getActivity(), HistoryActivity.class);
                        startActivity(historyIntent);
                        break;
                    case "menu_my_customer_service":
                        // 联系客服
                        Intent intent = new Intent(getActivity(), MyCustomerServiceActivity.class);
                        // The customer-service screen receives the nickname and uid from User,
                        // plus MyConfig.IM_APP_KEY. That key holds the value last written by
                        // loadIMConfig, or MyConfig's own value if no type 8 response has arrived
                        // yet.
                        intent.putExtra("nickName", User.nickName);
                        intent.putExtra("uid", User.uid);
                        intent.putExtra("appKey", MyConfig.IM_APP_KEY);
                        startActivity(intent);
                        break;
                    case "menu_my_team":
                        //我的团队
                        Intent teamIntent = new Intent(getActivity(), MyTeamDActivity.class);
                        // Passes whatever maxGrade the last brand-scheme response set, 0 if none.
                        teamIntent.putExtra("maxGrade",maxGrade);
                        startActivity(teamIntent);
                        break;
                    case "menu_business":
                        //业务信息
                        Intent businessIntent = new Intent(getActivity(), BusinessActivity.class);
                        startActivity(businessIntent);
                        break;
                    default:
                        ToastUtils.showCenter("暂未上线哦！");
                }
            }
        });
    }


    private void loadAllUserInfo() {
        try {
            // The cache may not exist yet on the first call; the later response handlers write
            // into it.
            if (cache == null) {
                cache = ACache.get(getActivity());
            }

            String userInfo = cache.getAsString(MyConfig.CACHE_FRAGMENT_MINE_USER_INFO);
            String userImage = cache.getAsString(MyConfig.CACHE_FRAGMENT_MINE_USER_ICON);
            String roleInfo = cache.getAsString(MyConfig.CACHE_FRAGMENT_MINE_ROLE_INFO);

            // With all three cache entries missing, the user info, avatar and role are fetched
            // from the server. If any entry exists, all three are replayed from the cache instead.
            // A missing entry is harmless: null info and role JSON return early, and a null avatar
            // URL falls through to the default icon.
            if(userInfo==null&&userImage==null&&roleInfo==null){
                loadUserInfo();
                loadUserIcon();
                loadRoleInfo();

            }else{
                // Replaying from the cache lets the header show at once, before the network
                // refresh below completes. If the cached role JSON fails to parse, the
                // JSONException skips the spinner reset and all the requests that follow.
                handlerUserInfoData(cache.getAsString(MyConfig.CACHE_FRAGMENT_MINE_USER_INFO));
                handlerUserIconData(cache.getAsString(MyConfig.CACHE_FRAGMENT_MINE_USER_ICON));
                handlerRoleInfoData(cache.getAsString(MyConfig.CACHE_FRAGMENT_MINE_ROLE_INFO));
                swipeRefresh.setRefreshing(false);
            }
            //哪些需要刷新
            loadUserIcon();
            // Avatar and info are always refreshed, together with the brand, menu and IM configs.
            // So on an empty cache, loadUserIcon and loadUserInfo are each enqueued twice, and
            // role info is fetched only in that branch and in onResume.
            loadUserInfo();
            loadBrandSchemeConfig();
            loadMenuConfig();
            loadIMConfig();

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    // 在fragment 中有隐藏或显示
    private void lazyLoad() {
        // Reloads only the three configs, not the user data, and only when the view exists and
        // isLoad is still true.
        if (!isPrepared || !isLoad){
            return;
        }
       loadBrandSchemeConfig();
        loadMenuConfig();
        loadIMConfig();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // onHiddenChanged fires only when the host switches fragments with show and hide; the
        // reload runs only when the fragment becomes visible.
        if (!hidden) {
            // 重新显示到最前端中
            lazyLoad();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each return to a visible fragment re-fetches the role, so level text and crowns update
        // after the user comes back from another screen.
        if (isPrepared && !isHidden()) {
            if (User.isLogin) {
                loadRoleInfo();
            }
        }
    }

    private Tencent mTencent;
    public static final String TENCENT_APP_ID = "YOUR_TENCENT_APP_ID";


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Every wallet entry that reaches this method requires a login, unlike the order and
        // utility menus.
        if (!User.isLogin) {
            ToastUtils.showCenter("请先登录！");
            return;
        }
        // A bean whose type is "1" is a web link. Its url field then holds the page address, not a
        // menu key, and it opens in WebActivity titled with the bean's name.
        if ("1".equals(mWalletList.get(position).getType())) {
            Intent webIntent = new Intent(getActivity(), WebActivity.class);
            webIntent.putExtra("title", mWalletList.get(position).getName());
            webIntent.putExtra("url", mWalletList.get(position).getUrl());
            startActivity(webIntent);
            return;
        }

        Log.d(TAG, "onItemClick: "+mWalletList.get(position).getUrl());
        // Any key not listed below produces a short toast instead of a navigation.
        switch (mWalletList.get(position).getUrl()) {
            case "menu_taobao_order":
                // 淘宝订单
                Intent taobaoIntent = new Intent(getActivity(), OrderActivity.class);
                taobaoIntent.putExtra("action", "淘宝订单");
                startActivity(taobaoIntent);
                break;

            case "menu_jd_order":
                // 京东订单
                Intent jdIntent = new Intent(getActivity(), OrderActivity.class);
                jdIntent.putExtra("action", "京券订单");
                startActivity(jdIntent);
                break;
            case "menu_pdd_order":
                // 拼多多订单
                Intent pddIntent = new Intent(getActivity(), OrderActivity.class);
                pddIntent.putExtra("action", "拼团订单");
                startActivity(pddIntent);
                break;

            case "menu_mall_order":
                // 商城订单
                Intent mallOrderIntent = new Intent(getActivity(), OrderActivity.class);
                mallOrderIntent.putExtra("action", "商城订单");
                startActivity(mallOrderIntent);
                break;
            case "menu_commission_manage":
                // 佣金管理
                startActivity(new Intent(getActivity(), CommissionsActivity.class));
                break;

            case "menu_history":
                // 搜索记录
                startActivity(new Intent(getActivity(), HistoryActivity.class));
                break;
            case "menu_month_income":
                // 月收入统计
                startActivity(new Intent(getActivity(), MonthlyIncomeActivity.class));
                break;
            case "menu_funds_detail":
                // 资金明细
                startActivity(new Intent(getActivity(), FundDetailsActivity.class));
                break;
            case "menu_find_order":
                // 找回订单
                startActivity(new Intent(getActivity(), FindOrderActivity.class));
                break;
            case "menu_regist_alipay":
                // 绑定支付宝
                startActivity(new Intent(getActivity(), BindAlipayActivity.class));
                break;

            case "menu_withdraw_now":
                // 立即提现
                startActivity(new Intent(getActivity(), WithdrawActivity.class));
                break;
            case "menu_member_grade":
                // 会员等级
                startActivity(new Intent(getActivity(), MemberRankDActivity.class));
                break;
            case "menu_my_team":
                // 我的团队
                Intent teamIntent = new Intent(getActivity(), MyTeamDActivity.class);
                teamIntent.putExtra("maxGrade",maxGrade);
                startActivity(teamIntent);
                break;
            case "menu_my_customer_service":
                // 我的客服
                Intent intent = new Intent(getActivity(), MyCustomerServiceActivity.class);
                intent.putExtra("nickName", User.nickName);
                intent.putExtra("uid", User.uid);
                intent.putExtra("appKey", MyConfig.IM_APP_KEY);
                startActivity(intent);
                break;
            case "menu_business":
                // 业务信息
                startActivity(new Intent(getActivity(), BusinessActivity.class));
                break;
            // Maps User.roleCode, taken from the role response's "role" field, to the "type"
            // extra: "ProvinceAgent" gives 0, "CityAgent" 1 and "CountyAgent" 2. Any other value,
            // including a numeric role, also gives 0.
            case "menu_business_team":
                // 业务团队
                Intent businessTeamIntent = new Intent(getActivity(), BusinessTeamActivity.class);
                //ProvinceAgent 省级
                 if ("ProvinceAgent".equals(User.roleCode)) {
                    businessTeamIntent.putExtra("type", 0);
                } else if ("CityAgent".equals(User.roleCode)) {
                    businessTeamIntent.putExtra("type", 1);
                } else if ("CountyAgent".equals(User.roleCode)) {
                    businessTeamIntent.putExtra("type", 2);
                } else {
                    businessTeamIntent.putExtra("type", 0);
                }
                // The team screen is always opened at region 0 with isFirst true.
                businessTeamIntent.putExtra("regionId", 0);
                businessTeamIntent.putExtra("isFirst", true);
                startActivity(businessTeamIntent);
                break;
            // Both help entries open HelpActivity with the menu name as title; they differ only in
            // type, 1 here and 0 below.
            case "menu_agentdescription":
                // 代理说明
                Intent agentDescriptionIntent = new Intent(getActivity(), HelpActivity.class);
                agentDescriptionIntent.putExtra("title", mWalletList.get(position).getName());
                agentDescriptionIntent.putExtra("type", 1);
                startActivity(agentDescriptionIntent);
                break;
            case "menu_description":
                //平台说明
                Intent descriptionIntent = new Intent(getActivity(), HelpActivity.class);
                descriptionIntent.putExtra("title", mWalletList.get(position).getName());
                descriptionIntent.putExtra("type", 0);
                startActivity(descriptionIntent);
                break;
            case "menu_my_deposit":
                // 我的保证金
                startActivity(new Intent(getActivity(), MyDepositActivity.class));
                break;
            case "menu_agent_apply":
                // 代理申请
                startActivity(new Intent(getActivity(), AgentApplyActivity.class));
                break;
            default:
                Toast.makeText(getActivity(), "暂未上线...", Toast.LENGTH_SHORT).show();
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters from the same host activity that registerRefreshUserBroadcast registered on.
        getActivity().unregisterReceiver(mRefreshUserReceiver);
        if (mTencent != null) {
            mTencent.releaseResource();
        }
    }

    /**
     * -----------------------------------------拦截广播---------------------------------------
     */
    private void registerRefreshUserBroadcast() {
        //实例化过滤器并设置要过滤的广播
        IntentFilter intentFilter = new IntentFilter();
        // These five action strings are the only broadcasts mRefreshUserReceiver handles; the
        // receiver checks them with the same literals.
        intentFilter.addAction("action_broadcast_refresh_user");
        intentFilter.addAction("action_broadcast_refresh_user_icon");
        intentFilter.addAction("action_broadcast_logout_user");
        intentFilter.addAction("action_broadcast_collect_coupon");
        intentFilter.addAction("action_broadcast_wx_login");

        if (getActivity() != null) {
            // On API 33 and above the receiver is registered with the not-exported flag. If no
            // activity is attached, nothing is registered.
            if (Build.VERSION.SDK_INT >= 33) {
                getActivity().registerReceiver(mRefreshUserReceiver, intentFilter, RECEIVER_NOT_EXPORTED);
            } else {
                getActivity().registerReceiver(mRefreshUserReceiver, intentFilter);
            }
        }
    }

    // 开启账号切换对话框
    private void showSwitchAccountDialog() {
        // The dialog can be left only through the cancel button or by picking an account, because
        // both the builder and the dialog are non-cancelable and touches outside are ignored.
        View view = getActivity().getLayoutInflater().inflate(R.layout.dialog_switch_account, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.myDialog1);
        builder.setView(view);
        builder.setCancelable(false);
        RecyclerView recyclerView = view.findViewById(R.id.recyclerView);
        ImageButton actionCancel = view.findViewById(R.id.action_cancel);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        recyclerView.setHasFixedSize(true);
        recyclerView.addItemDecoration(new RecyclerViewDivider(getActivity(), LinearLayoutManager.HORIZONTAL));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        AccountAdapter adapter = new AccountAdapter(accountBeans);
        recyclerView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
        AlertDialog dialog = builder.create();
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);

        // 居于底部
        Window window = dialog.getWindow();
        if (window != null) {
            window.setGravity(Gravity.BOTTOM);
            window.setWindowAnimations(R.style.dialogAnim1);

            WindowManager.LayoutParams layoutParams = window.getAttributes();
            layoutParams.x = 0;
            layoutParams.y = 0;
            // The dialog spans the full screen width and half its height; on a 1920-pixel-high
            // display the height becomes (int)(1920 * 0.5) = 960.
            layoutParams.width = getResources().getDisplayMetrics().widthPixels;
            layoutParams.height = (int) (getResources().getDisplayMetrics().heightPixels * 0.5);
            window.setAttributes(layoutParams);
        }

        actionCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        adapter.setOnItemSelectedListener(new AccountAdapter.OnItemSelectedListener() {
            @Override
            public void onItemSelected(int position) {
                dialog.dismiss();
                // Picking the account that is already selected only closes the dialog. Any other
                // choice starts a login with that account's unionid and its position in
                // accountBeans.
                if(!accountBeans.get(position).isSelected()){
                    doAccountLogin(accountBeans.get(position).getUnionid(),position);
                }
            }
        });

        dialog.show();

    }

    private BroadcastReceiver mRefreshUserReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Each action is tested with an independent if, so exactly one branch runs per intent.
            // The refresh branch first persists the current User.session as the token and then
            // reloads everything.
            if ("action_broadcast_refresh_user".equals(intent.getAction())) {
                SharedPref.put("token", User.session);
                loadAllUserInfo();
                loadBrandSchemeConfig();
            }
            if ("action_broadcast_refresh_user_icon".equals(intent.getAction())) {
                loadUserIcon();
            }
            if ("action_broadcast_logout_user".equals(intent.getAction())) {
                // Logout resets only this fragment's views and menu lists; the User fields
                // themselves are not changed here.
                tvUserPhone.setText("点击头像登录");
                userIcon.setImageResource(R.mipmap.ic_user_default);
                tvUserLevel.setText("");
                tvUserNumber.setText("");
                mWalletList.clear();
                mUtilsList.clear();
                mIconZuanshi.setVisibility(View.GONE);
                mLlGrade.setVisibility(View.GONE);
                mOrderList.clear();
                mOrderAdapter.notifyDataSetChanged();
                mWalletAdapter.notifyDataSetChanged();
                mUtilAdapter.notifyDataSetChanged();
            }

            if ("action_broadcast_collect_coupon".equals(intent.getAction())) {
                // Reads the "coupon_id" extra and sends it to postCollectCoupon, which does
                // nothing without a session.
                String couponId = intent.getStringExtra("coupon_id");
                postCollectCoupon(couponId);
            }
            if ("action_broadcast_wx_login".equals(intent.getAction())) {
                // The WeChat login reads its openid and unionid from SharedPref, so those values
                // must be stored before this broadcast is sent.
                doWxLogin();
            }
        }
    };

    private void refreshUserUI() {
        // The header's phone view shows the nickname, not the phone number.
        tvUserPhone.setText(User.nickName);
    }

    private void refreshUserIcon(String url) {
        // A null or empty URL shows the default avatar and skips both image loads.
        if (TextUtils.isEmpty(url)){
            userIcon.setImageResource(R.mipmap.ic_user_default);
            return;
        }
        // The URL is loaded twice: once into the ImageView, and once as a Bitmap that skips the
        // memory cache and is delivered to simpleTarget, which keeps it in User.userPhoto.
        Glide.with(this).load(url).into(userIcon);
        // 另外加载头像位图，保存到 User
        GlideApp.with(getActivity())
                .asBitmap()
                .load(url)
                .skipMemoryCache(true)
                .into(simpleTarget);
    }

    /**
     * One target instance is reused for every avatar bitmap load. Success, failure and stop each
     * dismiss LoadingDialog, so no outcome of the bitmap load leaves the dialog showing.
     */
    private SimpleTarget<Bitmap> simpleTarget = new SimpleTarget<Bitmap>() {
        @Override
        public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
            LoadingDialog.dismiss();
            //保存到user
            User.userPhoto = resource;
        }

        @Override
        public void onLoadFailed(@Nullable Drawable errorDrawable) {
            super.onLoadFailed(errorDrawable);
            LoadingDialog.dismiss();
            ToastUtils.showCenter("图片获取失败");
        }

        @Override
        public void onStop() {
            super.onStop();
            LoadingDialog.dismiss();
        }
    };

    private void loadUserInfo() {
        // GetSession returns the user record for the current session. The spinner is stopped in
        // both callbacks because pull-to-refresh relies on this request to end it.
        ParameterFactory factory = new ParameterFactory(User.session, "GetSession");
        Api.getApiService().doPost(factory.getParamMap())
                .enqueue(new Callback<ResultJson>() {
                    @Override
                    public void onResponse(@NonNull Call<ResultJson> call, @NonNull Response<ResultJson> response) {
                        swipeRefresh.setRefreshing(false);
                        try {
                            if (!response.isSuccessful()) {
                                ToastUtils.showCenter("网络异常，请重试");
                                return;
                            }
                            ResultJson body = response.body();
                            Log.d(TAG, "获取用户信息: " + body.toJsonString(body));
                            if (body == null) return;
                            // body.getD() is serialized back to JSON once for parsing and again
                            // for the cache, so loadAllUserInfo can later replay exactly the same
                            // string through handlerUserInfoData.
                            if (body.isSuccess()) {
                                // 远程数据写入
                                handlerUserInfoData(new Gson().toJson(body.getD()));
                                cache.put(MyConfig.CACHE_FRAGMENT_MINE_USER_INFO, new Gson().toJson(body.getD()));
                            }
                        } catch (Exception e) {
                            ToastUtils.showCenter("网络异常，请重试");
                            Log.e(TAG, e.toString());
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(@NonNull Call<ResultJson> call, @NonNull Throwable t) {
                        swipeRefresh.setRefreshing(false);
                        ToastUtils.showCenter("网络异常");
                        Log.e(TAG, "", t);
                    }
                });
    }

    private void handlerUserInfoData(String json) {
        // Copies the record into the static User fields that other screens read, and marks the
        // user logged in.
        if ("".equals(json) || json == null) return;

        UserInfo info = UserInfo.objectFromData(json);

        User.isLogin = true;
        User.isSetPayPwd = info.isPayPassword();
        User.nickName = info.getNick();
        // Sex code 0 gives "女"; any other value, such as 1 or 2, gives "男".
        User.sex = info.getSex() == 0 ? "女" : "男";
        User.experience = info.getExperience();
        User.amount = info.getAmount();
        User.account = info.getAccount();
        User.inviteCode = info.getInvitation();
        User.uid = info.getNumber();
        User.phone = info.getPhone();
        User.isAliBaiChuan = info.isAliBaiChuan();
        refreshUserUI();
    }

    private void doLogin() {
        // Logs in with the stored account and password, sending type 0 and client 5.
        ParameterFactory factory = new ParameterFactory("Login2");
        factory.putParam("account", SharedPref.get("account", ""));
        factory.putParam("password", SharedPref.get("pwd", ""));
        factory.putParam("type", 0);
        factory.putParam("client", 5);
        Api.getApiService().doPost(factory.getParamMap())
                .enqueue(new Callback<ResultJson>() {
                    @Override
                    public void onResponse(@NonNull Call<ResultJson> call, @NonNull Response<ResultJson> response) {
                        try {
                            if (!response.isSuccessful()) {
                                ToastUtils.showCenter("自动登录失败");
                                return;
                            }
                            ResultJson body = response.body();
                            // Any unsuccessful body shows the server's message and leaves the user
                            // logged out.
                            if (body == null || !body.isSuccess()) {
                                ToastUtils.showCenter(body.getMsg());
                                return;
                            }
                            // For this call the data string is the session token itself; it is
                            // persisted as "token" so the next loadData takes the token path.
                            User.session = body.getData();
                            User.isLogin = true;
                            SharedPref.put("token", User.session);
                            loadAllUserInfo();
                            loadBrandSchemeConfig();
                        } catch (Exception e) {
                            ToastUtils.showCenter("自动登录失败");
                            Log.e(TAG, e.toString());
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(@NonNull Call<ResultJson> call, @NonNull Throwable t) {
                        ToastUtils.showCenter("自动登录失败");
                    }
                });
    }

    private void doWxLogin() {
        // Logs in with the stored WeChat openid and unionid, sending client 5.
        ParameterFactory factory = new ParameterFactory("OAuthLogin2_tlq");
        factory.putParam("openid", SharedPref.get("wx_openid", ""));
        factory.putParam("unionid", SharedPref.get("wx_unionid", ""));
        factory.putParam("client", 5);

        Api.getApiService().doPost(factory.getParamMap())
                .enqueue(new Callback<ResultJson>() {
                    @Override
                    public void onResponse(@NonNull Call<ResultJson> call, @NonNull Response<ResultJson> response) {
                        try {
                            if (!response.isSuccessful()) {
                                ToastUtils.showCenter("自动登录失败");

                                return;
                            }
                            ResultJson body = response.body();
                            if (body == null || !body.isSuccess()) {
                                if (body != null) ToastUtils.showCenter(body.getMsg());
                                return;
                            }
                            // Here the data is a JSON object, and the session token sits under its
                            // "key" field.
                            JSONObject jsonObject = new JSONObject(body.getDataJson());
                            User.session = jsonObject.getString("key");
                            User.isLogin = true;
                            SharedPref.put("token", User.session);

                            // 后续请求会写入缓存
                            if (cache == null) {
                                cache = ACache.get(getActivity());
                            }
                            // Unlike doLogin, this path fetches the four parts directly instead of
                            // calling loadAllUserInfo, so cached data is not replayed and the IM
                            // config is not requested.
                            loadUserInfo();
                            loadUserIcon();
                            loadRoleInfo();
                            loadMenuConfig();
                            loadBrandSchemeConfig();
                        } catch (Exception e) {
                            ToastUtils.showCenter("数据处理异常");
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(Call<ResultJson> call, Throwable t) {
                        ToastUtils.showCenter("自动登录失败");
                    }
                });
    }

    //子账号登录
    public void doAccountLogin(String unionid,final int position) {
        // The loading dialog stays up until either callback dismisses it.
        LoadingDialog.show(getActivity());
        ParameterFactory factory = new ParameterFactory("ChangeAccountLogin");
        factory.putParam("unionid", unionid);
        factory.putParam("client", 5);
        Api.getApiService().doPost(factory.getParamMap())
                .enqueue(new Callback<ResultJson>() {
                    @Override
                    public void onResponse(Call<ResultJson> call, Response<ResultJson> response) {
                        LoadingDialog.dismiss();
                        try {
                            if (!response.isSuccessful()) {
                                ToastUtils.showCenter("网络异常");
                                return;
                            }
                            ResultJson body = response.body();
                            if (!body.isSuccess()) {
                                ToastUtils.showCenter(body.getMsg());
                                return;
                            }

                            // The selected flag moves only after the server accepts the switch.
                            // With accounts A, B and C and A selected at index 0, picking position
                            // 2 clears A, marks C and sets curSelectedIndex to 2.
                            accountBeans.get(curSelectedIndex).setSelected(false);
                            accountBeans.get(position).setSelected(true);
                            curSelectedIndex = position;

                            // As with doLogin, the data string is the new session. Persisting it
                            // means the switched account is restored on the next start.
                            User.session = body.getData();
                            User.isLogin = true;
                            SharedPref.put("token", User.session);
                            //刷新页面
                            loadUserInfo();
                            loadUserIcon();
                            loadRoleInfo();
                            loadMenuConfig();
                        } catch (Exception e) {
                            ToastUtils.showCenter("账号切换失败");
                            Log.e(TAG, e.toString());
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(Call<ResultJson> call, Throwable t) {
                        LoadingDialog.dismiss();
                        ToastUtils.showCenter("账号切换失败");
                    }
                });
    }

    private void loadUserIcon() {
        // GetMemberPhoto2 returns the avatar URL as the data string. HTTP errors and failures are
        // ignored, and the current avatar stays.
        ParameterFactory factory = new ParameterFactory(User.session, "GetMemberPhoto2");
        Api.getApiService().doPost(factory.getParamMap())
                .enqueue(new Callback<ResultJson>() {
                    @Override
                    public void onResponse(Call<ResultJson> call, Response<ResultJson> response) {
                        try {
                            if (!response.isSuccessful()) return;

                            ResultJson body = response.body();
                            Log.d(TAG, "获取用户头像: " + body.toJsonString(body));
                            if (body == null) return;

                            // The URL is cached so loadAllUserInfo can show the avatar before the
                            // network replies.
                            if (body.isSuccess()) {
                                // 远程数据写入
                                handlerUserIconData(body.getData());
                                cache.put(MyConfig.CACHE_FRAGMENT_MINE_USER_ICON, body.getData());
                            }
                        } catch (Exception e) {
                            Log.e(TAG, e.toString());
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(Call<ResultJson> call, Throwable t) {

                    }
                });
    }

    private void handlerUserIconData(String url) {
        // An empty URL keeps the current avatar. A null one passes through and refreshUserIcon
        // replaces it with the default image.
        if ("".equals(url)) return;
        User.userIcon = url;
        refreshUserIcon(url);
    }


    private void loadChildAccount() {
        // GetMemberList lists the accounts that belong to the same login. The loading dialog is
        // dismissed first in both callbacks.
        LoadingDialog.show(getActivity());

        ParameterFactory factory = new ParameterFactory(User.session, "GetMemberList");
        Api.getApiService().doPost(factory.getParamMap())
                .enqueue(new Callback<ResultJson>() {
                    @Override
                    public void onResponse(Call<ResultJson> call, Response<ResultJson> response) {
                        LoadingDialog.dismiss();
                        try {
                            if (!response.isSuccessful()) {
                                ToastUtils.showCenter("网络异常");
                                return;
                            }
                            ResultJson body = response.body();

                            // The list is accepted only when the body is present, successful and
                            // isH() is true; otherwise the server message is shown, or a
                            // system-error toast when the body is absent.
                            if (body == null || !body.isSuccess() || !body.isH()) {
                                ToastUtils.showCenter(body == null ? "系统异常" : body.getMsg());
                                return;
                            }
                            // Clearing first keeps entries from an earlier fetch out of the new
                            // list.
                            accountBeans.clear();
                            accountBeans.addAll(AccountBean.arrayFromData(body.getDataJson()));
                            // A success with an empty array shows a "no sub-accounts" toast, and
                            // no dialog opens.
                            if (accountBeans.size() < 1) {
                                ToastUtils.showCenter("您还没有子账号");
                                return;
                            }
                            // Marks every entry whose account equals User.account. When several
                            // match, curSelectedIndex ends on the last one.
                            for (int i = 0; i < accountBeans.size(); i++) {
                                if (accountBeans.get(i).getAccount().equals(User.account)) {
                                    accountBeans.get(i).setSelected(true);
                                    curSelectedIndex = i;
                                }
                            }
                            showSwitchAccountDialog();

                        } catch (Exception e) {
                            Log.e(TAG, e.toString());
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(Call<ResultJson> call, Throwable t) {
                        LoadingDialog.dismiss();
                        ToastUtils.showCenter("网络异常");
                    }
                });
    }


    private void postCollectCoupon(String couponId) {
        // Without a session no request is sent.
        if (TextUtils.isEmpty(User.session)) return;
        ParameterFactory factory = new ParameterFactory(User.session, "SetCollect");
        // Sends SetCollect with type "2" and the coupon id through doPostApp. The shown handler
        // does not act on the result.
        factory.putParam("type", "2");
        factory.putParam("coupon", couponId);
        Api.getApiService().doPostApp(factory.getParamMap())
                .enqueue(new Callback<ResultJson>() {
                    @Override
                    public void onResponse(Call<ResultJson> call, Response<ResultJson> response) {
                        try {
                            if (!response.isSuccessful()) return;
                            response.body().isSuccess();
                        } catch (Exception e) {
                            Log.e(TAG, e.toString());
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(Call<ResultJson> call, Throwable t) {
                        Log.e(TAG, "", t);
                    }
                });
    }

    // 加载角色信息
    private void loadRoleInfo() {
        // GetRoleRemark returns an array whose first element carries the remark, the account and
        // the role. The loading dialog is dismissed on every outcome of this request.
        ParameterFactory factory = new ParameterFactory(User.session, "GetRoleRemark");
        Api.getApiService().doPost(factory.getParamMap())
                .enqueue(new Callback<ResultJson>() {
                    @Override
                    public void onResponse(@NonNull Call<ResultJson> call, @NonNull Response<ResultJson> response) {
                        try {
                            if (!response.isSuccessful()) {
                                ToastUtils.showCenter("网络异常，请重试");
                                return;
                            }
                            ResultJson body = response.body();
                            Log.d(TAG, "获取角色信息: " + body.toJsonString(body));
                            LoadingDialog.dismiss();
                            if (body == null) return;
                            if (body.isSuccess()) {
                                // The raw array JSON is cached, so a replay from the cache goes
                                // through the same parser.
                                handlerRoleInfoData(body.getDataJson());
                                cache.put(MyConfig.CACHE_FRAGMENT_MINE_ROLE_INFO, body.getDataJson());
                            }
                        } catch (Exception e) {
                            LoadingDialog.dismiss();
                            Log.e(TAG, e.toString());
                            e.printStackTrace();
                            ToastUtils.showCenter("抱歉，出现异常");
                        }
                    }

                    @Override
                    public void onFailure(Call<ResultJson> call, Throwable t) {
                        LoadingDialog.dismiss();
                        ToastUtils.showCenter("网络异常，请重试");
                    }
                });
    }

    private void handlerRoleInfoData(String json) throws JSONException {
        if ("".equals(json) || json == null) return;
        // Only the first element is used. An empty array leaves the level text, referral code and
        // crowns unchanged.
        JSONArray jsonArray = new JSONArray(json);

        if (jsonArray.length() > 0) {
            JSONObject object = jsonArray.getJSONObject(0);

            // A missing remark shows the default "新用户". The referral code is the element's account
            // field, with a fallback text when it is absent.
            tvUserLevel.setText(object.optString("remark", "新用户"));
            tvUserNumber.setText("推荐码：" + object.optString("account", "网络异常"));
            // User.level is read back from the view, so it also takes the default remark when the
            // server omits one.
            User.level = tvUserLevel.getText().toString();
            // The same role string feeds both User.roleCode, which drives the business-team type,
            // and the crown count below.
            String role = object.optString("role", "");
            User.roleCode = role;

            mIconList.clear();
            mLlGrade.setVisibility(View.VISIBLE);

            // Role "3" makes the other icon visible and draws three crowns. Role "0" draws one
            // crown and leaves that icon's visibility as it was.
            if (!role.equals("0")){
            mIconZuanshi.setVisibility(View.VISIBLE);
            // a role that is no number (empty, or a code such as "ProvinceAgent") shows no crown
            int crowns = role.matches("\\d+") ? Integer.parseInt(role) : 0;
            for (int i = 0; i < crowns; i++) {
                mIconList.add(R.mipmap.ic_crown);
            }

            // A new adapter is built on each response rather than notifying the old one.
            mIconAdapter = new GradeIconAdapter(getActivity(), mIconList);
            mRecycleIcon.setAdapter(mIconAdapter);
            }else if (role.equals("0")) {
                mIconList.add(R.mipmap.ic_crown);
                mIconAdapter = new GradeIconAdapter(getActivity(), mIconList);
                mRecycleIcon.setAdapter(mIconAdapter);
            }
        }
    }

    private void loadMenuConfig() {
        // GetSysCfgListApp2 returns the menu config for the session. Its data array is parsed by
        // handlerLoadMenuData.
        ParameterFactory factory = new ParameterFactory(User.session, "GetSysCfgListApp2");
        Log.d(TAG, "loadMenuConfig: " + factory.getParamMap());
        Api.getApiService().doPost(factory.getParamMap())
                .enqueue(new Callback<ResultJson>() {
                    @Override
                    public void onResponse(Call<ResultJson> call, Response<ResultJson> response) {
                        try {
                            if (!response.isSuccessful()) {
                                ToastUtils.showCenter("网络异常，请重试");
                                return;
                            }
                            ResultJson body = response.body();
                            Log.d(TAG, "onResponse: " + body.toString());

                            if (body == null || !body.isSuccess()) {
                                if (body != null) ToastUtils.showCenter(body.getMsg());
                                return;
                            }
                            // Parsing errors in the menu data are caught below and shown as a
                            // generic error toast.
                            handlerLoadMenuData(body.getDataJson());

                        } catch (Exception e) {
                            Log.e(TAG, e.toString());
                            e.printStackTrace();
                            ToastUtils.showCenter("抱歉，出现异常");
                        }
                    }

                    @Override
                    public void onFailure(Call<ResultJson> call, Throwable t) {
                        ToastUtils.showCenter("网络异常，请重试");
                    }
                });
    }

    private void handlerLoadMenuData(String json) throws JSONException {
        // Clearing isLoad here stops lazyLoad from reloading the configs again after the first
        // parse.
        isLoad = false;
        mWalletList.clear();
        mUtilsList.clear();
        mOrderList.clear();
        icons.clear();
        // Each element's "value" string is itself a JSON object describing one menu entry.
        JSONArray jsonArray = new JSONArray(json);
        if (jsonArray.length() > 0) {
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject object = jsonArray.getJSONObject(i);
                String value = object.optString("value");

                MenuBean menuBean = MenuBean.objectFromData(value);

                // myType sorts the entries: 0 goes to the utility list, 1 to the order list, and
                // any other value to the wallet list. For types 0, 2, 1 and 5 the lists get one
                // utility, one order and two wallet entries.
                if (menuBean.getMyType() == 0) {
                    mUtilsList.add(menuBean);
                } else if (menuBean.getMyType() == 1) {
                    mOrderList.add(menuBean);
                } else {
                    mWalletList.add(menuBean);
                }
            }
            // The adapters are notified only when the array had elements.
            mUtilAdapter.notifyDataSetChanged();
            mOrderAdapter.notifyDataSetChanged();
            mWalletAdapter.notifyDataSetChanged();
        }
    }

    private void loadBrandSchemeConfig() {
        // Sends GetSystemSet with source "yfa" and type 5 through doPostApp, with no session.
        ParameterFactory factory = new ParameterFactory("GetSystemSet");
        factory.putParam("source", "yfa");
        factory.putParam("type", 5);

        Api.getApiService().doPostApp(factory.getParamMap())
                .enqueue(new Callback<ResultJson>() {
                    @Override
                    public void onResponse(@NonNull Call<ResultJson> call, @NonNull Response<ResultJson> response) {
                        try {
                            if (!response.isSuccessful()) {
                                ToastUtils.showCenter("网络异常，请重试");
                                return;
                            }

                            ResultJson body = response.body();
                            Log.d(TAG, "品牌方案配置信息: " + body.toJsonString(body));

                            if (body.isSuccess()) {
                                JSONObject object = new JSONObject(body.getDataJson());

                                // A missing "maxgrade" key raises a JSONException that is logged,
                                // and maxGrade keeps its previous value.
                                maxGrade = object.getInt("maxgrade");
                            }
                        } catch (Exception e) {
                            Log.e(TAG, e.toString());
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(Call<ResultJson> call, Throwable t) {

                    }
                });
    }

    private void loadIMConfig() {
        // Same request shape as the brand-scheme config, but with type 8. The result is read only
        // when the body is successful and isH() is true.
        ParameterFactory factory = new ParameterFactory("GetSystemSet");
        factory.putParam("source", "yfa");
        factory.putParam("type", 8);

        Api.getApiService().doPostApp(factory.getParamMap())
                .enqueue(new Callback<ResultJson>() {
                    @Override
                    public void onResponse(Call<ResultJson> call, Response<ResultJson> response) {
                        try {
                            if (!response.isSuccessful()) {
                                return;
                            }
                            ResultJson body = response.body();
                            if (body == null || !body.isSuccess() || !body.isH()) {
                                return;
                            }
                            // The data string replaces the static MyConfig.IM_APP_KEY, which the
                            // customer-service intents read at tap time. Every failure is silent,
                            // and the previous key stays.
                            MyConfig.IM_APP_KEY = body.getData();
                        } catch (Exception e) {

                        }
                    }

                    @Override
                    public void onFailure(Call<ResultJson> call, Throwable t) {

                    }
                });
    }

    private void initGridView() {
    }
}
