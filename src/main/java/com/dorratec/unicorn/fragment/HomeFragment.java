/*
 * Builds the home tab. onCreateView finds the views, gives each adapter its list field, and starts
 * four independent loads: banner, broadcast, menu and goods. Each load clears and refills its own
 * field and refreshes its view, and the click handlers index those same fields by position. A
 * Handler rolls the broadcast text every BROADCAST_DELAY milliseconds until onDestroyView removes
 * the callback. onViewCreated adds a support PostageFragment under the header, and onDestroyView
 * removes it. Taps on menu entries, benefit pictures, banners and broadcast lines lead through
 * openMenu, openCouponList and openWeb to other screens.
 */
package com.dorratec.unicorn.fragment;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.dorratec.unicorn.R;
import com.dorratec.unicorn.activity.coupon.ExtensionActivity;
import com.dorratec.unicorn.activity.coupon.GoodsDetailActivity;
import com.dorratec.unicorn.activity.coupon.SearchClassesActivity;
import com.dorratec.unicorn.activity.coupon.SearchCoupon2Activity;
import com.dorratec.unicorn.activity.coupon.WebActivity;
import com.dorratec.unicorn.activity.user.LoginActivity;
import com.dorratec.unicorn.adapter.BenefitAdapter;
import com.dorratec.unicorn.adapter.GridAdapter;
import com.dorratec.unicorn.adapter.HomeGoodsAdapter;
import com.dorratec.unicorn.api.Api;
import com.dorratec.unicorn.api.ParameterFactory;
import com.dorratec.unicorn.api.ResultJson;
import com.dorratec.unicorn.global.User;
import com.dorratec.unicorn.httpclient.GlobalClient;
import com.dorratec.unicorn.httpclient.GoodsClient;
import com.dorratec.unicorn.httpclient.SearchGoodsClient;
import com.dorratec.unicorn.listener.DataResultCient;
import com.dorratec.unicorn.model.BannerBean;
import com.dorratec.unicorn.model.BroadcastBean;
import com.dorratec.unicorn.model.CouponBean;
import com.dorratec.unicorn.model.MenuBean;
import com.dorratec.unicorn.tool.MyGlideImageLoader;
import com.dorratec.unicorn.tool.ToastUtils;
import com.youth.banner.Banner;
import com.youth.banner.BannerConfig;
import com.youth.banner.listener.OnBannerListener;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 首页 (tab 0): banner, rolling broadcast, menu grid, benefit pictures, a row of hot goods and,
 * below them, the coupon list by category (PostageFragment).
 */
public class HomeFragment extends Fragment {

    /**
     * Milliseconds between two broadcast lines.
     */
    private static final int BROADCAST_DELAY = 3000;
    /**
     * Also the divisor by which fitMenuGrid counts rows.
     */
    private static final int MENU_COLUMNS = 5;
    private Banner banner;
    private TextView tvBroadcast;
    private List<BannerBean> bannerList = new ArrayList<>();
    private List<BroadcastBean> broadcastList = new ArrayList<>();
    /**
     * Index of the next line to show. It only grows and is taken modulo the list size, so it stays
     * valid whatever the list length; loadBroadcast resets it to 0.
     */
    private int broadcastIndex = 0;
    private List<MenuBean> menuList = new ArrayList<>();
    private List<MenuBean> benefitList = new ArrayList<>();
    private List<CouponBean> goodsList = new ArrayList<>();
    private GridView gridMenu;
    private GridAdapter menuAdapter;
    private BenefitAdapter benefitAdapter;
    private HomeGoodsAdapter goodsAdapter;
    private PostageFragment postageFragment;
    /**
     * Created with the fragment, so it posts to that thread's looper; rollBroadcast reposts itself
     * here.
     */
    private Handler handler = new Handler();

    /**
     * Shows one line, moves the index on and posts itself again. On an empty list it returns
     * without reposting, so rolling stops until loadBroadcast starts it again.
     */
    private Runnable rollBroadcast = new Runnable() {
        @Override
        public void run() {
            if (broadcastList.isEmpty()) {
                return;
            }
            tvBroadcast.setText(Html.fromHtml(broadcastList.get(broadcastIndex % broadcastList.size()).getContent()));
            broadcastIndex++;
            handler.postDelayed(this, BROADCAST_DELAY);
        }
    };

    public static HomeFragment newInstance() {
        return new HomeFragment();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_home, container, false);
        banner = rootView.findViewById(R.id.banner);
        tvBroadcast = rootView.findViewById(R.id.tv_broadcast);
        tvBroadcast.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!broadcastList.isEmpty()) {
                    // The line on screen is the one before broadcastIndex.
                    String url = broadcastList.get((broadcastIndex + broadcastList.size() - 1) % broadcastList.size()).getUrl();
                    // Lines with no url ignore the tap.
                    if (!TextUtils.isEmpty(url)) {
                        openWeb(url, null);
                    }
                }
            }
        });

        gridMenu = rootView.findViewById(R.id.grid_menu);
        gridMenu.setNumColumns(MENU_COLUMNS);
        menuAdapter = new GridAdapter(getActivity(), new ArrayList<Integer>(), menuList, GridAdapter.HOME_MENU);
        gridMenu.setAdapter(menuAdapter);
        gridMenu.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes menuList, which loadMenu refills in place.
                openMenu(menuList.get(position));
            }
        });

        RecyclerView rvBenefit = rootView.findViewById(R.id.rv_benefit);
        rvBenefit.setLayoutManager(new GridLayoutManager(getActivity(), 2));
        // Two columns, each picture half the screen width, e.g. 540 px on a 1080-pixel screen.
        benefitAdapter = new BenefitAdapter(benefitList, getActivity(), getResources().getDisplayMetrics().widthPixels / 2);
        benefitAdapter.setOnItemSelectedListener(new BenefitAdapter.OnItemSelectedListener() {
            @Override
            public void onItemSelected(int position) {
                // Negative positions are ignored.
                if (position >= 0) {
                    openMenu(benefitList.get(position));
                }
            }
        });
        rvBenefit.setAdapter(benefitAdapter);

        RecyclerView rvGoods = rootView.findViewById(R.id.rv_goods);
        rvGoods.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
        goodsAdapter = new HomeGoodsAdapter(getActivity(), goodsList, HomeGoodsAdapter.ITEM_VIEW_TYPE_HORIZONTAL);
        goodsAdapter.setOnItemClickListener(new HomeGoodsAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View v, int pos) {
                Intent intent = new Intent(getActivity(), GoodsDetailActivity.class);
                // The tapped CouponBean goes to the detail screen under COUPON_BEAN.
                intent.putExtra(GoodsDetailActivity.COUPON_BEAN, goodsList.get(pos));
                startActivity(intent);
            }
        });
        rvGoods.setAdapter(goodsAdapter);

        // The four loads run concurrently with no order between them, and run again every time the
        // view is recreated.
        loadBanner();
        loadBroadcast();
        loadMenu();
        loadGoods();
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // PostageFragment is a support fragment, so it goes into the activity's support manager.
        // It loads its lists when it is shown (onHiddenChanged), so it is added hidden, then shown.
        postageFragment = PostageFragment.newInstance();
        // The cast requires the host activity to be a FragmentActivity.
        FragmentManager manager = ((FragmentActivity) getActivity()).getSupportFragmentManager();
        manager.beginTransaction().add(R.id.layout_postage, postageFragment).hide(postageFragment).commit();
        // Each commit is only scheduled, and the two transactions run in this order, so the
        // fragment is hidden first and then sees itself shown.
        manager.beginTransaction().show(postageFragment).commit();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stops the roll so that no post touches the old view's tvBroadcast.
        handler.removeCallbacks(rollBroadcast);
        // MainActivity replaces the tabs, so this view goes and a new one (with a new list) comes
        // back with the tab.
        if (postageFragment != null && getActivity() != null) {
            ((FragmentActivity) getActivity()).getSupportFragmentManager().beginTransaction()
                    .remove(postageFragment).commitAllowingStateLoss();
            postageFragment = null;
        }
    }

    /**
     * A tap on a banner opens its link in WebActivity, marked as coming from the home banner.
     */
    private void loadBanner() {
        ParameterFactory factory = new ParameterFactory("GetBannerList");
        Api.getApiService().doPostApp(factory.getParamMap()).enqueue(new Callback<ResultJson>() {
            @Override
            public void onResponse(@NonNull Call<ResultJson> call, @NonNull Response<ResultJson> response) {
                ResultJson resultJson = response.body();
                // A null activity means the fragment was detached while the request ran, and the
                // answer is dropped.
                if (!response.isSuccessful() || resultJson == null || !resultJson.isSuccess() || getActivity() == null) {
                    return;
                }
                bannerList.clear();
                bannerList.addAll(BannerBean.arrayFromData(resultJson.getDataJson()));
                List<String> images = new ArrayList<>();
                for (BannerBean bean : bannerList) {
                    images.add(bean.getImgURl());
                }
                // Circle indicator centred, autoplay switching every 5000 ms.
                banner.setBannerStyle(BannerConfig.CIRCLE_INDICATOR);
                banner.setImageLoader(new MyGlideImageLoader());
                banner.setImages(images);
                banner.isAutoPlay(true);
                banner.setDelayTime(5000);
                banner.setIndicatorGravity(BannerConfig.CENTER);
                banner.setOnBannerListener(new OnBannerListener() {
                    @Override
                    public void OnBannerClick(int position) {
                        // The position indexes bannerList, which has the same order as the images
                        // list.
                        openWeb(bannerList.get(position).getLink(), WebActivity.HOMEBANNER);
                    }
                });
                // Started only after images and options are set, and again on each successful
                // load.
                banner.start();
            }

            @Override
            public void onFailure(@NonNull Call<ResultJson> call, @NonNull Throwable t) {
                // Only a network failure shows a toast; answers that report failure are silent.
                ToastUtils.showCenter("网络异常，请重试");
            }
        });
    }

    private void loadBroadcast() {
        GlobalClient.loadRollBroadcast(new DataResultCient() {
            @Override
            public <T> void onSuccessByT(Object total, List<T> list, int type) {
                // A null list or a detached fragment changes nothing, and any roll already running
                // goes on.
                if (list == null || getActivity() == null) {
                    return;
                }
                broadcastList.clear();
                for (T bean : list) {
                    // Every item must be a BroadcastBean, or the cast throws.
                    broadcastList.add((BroadcastBean) bean);
                }
                broadcastIndex = 0;
                handler.removeCallbacks(rollBroadcast);
                rollBroadcast.run();
            }

            @Override
            public void onSuccess(Object total, List<Object> o, int status) {
            }

            @Override
            public void onFailure(Object msg, int status) {
            }
        });
    }

    /**
     * The menu configuration feeds the grid (myType 0) and the benefit pictures (any other myType).
     */
    private void loadMenu() {
        GoodsClient.loadMenuConfig(new DataResultCient() {
            @Override
            public void onSuccess(Object total, List<Object> list, int status) {
                if (getActivity() == null) {
                    return;
                }
                menuList.clear();
                benefitList.clear();
                for (Object o : list) {
                    MenuBean bean = (MenuBean) o;
                    // myType 0 goes to the grid, and every other value goes to the benefit
                    // pictures.
                    if (bean.getMyType() == 0) {
                        menuList.add(bean);
                    } else {
                        benefitList.add(bean);
                    }
                }
                menuAdapter.notifyDataSetChanged();
                // Resized after notifying, because the row count depends on the refilled menuList.
                fitMenuGrid();
                benefitAdapter.updateData(benefitList);
            }

            @Override
            public <T> void onSuccessByT(Object total, List<T> t, int type) {
            }

            @Override
            public void onFailure(Object msg, int status) {
            }
        });
    }

    /**
     * The header scrolls, so the grid in it is measured without a height limit and would show one
     * row only: it gets the height of all its rows.
     */
    private void fitMenuGrid() {
        // Ceiling division: 7 entries over 5 columns gives (7+4)/5 = 2 rows, and 0 entries give 0
        // rows.
        int rows = (menuList.size() + MENU_COLUMNS - 1) / MENU_COLUMNS;
        // One cell is inflated only to be measured; it is never attached, and every cell is taken
        // to be this height.
        View item = LayoutInflater.from(getActivity()).inflate(R.layout.item_home_grid, gridMenu, false);
        item.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        // Spacing falls only between rows: 2 rows of 80 px with spacing 10 and padding 5 + 5 give
        // 160 + 10 + 10 = 180 px, and 0 rows give just the padding.
        gridMenu.getLayoutParams().height = rows * item.getMeasuredHeight() + Math.max(rows - 1, 0) * gridMenu.getVerticalSpacing()
                + gridMenu.getPaddingTop() + gridMenu.getPaddingBottom();
        gridMenu.requestLayout();
    }

    /**
     * The five best sellers among all coupons.
     */
    private void loadGoods() {
        SearchGoodsClient.SearchCouponGoods(1, "", "0", "", null, "3", 5, new DataResultCient() {
            @Override
            public void onSuccess(Object total, List<Object> list, int status) {
                // A null list or a detached fragment keeps the previous goods.
                if (list == null || getActivity() == null) {
                    return;
                }
                goodsList.clear();
                for (Object o : list) {
                    // Every item must be a CouponBean, or the cast throws.
                    goodsList.add((CouponBean) o);
                }
                goodsAdapter.notifyDataSetChanged();
            }

            @Override
            public <T> void onSuccessByT(Object total, List<T> t, int type) {
            }

            @Override
            public void onFailure(Object msg, int status) {
            }
        });
    }

    /**
     * Menu entries of type "1" are web pages; the others name a screen by their url key, as the
     * menus of the mine tab do.
     */
    private void openMenu(MenuBean menu) {
        // Web entries open with no type extra.
        if ("1".equals(menu.getType())) {
            openWeb(menu.getUrl(), null);
            return;
        }
        // String.valueOf turns a null url into "null", which matches no case and reaches the
        // default toast instead of throwing from a switch on null.
        switch (String.valueOf(menu.getUrl())) {
            case "menu_tmall":
                openCouponList(1);
                break;
            case "menu_taobao":
                openCouponList(2);
                break;
            case "menu_pdd":
                openCouponList(3);
                break;
            case "menu_jd":
                openCouponList(4);
                break;
            case "menu_coupon":
                openCouponList(5);
                break;
            case "menu_postage":
                // 9块9包邮: all coupons at 9.9 yuan at most after the coupon.
                openCouponList(5, "channel99");
                break;
            case "menu_classes":
                startActivity(new Intent(getActivity(), SearchClassesActivity.class));
                break;
            case "menu_extension":
                // 一键分享 lists the signed-in user's share entries.
                if (User.isLogin) {
                    startActivity(new Intent(getActivity(), ExtensionActivity.class));
                } else {
                    startActivity(new Intent(getActivity(), LoginActivity.class));
                }
                break;
            default:
                // Any unknown key shows the "not yet online" toast.
                ToastUtils.showCenter("暂未上线哦！");
        }
    }

    /**
     * SearchCoupon2Activity: 1 Tmall, 2 Taobao, 5 all coupons, 3 Pinduoduo, 4 JD.
     */
    private void openCouponList(int searchType) {
        openCouponList(searchType, null);
    }

    /**
     * The same list narrowed to a channel, or all of it when channel is null.
     */
    private void openCouponList(int searchType, String channel) {
        Intent intent = new Intent(getActivity(), SearchCoupon2Activity.class);
        intent.putExtra("search_type", searchType);
        intent.putExtra("keyword", "");
        // A null channel is still put as an extra, and the receiving screen reads it back as null.
        intent.putExtra("channel", channel);
        startActivity(intent);
    }

    /**
     * type is null for menu and broadcast links and WebActivity.HOMEBANNER for banners.
     */
    private void openWeb(String url, String type) {
        Intent intent = new Intent(getActivity(), WebActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("type", type);
        startActivity(intent);
    }
}
