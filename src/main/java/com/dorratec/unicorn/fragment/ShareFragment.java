/*
 * Shows a horizontally paging gallery of share backgrounds, fetches a QR-code image built on the
 * background in view, and hands it to ShareUtils to share to WeChat. onCreate gets the host
 * activity, the QQ SDK instance and the cache. onCreateView builds the views and fills the gallery
 * from cached JSON, or requests that JSON when the cache has none. Scrolling updates backimg. The
 * share button sends account and backimg into a Glide request, and the loaded bitmap then goes
 * through simpleTarget, showShareDialog and doShare. onResume re-posts GetGradeCode until the
 * server reports success.
 */
package com.dorratec.unicorn.fragment;

import android.annotation.TargetApi;
import android.app.Fragment;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.dorratec.unicorn.R;
import com.dorratec.unicorn.activity.MainActivity;
import com.dorratec.unicorn.adapter.CardAdapter;
import com.dorratec.unicorn.api.Api;
import com.dorratec.unicorn.api.ParameterFactory;
import com.dorratec.unicorn.api.ResultJson;
import com.dorratec.unicorn.dialog.LoadingDialog;
import com.dorratec.unicorn.dialog.ShareDialog;
import com.dorratec.unicorn.global.GlideApp;
import com.dorratec.unicorn.global.MyConfig;
import com.dorratec.unicorn.global.User;
import com.dorratec.unicorn.model.ShareImgBean;
import com.dorratec.unicorn.tool.ACache;
import com.dorratec.unicorn.tool.SharedPref;
import com.dorratec.unicorn.tool.ToastUtils;
import com.dorratec.unicorn.util.BitmapUtils;
import com.dorratec.unicorn.util.FileUtils;
import com.dorratec.unicorn.util.ShareUtils;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.ryan.rv_gallery.GalleryRecyclerView;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Registers itself as the gallery's item click listener in showShareBackImg.
 */
public class ShareFragment extends Fragment implements GalleryRecyclerView.OnItemClickListener {
    private static final String TAG = "ShareFragment";

    public static final String TENCENT_APP_ID = "YOUR_TENCENT_APP_ID";

    /**
     * Set only at the end of onCreateView, so lazyLoad never posts or builds ShareUtils before the
     * views exist.
     */
    private boolean isPrepared = false;
    /**
     * Stays true until GetGradeCode succeeds, so every onResume before then posts the request
     * again.
     */
    private boolean isLoad = true;

    private MainActivity activity;
    private View rootView;
    private TextView tvIndex;
    private Button btnShare;

    private List<ShareImgBean> shareImgs;
    private CardAdapter cardAdapter;
    private ShareUtils shareUtils;
    private GalleryRecyclerView rv_list;
    /**
     * Set only by showShareBackImg; notifyBackgroundChange reads its image list to find the
     * current backimg.
     */
    private ShareImgBean mShareImgBean;
    private int mScrolledPosition;

    private Tencent mTencent;// QQ SDK 对象

    /**
     * Null until the first notifyBackgroundChange; the share button stays disabled until then, so
     * a tap always has a value to put in the URL.
     */
    private String backimg;

    /**
     * Holds the raw gallery JSON under MyConfig.CACHE_FRAGMENT_SHARE, so a later onCreateView can
     * skip the network.
     */
    private ACache mCache;

    /**
     * Last QR-code image delivered by Glide; doShare reads it when the user picks a share target.
     */
    Bitmap bitmap;
    String imgPath;

    public static ShareFragment newInstance() {
        return new ShareFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getActivity() != null) {
            // The cast requires the host to be a MainActivity.
            activity = (MainActivity) getActivity();
        }
        if (activity != null) {
            mTencent = Tencent.createInstance(TENCENT_APP_ID, activity.getApplicationContext());
        }
        if (mCache == null) {
            mCache = ACache.get(activity);
        }

        // The "isClear" flag is false only on the first run, so the cache is wiped once and later
        // onCreate calls keep it.
        boolean isClear = SharedPref.get("isClear",false);
        if(null != mCache && !isClear){
            mCache.clear();
            SharedPref.put("isClear",true);
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_share, container, false);
        // Views must exist before listeners and the layout manager attach, and isPrepared is set
        // only after all of them.
        initData();
        initView();
        initListener();
        initList();
        isPrepared = true;
        // When cached JSON exists, the gallery is built from it and no request is made; nothing in
        // this class refreshes that entry.
        if (mCache.getAsString(MyConfig.CACHE_FRAGMENT_SHARE) != null) {
            showShareBackImg(mCache.getAsString(MyConfig.CACHE_FRAGMENT_SHARE));
        } else {
            loadImgData();
        }
        return rootView;
    }

    private void initData() {
        shareImgs = new ArrayList<>();
    }

    private void initView() {
        rv_list = rootView.findViewById(R.id.rv_list);
        btnShare = rootView.findViewById(R.id.btn_share);
        tvIndex = rootView.findViewById(R.id.tv_index);
        // Enabled only once showShareBackImg receives non-empty JSON.
        btnShare.setEnabled(false);
    }

    private void initListener() {
        btnShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both the login flag and a non-empty uid are required before the QR code is
                // requested.
                if(User.isLogin && !TextUtils.isEmpty(User.uid)){
                    downShareQRCode();
                }else {
                    ToastUtils.showCenter("请先登录");
                }
            }
        });
    }

    private void initList() {
        rv_list.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
    }

    private void loadImgData() {
        JSONObject jsonObject = new JSONObject();
        try {
            // putOpt skips a null value, so a missing account sends {} instead of failing.
            jsonObject.putOpt("account", User.account);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The JSON is appended as is, e.g. account abc gives ...&d={"account":"abc"}.
        String url = Api.ShareBackDropQrCodeUrl + "&d=" + jsonObject.toString();
        Log.d(TAG, "loadImgData: " + url);
        Api.getApiService().getImgList(url).enqueue(new Callback<ResultJson>() {
            @Override
            public void onResponse(@NonNull Call<ResultJson> call, @NonNull Response<ResultJson> response) {
                // An HTTP error shows a toast, but a body with isSuccess false is dropped
                // silently.
                if (!response.isSuccessful()) {
                    ToastUtils.showCenter("网络异常，请重试");
                    return;
                }
                ResultJson resultJson = response.body();
                if (resultJson != null) {
                    if (resultJson.isSuccess()) {

                        // The gallery is shown before caching, and only bodies marked successful
                        // are cached.
                        showShareBackImg(resultJson.getDataJson());
                        //存入缓存中
                        mCache.put(MyConfig.CACHE_FRAGMENT_SHARE, resultJson.getDataJson());

                    }
                }
            }

            @Override
            public void onFailure(@NonNull Call<ResultJson> call, @NonNull Throwable t) {
                ToastUtils.showCenter("网络异常，请重试");
            }
        });
    }

    private void showShareBackImg(String json) {
        // Null or empty JSON leaves the gallery empty and the share button disabled.
        if (!"".equals(json) && json != null) {
            btnShare.setEnabled(true);
            mShareImgBean = ShareImgBean.objectFromData(json);
            // A new adapter is made on each call; the third argument is passed as 0.
            cardAdapter = new CardAdapter(activity, mShareImgBean,0);
            rv_list.setAdapter(cardAdapter);
            cardAdapter.update(mShareImgBean);

            rv_list.initFlingSpeed(9000);// 设置滑动速度
            rv_list.initPageParams(0, 50);// 设置翻页的偏移量
            rv_list.setAnimFactor(0.1f);// 设置动画参数
            rv_list.setAnimType(0);// 设置动画类型
            rv_list.setOnItemClickListener(this);// 设置item的点击事件
            rv_list.autoPlay(false);// 关闭自动轮播
            rv_list.intervalTime(2000);//设置轮播的时间间隔
            rv_list.initPosition(0);// 设置默认开始的位置
            // setUp runs after every option above is set, and initPosition(0) makes the first item
            // the starting index.
            rv_list.setUp();// 初始化
            initBlurBackground();
        }
    }

    private void initBlurBackground() {
        rv_list.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    // Runs only when scrolling settles, so backimg changes once per page turn, not
                    // on each scroll frame.
                    notifyBackgroundChange();
                }
            }
        });
        // The direct call sets the index text and backimg for the first item without waiting for a
        // scroll.
        notifyBackgroundChange();
    }

    private void notifyBackgroundChange() {
        Log.d(TAG, "notifyBackgroundChange: " + mShareImgBean.getImgUrls().size());
        mScrolledPosition = rv_list.getScrolledPosition();//获取当前展示的Item的索引
        // The position is joined into the format string before formatting, e.g. position 2 of 5
        // gives "3/%s" and then "3/5".
        tvIndex.setText(String.format(mScrolledPosition + 1 + "/%s", mShareImgBean.getImgUrls().size()));
        // The scrolled position is used directly as the list index, so it has to lie within the
        // image list.
        backimg = mShareImgBean.getImgUrls().get(mScrolledPosition).getBackimg();
    }

    @Override
    public void onResume() {
        super.onResume();
        lazyLoad();
    }

    private void lazyLoad() {
        if (isPrepared && isLoad) {
            loadData();
        }
        // ShareUtils is built once, on the first resume after the views are ready; doShare depends
        // on it.
        if (isPrepared && shareUtils == null) {
            shareUtils = new ShareUtils(getActivity());
        }
    }

    private void loadData() {
        // The response only matters for its success flag, which stops later resumes from posting
        // again.
        ParameterFactory parameterFactory = new ParameterFactory("GetGradeCode");
        Api.getApiService().doPostApp(parameterFactory.getParamMap()).enqueue(new Callback<ResultJson>() {
            @Override
            public void onResponse(@NonNull Call<ResultJson> call, @NonNull Response<ResultJson> response) {
                // Dismisses any loading dialog on every response, including failed ones.
                LoadingDialog.dismiss();
                try {
                    if (response.isSuccessful()) {
                        ResultJson resultJson = response.body();
                        if (resultJson != null) {
                            if (resultJson.isSuccess()) {
                                isLoad = false;
                            } else {
                                ToastUtils.showCenter(resultJson.getMsg());
                            }
                        }
                    } else {
                        ToastUtils.showCenter("网络异常，请重试");
                    }
                } catch (Exception e) {
                    Log.e(TAG, e.toString());
                    e.printStackTrace();
                    ToastUtils.showCenter("抱歉，出现异常");
                }
            }

            @Override
            public void onFailure(@NonNull Call<ResultJson> call, @NonNull Throwable t) {
                ToastUtils.showCenter("网络异常，请重试");
            }
        });
    }

    private void downShareQRCode() {
        // The d parameter is a JSON array built by concatenation, e.g. account abc and backimg bg1
        // give ["abc","bg1"].
        String downUrl = Api.BASE_URL + "AppApi?c=ShareQRCode&t=" + Api.APP_FLAG + "&d=" + "[\"" + User.account + "\",\"" + backimg + "\"]";

        Log.d(TAG, "downShareQRCode: " + downUrl);
        if (getActivity() != null) {
            LoadingDialog.show(getActivity());
            // skipMemoryCache(true) makes each tap load a new image instead of reusing a memory
            // copy for the same URL.
            GlideApp.with(getActivity())
                    .asBitmap().load(downUrl).
                    skipMemoryCache(true).into(simpleTarget);
        }
    }

    /**
     * One target is reused for every request; Glide clears the request already on a target when a
     * new one is loaded into it.
     */
    private SimpleTarget<Bitmap> simpleTarget = new SimpleTarget<Bitmap>() {
        @Override
        public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
            LoadingDialog.dismiss();
            bitmap = resource;
            showShareDialog();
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
            // Also dismisses the dialog when Glide stops the request with the fragment's
            // lifecycle.
            LoadingDialog.dismiss();
        }


    };

    @TargetApi(Build.VERSION_CODES.FROYO)
    private String getImagePath(Bitmap bmp) {
        if (getActivity() == null) {
            return "";
        }
        String dateTime = new SimpleDateFormat("yyyyMMdd", Locale.CHINA).format(new Date());
        String imgPath;
        try {
            imgPath = Objects.requireNonNull(getActivity().getExternalCacheDir()).getPath() + "/" + dateTime + "/";
            imgPath = FileUtils.saveFile(getActivity(), imgPath, "hi_" + dateTime + ".jpg", bmp);
        } catch (Exception e) {
            return "";
        }

        return imgPath;
    }

    // 选择分享方式：0 分享图片到微信，1 分享图片到朋友圈
    private void showShareDialog() {
        // The dialog is created before the activity check, and the listener is attached after
        // show.
        ShareDialog shareDialog = ShareDialog.newInstance();
        if (getActivity() == null) {
            return;
        }
        shareDialog.show(getActivity().getFragmentManager(), "ShareDialog");
        shareDialog.setOnItemSelectedListener(new ShareDialog.OnItemSelectedListener() {
            @Override
            public void onItemSelected(View view, int position) {
                // The tapped position goes straight to doShare, which handles only 0 and 1.
                doShare(position);
            }
        });
    }

    /**
     * Does nothing when no bitmap has loaded yet.
     */
    private void doShare(int position) {

        Log.d(TAG, "doShare: " + bitmap);

        switch (position) {
            case 0: // 微信分享
                if (bitmap != null) {
                    imgPath = getImagePath(bitmap);

                    // An empty path means saving failed, so a compressed bitmap is sent in place
                    // of a file path.
                    if (TextUtils.isEmpty(imgPath)) { // 如果保存失败，直接压缩传bitmap
                        shareUtils.sharePicByWx(BitmapUtils.compressTo200(bitmap, Bitmap.CompressFormat.JPEG), 0);
                    } else { // 如果保存成功，传图片地址
                        shareUtils.sharePicByWx(imgPath, 0);
                    }
                }
                break;
            case 1:

                // 保存图片后分享到微信朋友圈
                if (bitmap != null) {
                    imgPath = getImagePath(bitmap);
                    // Passes whatever getImagePath returned, with no bitmap fallback as in case 0.
                    shareUtils.sharePicByWx(imgPath, 1);
                }
                break;

            default:
                break;
        }
    }

    @Override
    public void onItemClick(View item, int position) {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Hands every result to the QQ SDK first, which reports to qqShareListener.
        Tencent.onActivityResultData(requestCode, resultCode, data, qqShareListener);
        // 10100：QQ SDK 的请求码；10103、10104、11103：QQ 分享相关的结果码
        if (requestCode == 10100) {
            if (resultCode == 10103 || resultCode == 10104 || resultCode == 11103) {
                Tencent.handleResultData(data, qqShareListener);
            }
        }
    }

    /**
     * Only shows a toast for each outcome; it keeps no state.
     */
    IUiListener qqShareListener = new IUiListener() {
        @Override
        public void onComplete(Object o) {
            ToastUtils.showCenter("分享成功");
        }

        @Override
        public void onError(UiError uiError) {
            ToastUtils.showCenter("分享失败");
        }

        @Override
        public void onCancel() {
            ToastUtils.showCenter("分享取消");
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Null checks are needed because onCreateView or onCreate may not have set these fields.
        if (null != rv_list) {
            rv_list.release();
        }
        if (null != mTencent) {
            mTencent.releaseResource();
        }
    }
}
