/*
 * Static helpers that post product and coupon searches through Api.getApiService().doPostApp and
 * turn the replies into CouponBean lists. Each method fills a ParameterFactory with a request name
 * and its parameters, enqueues the call and returns at once; results arrive later in a Retrofit
 * callback. The keyword searches report through DataResultCient with one of the four status
 * constants below. The lookup by id reports through MyReceiver.OnSearchGoodsListener with the
 * server's own code instead. The methods share no state beyond the constants and TAG, so no call
 * order is required between them.
 */
package com.dorratec.unicorn.httpclient;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;

import com.dorratec.unicorn.JPush.MyReceiver;
import com.dorratec.unicorn.api.Api;
import com.dorratec.unicorn.api.DataJson;
import com.dorratec.unicorn.api.ParameterFactory;
import com.dorratec.unicorn.api.ResultJson;
import com.dorratec.unicorn.listener.DataResultCient;
import com.dorratec.unicorn.model.CouponBean;
import com.dorratec.unicorn.tool.ToastUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SearchGoodsClient {
    /**
     * Status codes handed to DataResultCient: DATAEXCEPTION when the reply could not be parsed,
     * ERROR when the server marked the request as failed (its message goes along), NODATA for HTTP
     * or transport failures, SUCCESS for a parsed page.
     */
    public static final int DATAEXCEPTION = -2;
    public static final int ERROR = -1;
    public static final int NODATA = 0;
    public static final int SUCCESS = 1;
    /**
     * Log tag, used only when SearchCouponGoods dumps the raw reply.
     */
    private static final String TAG = "SearchGoodsClient";


    //查拼多多商品
    public static void loadPddGoodsByKeyword(int currentPage, int sort, String keyword, boolean is_coupon, int priceFrom, int priceTo, final DataResultCient resultCient) {
        // Keyword search that asks for pages of 20 items; currentPage is sent unchanged, so its
        // base (0 or 1) is set by the caller.
        ParameterFactory parameterFactory = new ParameterFactory("CouponSearch_PDD_API");
        parameterFactory.putParam("pageSize", 20);
        parameterFactory.putParam("currentPage", currentPage);
        parameterFactory.putParam("sort", sort);
        parameterFactory.putParam("keyword", keyword);
        parameterFactory.putParam("opt_id", null);
        parameterFactory.putParam("with_coupon", is_coupon);
        // A price of 0 means no bound and is sent as null, so priceFrom 0 and priceTo 50 sends
        // range_from null and range_to 50.
        parameterFactory.putParam("range_from", priceFrom == 0 ? null : priceFrom);
        parameterFactory.putParam("range_to", priceTo == 0 ? null : priceTo);
        parameterFactory.putParam("account", null);
        // The call is asynchronous, so the caller learns the outcome only through resultCient.
        Api.getApiService().doPostApp(parameterFactory.getParamMap()).enqueue(new Callback<ResultJson>() {
            @Override
            public void onResponse(@Nullable Call<ResultJson> call, @Nullable Response<ResultJson> response) {
                try {
                    if (!response.isSuccessful()) {
                        ToastUtils.showCenter("网络异常，请重试");
                        resultCient.onFailure(null, NODATA);
                        return;
                    }
                    ResultJson result = response.body();
                    // Both flags must be true before the data is read; otherwise the server
                    // message is passed on with ERROR.
                    if (result.isSuccess() && result.isH()) {
                        // The data must be a top-level JSON array; any other shape throws, and the
                        // outer catch reports DATAEXCEPTION.
                        JSONArray jsonArray = new JSONArray(result.getDataJson());
                        // A raw list is used so it can be handed to onSuccess, which takes a
                        // List<Object>.
                        List dataList = new ArrayList();
                        // An empty array still reports SUCCESS, but with an empty list rather than
                        // null, unlike the other keyword searches.
                        if (jsonArray.length() > 0) {
                            try {
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    CouponBean couponBean = new CouponBean();
                                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                                    couponBean.setName(jsonObject.getString("name"));
                                    couponBean.setOrigin(jsonObject.getString("origin"));
                                    // A sales value whose text is "null" is stored as 0 instead of
                                    // being parsed.
                                    if ("null".equals(jsonObject.getString("sales")) || jsonObject.getString("sales") == null) {
                                        couponBean.setSales(0);
                                    } else {
                                        // getInt is tried first, then parseInt on the string. If
                                        // both throw, the outer catch reports DATAEXCEPTION.
                                        try {
                                            couponBean.setSales(jsonObject.getInt("sales"));
                                        } catch (Exception e) {
                                            couponBean.setSales(Integer.parseInt(jsonObject.getString("sales")));
                                        }
                                    }
                                    // Every key below is read with getString or getDouble, which
                                    // throw if it is missing. One bad item drops the whole page as
                                    // DATAEXCEPTION. Note that "smallImages" feeds pictureUrl.
                                    couponBean.setType(jsonObject.getString("type"));
                                    couponBean.setPrice(jsonObject.getDouble("price"));
                                    couponBean.setAmount(jsonObject.getDouble("amount"));
                                    couponBean.setDiscount(jsonObject.getDouble("discount"));
                                    couponBean.setPictureUrl(jsonObject.getString("smallImages"));
                                    couponBean.setShop(jsonObject.getString("shop"));
                                    couponBean.setId(jsonObject.getString("id"));
                                    couponBean.setValidstart(jsonObject.getString("validstart"));
                                    couponBean.setValidEnd(jsonObject.getString("validend"));
                                    couponBean.setCommissionRate(jsonObject.getString("commissionrate"));
                                    couponBean.setShelfdtt(jsonObject.getString("shelfdtt"));
                                    couponBean.setEstimateCommission(jsonObject.getString("EstimateCommission"));
                                    couponBean.setShareCommission(jsonObject.getString("ShareCommission"));
                                    couponBean.setOuterCommission(jsonObject.getString("OuterCommission"));
                                    dataList.add(couponBean);
                                }
                                // Reported once, after every item is mapped; no total count is
                                // known here, so total is null.
                                resultCient.onSuccess(null, dataList, SUCCESS);
                            } catch (JSONException e) {
                                e.printStackTrace();
                                resultCient.onFailure(null, DATAEXCEPTION);
                            }
                        } else {
                            resultCient.onSuccess(null, dataList, SUCCESS);
                        }
                    } else {
                        resultCient.onFailure(result.getM(), ERROR);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    resultCient.onFailure(null, DATAEXCEPTION);
                }

            }

            @Override
            public void onFailure(@NonNull Call<ResultJson> call, @NonNull Throwable e) {
                // A transport failure goes to onSuccess, not onFailure, with a null list and
                // NODATA, so callers must check the status before using the list.
                resultCient.onSuccess(null, null, NODATA);
            }
        });
    }

    /**
     * 用商品id查淘宝商品
     *
     * @param id       商品id
     * @param listener 返回结果
     */
    public static void loadTaobaoGoodsById(String id, final MyReceiver.OnSearchGoodsListener listener) {
        // Reuses the same request name as the keyword search. The key wraps the id in a fixed item
        // URL string and asks for page 1 of up to 10 results.
        ParameterFactory parameterFactory = new ParameterFactory("SearchAlimama3");
        parameterFactory.putParam("key", "http://www.taobao.com?id=" + id);
        parameterFactory.putParam("perPageSize", 10);
        parameterFactory.putParam("toPage", 1);
        Api.getApiService().doPostApp(parameterFactory.getParamMap()).enqueue(new Callback<ResultJson>() {
            @Override
            public void onResponse(Call<ResultJson> call, Response<ResultJson> response) {
                ResultJson resultJson = response.body();
                Gson gson = new Gson();
                List couponBeanList;
                try {
                    // The TypeToken gives Gson the generic List<CouponBean> type, which a plain
                    // class literal cannot express.
                    couponBeanList = gson.fromJson(resultJson.getDataJson(), new TypeToken<List<CouponBean>>() {
                    }.getType());
                } catch (Exception e) {
                    // an HTTP error (no body) or unreadable data is reported as a failure
                    onFailure(call, e);
                    return;
                }
                // The listener is optional. The server's code and message are passed through
                // as-is, not mapped to the status constants.
                if (listener != null) {
                    listener.onGetGoodsInfo(resultJson.getCode(), resultJson.getM(), couponBeanList);
                }
            }

            @Override
            public void onFailure(Call<ResultJson> call, Throwable e) {
                if (listener != null) {
                    // Both transport errors and parse errors from onResponse end here, with ERROR
                    // and the exception message.
                    listener.onGetGoodsInfo(ERROR, e.getMessage(), null);
                }
            }
        });
    }

    /**
     * 查京东商品
     */
    public static void loadJDGoodsByKeyWord(int currentPage, String keyword, int priceTo, int priceFrom, int is_coupon, String sortName, String sort, final DataResultCient result) {
        // Note the parameter order: priceTo comes before priceFrom, so swapped arguments silently
        // invert the range. Here is_coupon is an int rather than a boolean.
        ParameterFactory p = new ParameterFactory("OpenGoodsQuery_JDCOM");
        p.putParam("keyword", keyword);
        // As elsewhere, 0 disables a price bound by sending null.
        p.putParam("priceFrom", priceFrom == 0 ? null : priceFrom);
        p.putParam("priceTo", priceTo == 0 ? null : priceTo);
        p.putParam("pageIndex", currentPage);
        p.putParam("page_size", 20);
        p.putParam("isCoupon", is_coupon);
        p.putParam("sortName", sortName);
        p.putParam("sort", sort);
        p.putParam("account", null);
        Api.getApiService().doPostApp(p.getParamMap()).enqueue(new Callback<ResultJson>() {

            @Override
            public void onResponse(@Nullable Call<ResultJson> call, @Nullable Response<ResultJson> response) {
                // This check sits outside the try, so only an HTTP error status is reported here,
                // as NODATA.
                if (!response.isSuccessful()) {
                    result.onFailure(null, NODATA);
                    return;
                }
                ResultJson resultJson = response.body();
                try {
                    if (resultJson.isSuccess() && resultJson.isH()) {
                        // The data is an object holding a "data" array of items and a "total"
                        // count of all matches.
                        JSONObject jsonObject = new JSONObject(resultJson.getDataJson());
                        // Only a non-empty array yields a list. An empty array gives SUCCESS with
                        // null total and a null list.
                        if (jsonObject.getJSONArray("data") != null && jsonObject.getJSONArray("data").length() > 0) {
                            JSONArray jsonArray = jsonObject.getJSONArray("data");
                            int totalCount = jsonObject.getInt("total");
                            List<Object> dataList = new ArrayList<>();
                            // The array is serialised back to a string because
                            // CouponBean.arrayFromData takes JSON text.
                            dataList.addAll(CouponBean.arrayFromData(jsonArray.toString()));
                            // Unlike the other keyword searches, this one passes the server's
                            // total count as the first argument.
                            result.onSuccess(totalCount, dataList, SUCCESS);
                        } else {
                            result.onSuccess(null, null, SUCCESS);
                        }

                    } else {
                        result.onFailure(resultJson.getM(), ERROR);
                    }
                } catch (Exception e) {
                    // A null "data" value is treated as an empty result
                    if (isJsonNullValue(e)) {
                        result.onSuccess(null, null, SUCCESS);
                    } else {
                        result.onFailure(null, DATAEXCEPTION);
                    }
                }
            }

            @Override
            public void onFailure(@NonNull Call<ResultJson> call, @NonNull Throwable t) {
                // A transport failure is reported as NODATA; the throwable is not passed on.
                result.onFailure(null, NODATA);
            }
        });
    }

    /**
     * Decides purely by message text: any exception whose message contains "Value null" counts as
     * an empty result rather than a parse error.
     */
    private static boolean isJsonNullValue(Exception e) {
        return e.getMessage().contains("Value null");
    }

    //查淘宝商品
    public static void loadTaobaoGoodsByKeyWord(int currentPage, String keyWord, int minPrice, int maxPrice, String sort, boolean has_coupon, final DataResultCient resultCient) {
        // Same request name as the lookup by id, but it sends a full filter set with pages of 20.
        // Many filters are fixed to null or false.
        ParameterFactory p = new ParameterFactory("SearchAlimama3");
        p.putParam("perPageSize", 20);
        // Note the parameter order: minPrice comes before maxPrice, the reverse of the other
        // keyword search methods.
        p.putParam("toPage", currentPage);
        p.putParam("key", keyWord);
        p.putParam("platform", 2);
        p.putParam("start_dsr", null);
        p.putParam("end_tk_rate", null);
        p.putParam("start_tk_rate", null);
        // A price of 0 means no bound, so maxPrice 0 sends end_price null.
        p.putParam("end_price", maxPrice == 0 ? null : maxPrice);
        p.putParam("start_price", minPrice == 0 ? null : minPrice);
        p.putParam("is_overseas", false);
        p.putParam("is_tmall", false);
        p.putParam("sort", sort);
        p.putParam("itemloc", null);
        p.putParam("has_coupon", has_coupon);
        p.putParam("account", null);
        Api.getApiService().doPostApp(p.getParamMap()).enqueue(new Callback<ResultJson>() {

            @Override
            public void onResponse(@NonNull Call<ResultJson> call, @NonNull Response<ResultJson> response) {
                try {
                    if (!response.isSuccessful()) {
                        resultCient.onFailure(null, NODATA);
                        return;
                    }
                    ResultJson result = response.body();
                    List dataList = new ArrayList();
                    // Only isSuccess is checked here; the isH flag required by the other two
                    // keyword searches is ignored.
                    if (result.isSuccess()) {
                        JSONArray jsonArray = new JSONArray(result.getDataJson());
                        if (jsonArray.length() > 0) {
                            dataList.addAll(CouponBean.arrayFromData(jsonArray.toString()));
                            resultCient.onSuccess(null, dataList, SUCCESS);
                        } else {
                            // An empty array reports SUCCESS with a null list, so callers must
                            // handle null as "no items".
                            resultCient.onSuccess(null, null, SUCCESS);
                        }
                    } else {
                        resultCient.onFailure(result.getM(), ERROR);
                    }
                } catch (Exception e) {
                    // Any exception, parse errors included, is reported as NODATA here rather than
                    // DATAEXCEPTION.
                    resultCient.onFailure(null, NODATA);
                }
            }

            @Override
            public void onFailure(Call<ResultJson> call, Throwable e) {
                resultCient.onFailure(null, NODATA);
            }
        });
    }

    //查优惠券商品
    public static void SearchCouponGoods(int currentPage, String keyword, String sortDirect, String pack, String channel, String sort, int originType, final DataResultCient result) {
        // Coupon search with pages of 5 items; every other argument is forwarded as given.
        ParameterFactory p = new ParameterFactory("CouponSearch");
        p.putParam("pageSize", 5);
        p.putParam("currentPage", currentPage);
        p.putParam("keyword", keyword);
        p.putParam("sort", sort);
        p.putParam("sortDirect", sortDirect);
        p.putParam("channel", channel);
        // originType 1 sends one fixed origin with pack null, and 2 sends the other origin plus
        // pack. Any other value omits origin and sends only pack.
        if (originType == 1) {//天猫
            p.putParam("origin", "Tmall");
            p.putParam("pack", null);
        } else if (originType == 2) {//淘宝
            p.putParam("origin", "TaoBao");
            p.putParam("pack", pack);
        } else {//全部
            p.putParam("pack", pack);
        }
        Api.getApiService().doPostApp(p.getParamMap()).enqueue(new Callback<ResultJson>() {

            @Override
            public void onResponse(@NonNull Call<ResultJson> call, @NonNull Response<ResultJson> response) {
                try {
                    if (!response.isSuccessful()) {
                        result.onFailure(null, NODATA);
                        return;
                    }
                    ResultJson resultJson = response.body();
                    // Dumps the whole parsed reply to the debug log on each response.
                    Log.d(TAG, "返回数据: " + resultJson.toJsonString(resultJson));
                    List dataList = new ArrayList();
                    if (resultJson.isSuccess()) {
                        // DataJson wraps the page: a total count, the number of items on this
                        // page, and the item list as nested JSON text.
                        DataJson dataJson = DataJson.objectFromData(resultJson.getDataJson());
                        // The count is read before the length check but is only delivered for
                        // non-empty pages. An empty page reports SUCCESS with null total and list.
                        int totalCount = dataJson.getCount();
                        if (dataJson.getLength() > 0) {
                            dataList.addAll(CouponBean.arrayFromData(dataJson.getDataJson()));
                            result.onSuccess(totalCount, dataList, SUCCESS);
                        } else {
                            result.onSuccess(null, null, SUCCESS);
                        }
                    } else {
                        result.onFailure(resultJson.getM(), ERROR);
                    }
                } catch (Exception e) {
                    // Parse problems, and a missing body, are reported as DATAEXCEPTION.
                    result.onFailure(null, DATAEXCEPTION);
                }
            }

            @Override
            public void onFailure(@NonNull Call<ResultJson> call, @NonNull Throwable e) {
                result.onFailure(null, NODATA);
            }
        });
    }

}
