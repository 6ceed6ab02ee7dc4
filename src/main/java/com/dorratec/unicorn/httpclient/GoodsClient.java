/*
 * Sends the app's goods-related requests to the backend and to two external detail endpoints,
 * turning each reply into a callback on a DataResultCient. Each public static method builds a
 * parameter map with ParameterFactory, starts an asynchronous Retrofit call through
 * Api.getApiService() and returns at once; the result arrives later in onResponse or onFailure.
 * Replies are read through ResultJson, whose isSuccess() decides between onSuccess or onSuccessByT
 * and onFailure. The last argument of each callback is one of the status constants declared below.
 * No state is kept between calls; User.session or User.account is read at the moment a request is
 * built.
 */
package com.dorratec.unicorn.httpclient;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;

import com.dorratec.unicorn.api.Api;
import com.dorratec.unicorn.api.ParameterFactory;
import com.dorratec.unicorn.api.ResultJson;
import com.dorratec.unicorn.global.User;
import com.dorratec.unicorn.listener.DataResultCient;
import com.dorratec.unicorn.model.CouponBean;
import com.dorratec.unicorn.model.GoodsDescBean;
import com.dorratec.unicorn.model.GoodsInfoBean;
import com.dorratec.unicorn.model.MenuBean;
import com.dorratec.unicorn.tool.ToastUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Holds no instance state: every member is static, and each method is independent of the others,
 * so calls may be made in any order and overlap freely.
 */
public class GoodsClient {
    private static final String TAG = "GoodsClient";
    /**
     * Status codes passed as the last argument of every DataResultCient callback made here;
     * callers must compare against these values rather than the response content.
     */
    public static final int SUCCESS = 1;
    /**
     * Used for transport failures in only some methods (loadMenuConfig, getTBConvert,
     * collectGoods, saveScPublisherInfo); the others report the same situation as ERROR.
     */
    public static final int NONETWORK = 0;
    public static final int ERROR = -1;
    /**
     * Reported when the reply arrived but reading it threw, for example malformed JSON, a missing
     * key or a null body.
     */
    public static final int DATAEXCEPTION = -2;


    /**
     * 获取菜单配置
     */
    public static void loadMenuConfig(final DataResultCient result) {
        // Uses the one-argument ParameterFactory constructor, so unlike the session-bound calls
        // below no User.session is passed in.
        ParameterFactory parameterFactory = new ParameterFactory("GetSysCfgListApp");
        parameterFactory.putParam("client", 5);
        // The only method here that posts through doPost; every other backend call uses doPostApp.
        Api.getApiService().doPost(parameterFactory.getParamMap()).enqueue(new Callback<ResultJson>() {
            @Override
            public void onResponse(@Nullable Call<ResultJson> call, @Nullable Response<ResultJson> response) {
                // The only onResponse here that guards against a null response; an HTTP status
                // outside the 2xx range also ends here as ERROR.
                if (response == null || !response.isSuccessful()) {
                    result.onFailure(null, ERROR);
                    return;
                }
                try {
                    ResultJson resultJson = response.body();
                    if (resultJson != null && resultJson.isSuccess()) {
                        // The data is expected to be a JSON array whose entries each hold a
                        // "value" string, itself parsed by MenuBean.objectFromData, and a "remark"
                        // string.
                        JSONArray jsonArray = new JSONArray(resultJson.getDataJson());
                        if (jsonArray.length() < 0) return;
                        List<Object> arrayList = new ArrayList<>();
                        for (int i = 0; i < jsonArray.length(); i++) {
                            MenuBean menuBean =
                                    MenuBean.objectFromData(
                                            jsonArray.getJSONObject(i).optString("value"));
                            menuBean.setRemark(jsonArray.getJSONObject(i).optString("remark"));
                            // Entries without an icon are dropped, so the list can be shorter than
                            // the array: five entries of which two lack an icon give three menu
                            // items.
                            if (TextUtils.isEmpty(menuBean.getIcon())) continue;
                            arrayList.add(menuBean);
                        }
                        // The list goes in the second argument and the first is null; callers read
                        // the menu only from the list.
                        result.onSuccess(null, arrayList, SUCCESS);
                    } else {
                        // A null body also reaches this branch, and its getM() call throws, which
                        // the catch below turns into DATAEXCEPTION.
                        result.onFailure(resultJson.getM(), ERROR);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // Any exception from parsing or from a bean factory lands here, reported with
                    // a null message.
                    result.onFailure(null, DATAEXCEPTION);
                }

            }

            @Override
            public void onFailure(@Nullable Call<ResultJson> call, @Nullable Throwable t) {
                // Transport failures here count as NONETWORK, while getGetProductImgList reports
                // them as ERROR.
                result.onFailure(null, NONETWORK);
            }
        });
    }


    /**
     * 获取商品轮播图
     */
    public static void getGetProductImgList(String origin, String productId, int platform, final DataResultCient result) {
        ParameterFactory parameterFactory = new ParameterFactory("GetProductImgList");
        parameterFactory.putParam("origin", origin);
        // productId must not be null: trim() is called before any request is made, so a null value
        // throws in the caller's thread rather than in a callback.
        parameterFactory.putParam("productId", productId.trim());
        parameterFactory.putParam("platform", platform);
        Log.d(TAG, "getGetProductImgList: " + parameterFactory.getParamMap());
        Api.getApiService().doPostApp(parameterFactory.getParamMap()).enqueue(new Callback<ResultJson>() {
            @Override
            public void onResponse(@NonNull Call<ResultJson> call, @NonNull Response<ResultJson> response) {
                try {
                    ResultJson resultJson = response.body();
                    // Dereferences the body before the success check, so a null body throws here
                    // inside the try and is reported as DATAEXCEPTION.
                    Log.d(TAG, "获取多图: " + resultJson.toJsonString(resultJson));
                    if (resultJson.isSuccess()) {
                        JSONArray jsonArray = new JSONArray(resultJson.getDataJson());
                        if (jsonArray.length() < 0) return;
                        List<Object> imgList = new ArrayList<>();
                        for (int i = 0; i < jsonArray.length(); i++) {
                            // Each array element is read with getString and kept in order as one
                            // image entry.
                            imgList.add(jsonArray.getString(i));
                        }
                        result.onSuccess(null, imgList, SUCCESS);
                    } else {
                        result.onFailure(resultJson.getM(), ERROR);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    result.onFailure(null, DATAEXCEPTION);
                }
            }

            @Override
            public void onFailure(@NonNull Call<ResultJson> call, @NonNull Throwable t) {
                Log.e(TAG, "onFailure: ");
                // Network failure is reported as ERROR here, not NONETWORK.
                result.onFailure(null, ERROR);
            }
        });
    }


    /**
     * @param type 短链1   普链2
     */
    public static void createPddShotUrl(String goods_sign, boolean promition_url, final int type, final DataResultCient result) {
        // Session-bound request: the current User.session is read when the factory is built, so a
        // call made before login sends whatever value it holds then.
        ParameterFactory parameterFactory = new ParameterFactory(User.session, "CreateShotLink_PDD");
        parameterFactory.putParam("productId", goods_sign);
        // Only promition_url is sent; the type argument never leaves the device and only selects
        // which field of the reply is returned.
        parameterFactory.putParam("shareFlag", promition_url);
        Log.d(TAG, "createPddShotUrl: " + parameterFactory.getParamMap());
        Api.getApiService().doPostApp(parameterFactory.getParamMap()).enqueue(new Callback<ResultJson>() {
            @Override
            public void onResponse(Call<ResultJson> call, Response<ResultJson> response) {
                if (!response.isSuccessful()) {
                    result.onFailure(null, ERROR);
                    return;
                }
                try {
                    ResultJson resultJson = response.body();
                    if (resultJson.isSuccess()) {
                        JSONObject jsonObject = new JSONObject(resultJson.getDataJson());
                        // Picks the reply field by type: 1 returns "pddShortUrl", any other value,
                        // such as 2, returns "pddUrl"; if the chosen key is missing getString
                        // throws and the catch reports DATAEXCEPTION.
                        result.onSuccess(type == 1 ? jsonObject.getString("pddShortUrl") : jsonObject.getString("pddUrl"), null, SUCCESS);
                    } else {
                        result.onFailure(resultJson.getM(), ERROR);
                    }
                } catch (Exception e) {
                    result.onFailure(null, DATAEXCEPTION);
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<ResultJson> call, Throwable t) {
                result.onFailure(null, ERROR);
            }
        });
    }

    /**
     * 京东获取短链
     */
    public static void createJDshotUrl(String skuId, String couponUrl, final DataResultCient result) {
        ParameterFactory parameterFactory = new ParameterFactory(User.session, "BySubUnionid_JDCOM");
        // The skuId goes out as "materialId"; couponUrl is sent as given, including null.
        parameterFactory.putParam("materialId", skuId);
        parameterFactory.putParam("couponUrl", couponUrl);
        Api.getApiService().doPostApp(parameterFactory.getParamMap()).enqueue(new Callback<ResultJson>() {
            @Override
            public void onResponse(@NonNull Call<ResultJson> call, @NonNull Response<ResultJson> response) {
                if (response.isSuccessful()) {
                    try {
                        ResultJson resultJson = response.body();
                        if (resultJson.isSuccess()) {
                            // The data string is handed on as the click URL without JSON parsing,
                            // unlike the other calls that read getDataJson().
                            String clickUrl = resultJson.getData();
                            result.onSuccess(clickUrl, null, SUCCESS);
                        } else {
                            result.onFailure(resultJson.getM(), ERROR);
                        }
                    } catch (Exception e) {
                        result.onFailure(null, DATAEXCEPTION);
                        e.printStackTrace();
                    }
                }else {
                    // A non-2xx HTTP status and a transport failure both end as ERROR with no
                    // message.
                    result.onFailure(null,ERROR);
                }
            }

            @Override
            public void onFailure(@NonNull Call<ResultJson> call, @NonNull Throwable t) {
                result.onFailure(null,ERROR);
            }
        });
    }


    /**
     * 记住淘宝账户-key
     */
    public static void RememberTaoBaoHandler(int type, String xcode, final DataResultCient result) {
        ParameterFactory parameterFactory = new ParameterFactory(User.session, "SetCollect");
        // The type is sent as a string built by concatenation, whereas collectGoods sends it as an
        // int.
        parameterFactory.putParam("type", type + "");
        parameterFactory.putParam("coupon", xcode);
        Api.getApiService().doPostApp(parameterFactory.getParamMap()).enqueue(new Callback<ResultJson>() {
            @Override
            public void onResponse(@NonNull Call<ResultJson> call, @NonNull Response<ResultJson> response) {
                if (!response.isSuccessful()) {
                    result.onFailure(null, ERROR);
                    return;
                }
                // The body is read outside the try, but it is first used inside it, so a null body
                // still ends as DATAEXCEPTION.
                ResultJson resultJson = response.body();
                try {
                    if (resultJson.isSuccess()) {
                        result.onSuccess(null, null, SUCCESS);
                    } else {
                        result.onFailure(resultJson.getM(), ERROR);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    result.onFailure(null, DATAEXCEPTION);
                }
            }

            @Override
            public void onFailure(Call<ResultJson> call, Throwable t) {
                result.onFailure(null, ERROR);
            }
        });
    }

    /**
     * -> 记住淘宝账户-key
     */
    public static void RememberAlimamaHandler(CouponBean couponBean, int type, final DataResultCient result) {
        // Copies the listed CouponBean fields one by one into the request; couponBean must not be
        // null, since its getters are called before the request starts.
        ParameterFactory parameterFactory = new ParameterFactory(User.session, "SetCollect2");
        parameterFactory.putParam("type", type + "");
        parameterFactory.putParam("name", couponBean.getName());
        parameterFactory.putParam("origin", couponBean.getOrigin());
        parameterFactory.putParam("sales", couponBean.getSales());
        // The coupon's own getType() is sent as "couponType", separate from the type argument sent
        // as "type".
        parameterFactory.putParam("couponType", couponBean.getType());
        parameterFactory.putParam("price", couponBean.getPrice());
        parameterFactory.putParam("amount", couponBean.getAmount());
        parameterFactory.putParam("discount", couponBean.getDiscount());
        parameterFactory.putParam("couponurl", couponBean.getCouponUrl());
        parameterFactory.putParam("pictureurl", couponBean.getPictureUrl());
        parameterFactory.putParam("shop", couponBean.getShop());
        parameterFactory.putParam("id", couponBean.getId());
        parameterFactory.putParam("detailurl", couponBean.getDetailUrl());
        parameterFactory.putParam("validstart", couponBean.getValidstart());
        parameterFactory.putParam("validend", couponBean.getValidEnd());
        parameterFactory.putParam("commissionrate", couponBean.getCommissionRate());
        parameterFactory.putParam("seller", couponBean.getSeller());
        parameterFactory.putParam("shelfdtt", couponBean.getShelfdtt());
        parameterFactory.putParam("coupontoken", couponBean.getCouponToken());
        // All outcomes reach the callback; which success payload is returned depends on type, as
        // the comment below describes.
        Api.getApiService().doPostApp(parameterFactory.getParamMap()).enqueue(new Callback<ResultJson>() {
            @Override
            public void onResponse(@NonNull Call<ResultJson> call, @NonNull Response<ResultJson> response) {
                if (!response.isSuccessful()) {
                    result.onFailure(null, ERROR);
                    return;
                }
                ResultJson resultJson = response.body();
                try {
                    if (resultJson.isSuccess()) {
                        // Type 4 passes the returned data string as a session key; type 2 and
                        // the other types carry no payload.
                        if (type == 2)
                            result.onSuccess(null, null, SUCCESS);
                        else if (type == 4) {
                            String sessionKey = resultJson.getData();
                            result.onSuccess(sessionKey, null, SUCCESS);
                        } else
                            result.onSuccess(null, null, SUCCESS);
                    } else {
                        // Server-side rejection passes the server message from getM() with ERROR.
                        result.onFailure(resultJson.getM(), ERROR);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    result.onFailure(null, DATAEXCEPTION);
                }
            }

            @Override
            public void onFailure(@NonNull Call<ResultJson> call, @NonNull Throwable t) {
                result.onFailure(null, ERROR);
            }
        });
    }


    /**
     * Builds a token request without any session; the coupon's share URL, not its coupon URL, is
     * sent as "couponurl".
     */
    public static void CreateCouponToken(final CouponBean couponBean, final DataResultCient resultCient) {
        ParameterFactory parameterFactory = new ParameterFactory("Tpwd3");
        parameterFactory.putParam("couponid", couponBean.getCouponId());
        parameterFactory.putParam("itemid", couponBean.getId());        //goodsId
        parameterFactory.putParam("couponurl", couponBean.getShareUrl());
        parameterFactory.putParam("pictureurl", couponBean.getPictureUrl());
        parameterFactory.putParam("couponname", couponBean.getName());
        Api.getApiService().doPostApp(parameterFactory.getParamMap()).enqueue(new Callback<ResultJson>() {
            @Override
            public void onResponse(@NonNull Call<ResultJson> call, @NonNull Response<ResultJson> response) {
                if (!response.isSuccessful()) {
                    resultCient.onFailure(null, ERROR);
                    return;
                }
                ResultJson resultJson = response.body();
                try {
                    if (resultJson.isSuccess()) {
                        JSONObject jsonObject = new JSONObject(resultJson.getDataJson());
                        // The token is the "pwd" field of the data object; a missing key throws
                        // and is reported as DATAEXCEPTION.
                        String token = jsonObject.getString("pwd");
                        resultCient.onSuccess(token, null, SUCCESS);
                    } else {
                        resultCient.onFailure(resultJson.getM(), ERROR);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    resultCient.onFailure(null, DATAEXCEPTION);
                }
            }

            @Override
            public void onFailure(@NonNull Call<ResultJson> call, @NonNull Throwable t) {
                resultCient.onFailure(null, ERROR);
            }
        });
    }

    /**
     * 创建二合一商品Token
     */
    public static void CreateGoodsToken(final CouponBean couponBean, final DataResultCient resultCient) {
        // Identifies the user by User.account instead of the session used by most other calls.
        ParameterFactory parameterFactory = new ParameterFactory("Tpwd2");
        parameterFactory.putParam("id", couponBean.getId());        //goodsId
        parameterFactory.putParam("pictureurl", couponBean.getPictureUrl());
        parameterFactory.putParam("couponname", couponBean.getName());
        parameterFactory.putParam("account", User.account);
        Api.getApiService().doPostApp(parameterFactory.getParamMap()).enqueue(new Callback<ResultJson>() {
            @Override
            public void onResponse(@NonNull Call<ResultJson> call, @NonNull Response<ResultJson> response) {
                if (!response.isSuccessful()) {
                    resultCient.onFailure(null, ERROR);
                    return;
                }
                ResultJson resultJson = response.body();
                try {
                    // Success needs both isSuccess() and isH(); if either is false the reply
                    // counts as a failure.
                    if (resultJson.isSuccess() && resultJson.isH()) {
                        JSONObject jsonObject = new JSONObject(resultJson.getDataJson());
                        // the token has to be present, only the url is passed on
                        jsonObject.getString("token");
                        String url = jsonObject.getString("url");
                        resultCient.onSuccess(url, null, SUCCESS);
                    } else {
                        // Unlike most methods, a failure here also shows a centered toast, and the
                        // text comes from getMsg() rather than getM().
                        ToastUtils.showCenter(resultJson.getMsg());
                        resultCient.onFailure(resultJson.getMsg(), ERROR);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    resultCient.onFailure(null, DATAEXCEPTION);
                }
            }

            @Override
            public void onFailure(@NonNull Call<ResultJson> call, @NonNull Throwable t) {
                resultCient.onFailure(null, ERROR);
            }
        });
    }

    /**
     * 淘宝商品详情介绍（图文)
     */
    public static void getGoodsDescInfo(String goodsId, final DataResultCient resultCient) {
        // Builds a JSONP request URL by hand: the current time in milliseconds is appended as "t",
        // and goodsId is placed, quoted and without URL encoding, inside the JSON "data"
        // parameter.
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("http://h5api.m.taobao.com/h5/mtop.taobao.detail.getdesc/6.0/?jsv=2.4.11&appKey=YOUR_APP_KEY&t=");
        stringBuilder.append(new Date().getTime());
        // The callback name set here must match the string stripped from the reply in onResponse;
        // changing one without the other breaks the unwrapping.
        stringBuilder.append("&api=mtop.taobao.detail.getdesc&v=6.0&type=jsonp&dataType=jsonp&timeout=20000&callback=mtopjsonp1&data={\"id\":");
        stringBuilder.append("\"" + goodsId + "\"");
        stringBuilder.append(",\"type\":\"0\",\"f\":\"\"}&qq-pf-to=pcqq.discussion'");
        Log.d(TAG, "getGoodsDescInfo: " + stringBuilder.toString());

        // The raw URL string is passed to the service, so the reply arrives as a String rather
        // than as a ResultJson.
        Api.getApiService().getGoodsDescInfo(stringBuilder.toString()).enqueue(new Callback<String>() {
            @Override
            public void onResponse(@NonNull Call<String> call, @NonNull Response<String> response) {
                if (!response.isSuccessful()) {
                    resultCient.onFailure(null, ERROR);
                    return;
                }
                String body = response.body();
                if (body != null) {
                    //处理JSONP，便于JSON解析
                    String json = body.replaceAll("mtopjsonp1", "");
                    // Drops the first and last characters, which must be the wrapper's
                    // parentheses: "mtopjsonp1({...})" becomes "({...})" and then "{...}".
                    // Trailing whitespace or a semicolon would make this cut the wrong character.
                    json = json.substring(1, json.length() - 1);
                    Log.d(TAG, "getGoodsDescInfo: " + body);
                    try {
                        List<GoodsDescBean> goodsDescBeanList = new ArrayList<>();
                        goodsDescBeanList.addAll(GoodsDescBean.arrayFromData(json));
                        // Passes the unwrapped JSON string as well as the parsed list, through
                        // onSuccessByT rather than onSuccess.
                        resultCient.onSuccessByT(json, goodsDescBeanList, SUCCESS);
                    } catch (Exception e) {
                        e.printStackTrace();
                        resultCient.onFailure(null, DATAEXCEPTION);
                    }
                }

            }

            @Override
            public void onFailure(@NonNull Call<String> call, @NonNull Throwable t) {
                resultCient.onFailure(null, ERROR);
            }
        });

    }

    /**
     * 获取拼多多商品图文详情
     */
    public static void getPddGoodsDescInfo(final String goodsId, final DataResultCient resultCient) {
        // Reuses the same raw-string service call as getGoodsDescInfo, appending goodsId to the
        // path; no backend parameters or session are sent.
        Api.getApiService().getGoodsDescInfo("http://apiv4.yangkeduo.com/api/oakstc/v15/goods/" + goodsId).enqueue(new Callback<String>() {
            @Override
            public void onResponse(@NonNull Call<String> call, @NonNull Response<String> response) {
                if (!response.isSuccessful()) {
                    resultCient.onFailure(null, ERROR);
                    return;
                }
                String json = response.body();
                if (json != null) {
                    try {
                        List<GoodsDescBean> goodsDescBeanList = new ArrayList<>();
                        JSONObject jsonObject = new JSONObject(json);
                        // getJSONArray throws when "gallery" is absent, so such a reply ends as
                        // DATAEXCEPTION rather than as an empty list.
                        JSONArray jsonArray = jsonObject.getJSONArray("gallery");
                        if (jsonArray != null && jsonArray.length() > 0) {
                            for (int i = 0; i < jsonArray.length(); i++) {
                                // Every gallery entry must have a "url" key, or getString throws
                                // and the whole result fails; an empty url is only skipped.
                                String url = jsonArray.getJSONObject(i).getString("url");
                                if (!TextUtils.isEmpty(url)) {
                                    GoodsDescBean goodsDescBean = new GoodsDescBean();
                                    goodsDescBean.setImageUrl(url);
                                    goodsDescBeanList.add(goodsDescBean);
                                }
                            }
                        }
                        // An empty gallery still yields success with an empty list; the raw body
                        // is passed alongside it.
                        resultCient.onSuccessByT(json, goodsDescBeanList, SUCCESS);
                    } catch (Exception e) {
                        e.printStackTrace();
                        resultCient.onFailure(null, DATAEXCEPTION);
                    }
                }

            }

            @Override
            public void onFailure(@NonNull Call<String> call, @NonNull Throwable t) {
                resultCient.onFailure(null, ERROR);
            }
        });
    }

    private static boolean isJsonNullValue(Exception e) {
        return e.getMessage().contains("Value null");
    }

    /**
     * Session-bound conversion request; couponBean must not be null, since its fields are read
     * before the call starts.
     */
    public static void getTBConvert(CouponBean couponBean, final DataResultCient resultCient) {
        ParameterFactory parameterFactory = new ParameterFactory(User.session, "TbkItemConvertUrl");
        parameterFactory.putParam("id", couponBean.getId());
        parameterFactory.putParam("shareCommission", couponBean.getShareCommission());
        parameterFactory.putParam("couponname", couponBean.getName());
        parameterFactory.putParam("shopid", couponBean.getShopid());
        parameterFactory.putParam("price", couponBean.getPrice());
        parameterFactory.putParam("amount", couponBean.getAmount());
        // Falls back to getCoupon() only when getCouponId() is null; an empty coupon id is sent as
        // is.
        parameterFactory.putParam("couponid", couponBean.getCouponId() == null ? couponBean.getCoupon() : couponBean.getCouponId());
        parameterFactory.putParam("pictureurl", couponBean.getPictureUrl());
        Api.getApiService().doPostApp(parameterFactory.getParamMap()).enqueue(new Callback<ResultJson>() {

            @Override
            public void onResponse(@NonNull Call<ResultJson> call, @NonNull Response<ResultJson> response) {
                // No isSuccessful() check: Retrofit returns a null body for non-2xx replies, which
                // falls through to the NONETWORK branch below.
                ResultJson resultJson = response.body();
                try {
                    if (resultJson != null && resultJson.isSuccess()) {
                        // On success the first callback argument is a parsed GoodsInfoBean, not a
                        // string.
                        GoodsInfoBean goodsInfoBean = GoodsInfoBean.objectFromData(resultJson.getDataJson());
                        resultCient.onSuccess(goodsInfoBean, null, SUCCESS);
                    } else if (resultJson != null) {
                        // A status of -20 is routed to onSuccessByT with the getM() text and
                        // SUCCESS, so callers must check which success callback fired to tell it
                        // apart from a real conversion.
                        if (resultJson.getS() == -20) {
                            resultCient.onSuccessByT(resultJson.getM(), null, SUCCESS);
                        } else {
                            // Every other rejection shows a centered toast and reports the
                            // getMsg() text with ERROR.
                            ToastUtils.showCenter(resultJson.getMsg());
                            resultCient.onFailure(resultJson.getMsg(), ERROR);
                        }
                    } else {
                        resultCient.onFailure(null, NONETWORK);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    resultCient.onFailure(resultJson.getMsg(), DATAEXCEPTION);
                }
            }

            @Override
            public void onFailure(@NonNull Call<ResultJson> call, @NonNull Throwable t) {
                // Unlike most methods, the throwable's message is passed to the callback.
                resultCient.onFailure(t.getMessage(), NONETWORK);
            }

        });
    }

    public static void collectGoods(CouponBean couponBean, int type, final DataResultCient resultCient) {
        // Session-bound collect request that sends the same CouponBean fields as
        // RememberAlimamaHandler under a different method name, with type sent as an int.
        ParameterFactory parameterFactory = new ParameterFactory(User.session, "SetCollect5");
        parameterFactory.putParam("type", type);
        parameterFactory.putParam("name", couponBean.getName());
        parameterFactory.putParam("origin", couponBean.getOrigin());
        parameterFactory.putParam("sales", couponBean.getSales());
        parameterFactory.putParam("couponType", couponBean.getType());
        parameterFactory.putParam("price", couponBean.getPrice());
        parameterFactory.putParam("amount", couponBean.getAmount());
        parameterFactory.putParam("discount", couponBean.getDiscount());
        parameterFactory.putParam("couponurl", couponBean.getCouponUrl());
        parameterFactory.putParam("pictureurl", couponBean.getPictureUrl());
        parameterFactory.putParam("shop", couponBean.getShop());
        parameterFactory.putParam("id", couponBean.getId());
        parameterFactory.putParam("detailurl", couponBean.getDetailUrl());
        parameterFactory.putParam("validstart", couponBean.getValidstart());
        parameterFactory.putParam("validend", couponBean.getValidEnd());
        parameterFactory.putParam("commissionrate", couponBean.getCommissionRate());
        parameterFactory.putParam("seller", couponBean.getSeller());
        parameterFactory.putParam("shelfdtt", couponBean.getShelfdtt());
        parameterFactory.putParam("coupontoken", couponBean.getCouponToken());
        Api.getApiService().doPostApp(parameterFactory.getParamMap()).enqueue(new Callback<ResultJson>() {

            @Override
            public void onResponse(@NonNull Call<ResultJson> call, @NonNull Response<ResultJson> response) {
                try {
                    // A non-2xx status is reported as NONETWORK here, where most other methods use
                    // ERROR.
                    if (!response.isSuccessful()) {
                        resultCient.onFailure(null, NONETWORK);
                        return;
                    }
                    ResultJson resultJson = response.body();
                    if (resultJson != null && resultJson.isSuccess()) {
                        // The data JSON is passed on as a raw string; parsing it is left to the
                        // caller.
                        resultCient.onSuccess(resultJson.getDataJson(), null, SUCCESS);
                    } else if (resultJson != null) {
                        // Server rejection passes getMsg() with ERROR.
                        resultCient.onFailure(resultJson.getMsg(), ERROR);
                    }
                } catch (Exception e) {
                    resultCient.onFailure(null, DATAEXCEPTION);
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(@NonNull Call<ResultJson> call, @NonNull Throwable t) {
                resultCient.onFailure(null, NONETWORK);
            }

        });
    }


    /**
     * 更新店铺信息
     */
    public static void saveScPublisherInfo(String sessionKey, String note, final DataResultCient dataResultCient) {
        // Sends the given session key and note with the current User.session; neither argument is
        // checked here.
        ParameterFactory parameterFactory = new ParameterFactory(User.session, "SaveScPublisherInfo");
        parameterFactory.putParam("sessionKey", sessionKey);
        parameterFactory.putParam("note", note);
        Api.getApiService().doPostApp(parameterFactory.getParamMap()).enqueue(new Callback<ResultJson>() {

            @Override
            public void onResponse(@NonNull Call<ResultJson> call, @NonNull Response<ResultJson> response) {
                // As in getTBConvert, a non-2xx reply shows up as a null body and is reported as
                // NONETWORK.
                ResultJson resultJson = response.body();
                try {
                    if (resultJson != null && resultJson.isSuccess()) {
                        // Success passes getD() as the first argument, unlike the other methods
                        // that pass getData(), getDataJson() or parsed fields.
                        dataResultCient.onSuccess(resultJson.getD(), null, SUCCESS);
                    } else if (resultJson != null) {
                        dataResultCient.onFailure(resultJson.getMsg(), ERROR);
                    } else {
                        dataResultCient.onFailure(null, NONETWORK);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    dataResultCient.onFailure(resultJson.getMsg(), DATAEXCEPTION);
                }
            }

            @Override
            public void onFailure(@NonNull Call<ResultJson> call, @NonNull Throwable t) {
                // A transport failure is reported as NONETWORK with no message.
                dataResultCient.onFailure(null, NONETWORK);

            }

        });
    }


}
