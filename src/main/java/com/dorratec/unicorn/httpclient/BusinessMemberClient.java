/*
 * Sends the shop-station application requests to the backend: submitting the application details,
 * reading back the saved application, listing selectable coupons, binding a coupon to the
 * application and uploading two photos. Each method builds its request, enqueues it through
 * Api.getApiService() and reports the outcome through the DataResultCient listener with onSuccess,
 * onSuccessByT or onFailure plus one of the status codes below. Transport failures map to
 * NONETWORK, server-reported failures to ERROR with the server's message text, and parse
 * exceptions to DATAEXCEPTION unless isJsonNullValue accepts them as empty data. setStationSign
 * and uploadPictures send the bean's ApplyId, so they need a bean that already carries one.
 */
package com.dorratec.unicorn.httpclient;

import android.support.annotation.NonNull;

import com.dorratec.unicorn.api.Api;
import com.dorratec.unicorn.api.ParameterFactory;
import com.dorratec.unicorn.api.ResultJson;
import com.dorratec.unicorn.global.User;
import com.dorratec.unicorn.listener.DataResultCient;
import com.dorratec.unicorn.model.CouponBean;
import com.dorratec.unicorn.model.ServiceStationBean;
import com.google.gson.Gson;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class BusinessMemberClient {
    /**
     * Status codes passed as the last argument of the listener calls; NONETWORK is also used for a
     * non-2xx HTTP response, not only for a missing connection.
     */
    public static final int SUCCESS = 1;
    public static final int ERROR = -1;
    public static final int NONETWORK = 0;//无网络
    public static final int DATAEXCEPTION = -2; //数据异常

    /**
     * 上传店铺资料
     *
     * @param info   店铺资料
     * @param result 回调监听
     */
    public static void uploadAppllyStationInfo(ServiceStationBean info, final DataResultCient result) {
        // Session-bound request with the command "ApplyStation"; each bean field is sent under its
        // own server key.
        ParameterFactory parameterFactory = new ParameterFactory(User.session, "ApplyStation");
        parameterFactory.putParam("Store", info.getStore());
        parameterFactory.putParam("Applicant", info.getApplicant());
        parameterFactory.putParam("Phone", info.getPhone());
        parameterFactory.putParam("Province", info.getProvince());
        parameterFactory.putParam("City", info.getCity());
        parameterFactory.putParam("Town", info.getTown());
        parameterFactory.putParam("Address", info.getAddress());
        parameterFactory.putParam("IntroducePhone", info.getIntroducePhone());
        parameterFactory.putParam("IntroduceCode", info.getIntroduceCode());
        // The call is enqueued, so this method returns at once and the listener is the only way
        // the result arrives.
        Api.getApiService().doPostApp(parameterFactory.getParamMap())
                .enqueue(new Callback<ResultJson>() {
                    @Override
                    public void onResponse(@NonNull Call<ResultJson> call, @NonNull Response<ResultJson> response) {
                        try {
                            if (!response.isSuccessful()) result.onFailure(null, NONETWORK);
                            ResultJson resultJson = response.body();
                            if (resultJson != null && resultJson.isSuccess()) {
                                // On success the data JSON must be an object holding "ApplyId";
                                // that string is passed to onSuccess as the first argument, with
                                // no second argument.
                                JSONObject object = new JSONObject(resultJson.getDataJson());
                                result.onSuccess(object.getString("ApplyId"), null, SUCCESS);
                            } else if (resultJson != null) {
                                // When the server marks the reply unsuccessful, its message text
                                // from getM is forwarded with ERROR.
                                result.onFailure(resultJson.getM(), ERROR);
                            }
                        } catch (Exception e) {
                            // A parse exception whose message mentions a null value counts as an
                            // empty but successful reply, so the caller gets onSuccess with null
                            // data instead of DATAEXCEPTION.
                            if (isJsonNullValue(e)) {
                                result.onSuccess(null, null, SUCCESS);
                            } else {
                                result.onFailure(null, DATAEXCEPTION);
                            }
                        }
                    }

                    @Override
                    public void onFailure(@NonNull Call<ResultJson> call, @NonNull Throwable t) {
                        // Retrofit calls this when the request could not be executed or its
                        // response could not be converted; each such case is reported as
                        // NONETWORK.
                        result.onFailure(null, NONETWORK);
                    }
                });
    }

    /**
     * 获取店铺申请资料
     *
     * @param result 回调监听
     */
    public static void getAppllyStationInfo(final DataResultCient result) {
        ParameterFactory parameterFactory = new ParameterFactory(User.session, "GetStationInfo");
        Api.getApiService().doPostApp(parameterFactory.getParamMap())
                .enqueue(new Callback<ResultJson>() {
                    @Override
                    public void onResponse(@NonNull Call<ResultJson> call, @NonNull Response<ResultJson> response) {
                        try {
                            // Returning right after reporting a non-2xx response keeps the parsing
                            // below from running on an empty body.
                            if (!response.isSuccessful()) { result.onFailure(null, NONETWORK); return; }
                            ResultJson resultJson = response.body();
                            if (resultJson != null && resultJson.isSuccess()) {
                                // The data object is serialized back to JSON with Gson and parsed
                                // into a ServiceStationBean.
                                ServiceStationBean serviceStationBean = ServiceStationBean.objectFromData(new Gson().toJson(resultJson.getD()));
                                // A stored state of 1 is reported as 0, and a state of 5 discards
                                // the returned data and yields a blank bean with state -1; any
                                // other state passes through unchanged, so 3 stays 3.
                                if (serviceStationBean.getState() == 1) {
                                    serviceStationBean.setState(0);
                                } else if (serviceStationBean.getState() == 5) {
                                    serviceStationBean = new ServiceStationBean();
                                    serviceStationBean.setState(-1);
                                }
                                result.onSuccess(serviceStationBean, null, SUCCESS);
                            } else {
                                // An unsuccessful reply is not an error here: the caller still
                                // gets SUCCESS with a blank bean whose state is -1, the same shape
                                // as state 5 and as a null-value parse error, so callers can
                                // branch on the state alone.
                                ServiceStationBean serviceStationBean = new ServiceStationBean();
                                serviceStationBean.setState(-1);
                                result.onSuccess(serviceStationBean, null, SUCCESS);
                            }
                        } catch (Exception e) {
                            if (isJsonNullValue(e)) {
                                ServiceStationBean serviceStationBean = new ServiceStationBean();
                                serviceStationBean.setState(-1);
                                result.onSuccess(serviceStationBean, null, SUCCESS);
                            } else {
                                result.onFailure(null, DATAEXCEPTION);
                            }
                        }
                    }

                    @Override
                    public void onFailure(@NonNull Call<ResultJson> call, @NonNull Throwable t) {
                        result.onFailure(null, NONETWORK);
                    }
                });
    }


    /**
     * 获取金券信息
     *
     * @param result 回调监听
     */
    public static void getStationGoodsInfo(final DataResultCient result) {
        // Built without User.session, unlike the other requests here, so only the command name is
        // sent.
        ParameterFactory parameterFactory = new ParameterFactory("GetStationSignGoods");
        Api.getApiService().doPostApp(parameterFactory.getParamMap())
                .enqueue(new Callback<ResultJson>() {
                    @Override
                    public void onResponse(@NonNull Call<ResultJson> call, @NonNull Response<ResultJson> response) {
                        try {
                            if (!response.isSuccessful()) result.onFailure(null, NONETWORK);
                            ResultJson resultJson = response.body();
                            if (resultJson != null && resultJson.isSuccess()) {
                                // The data must parse as a JSON array; the array is turned back
                                // into a string so CouponBean.arrayFromData can build the beans.
                                JSONArray array = new JSONArray(resultJson.getDataJson());
                                if (array.length() > 0) {
                                    List<CouponBean> couponBeans = new ArrayList<>();
                                    couponBeans.addAll(CouponBean.arrayFromData(array.toString()));
                                    // onSuccessByT gets the element count first and the list
                                    // second, so a three-item array gives (3, list of three,
                                    // SUCCESS); an empty array goes to onSuccess with null data
                                    // instead.
                                    result.onSuccessByT(array.length(), couponBeans, SUCCESS);
                                }else{
                                    result.onSuccess(null, null, SUCCESS);
                                }
                            } else if (resultJson != null) {
                                result.onFailure(resultJson.getM(), ERROR);
                            }
                        } catch (Exception e) {
                            if (isJsonNullValue(e)) {
                                ServiceStationBean serviceStationBean = new ServiceStationBean();
                                serviceStationBean.setState(-1);
                                result.onSuccess(serviceStationBean, null, SUCCESS);
                            } else {
                                result.onFailure(null, DATAEXCEPTION);
                            }
                        }
                    }

                    @Override
                    public void onFailure(@NonNull Call<ResultJson> call, @NonNull Throwable t) {
                        result.onFailure(null, NONETWORK);
                    }
                });
    }

    /**
     * 设置门店金券
     *
     * @param serviceStationBean 服务店铺资料
     * @param couponBean         金券
     * @param result             回调监听
     */
    public static void setStationSign(final ServiceStationBean serviceStationBean, CouponBean couponBean, final DataResultCient result) {
        // Sends the chosen coupon's Id and Origin with the station's ApplyId, so the bean must
        // already carry the id from an earlier application.
        ParameterFactory parameterFactory = new ParameterFactory(User.session, "SetStationSign");
        parameterFactory.putParam("Id", couponBean.getId());
        parameterFactory.putParam("ApplyId", serviceStationBean.getApplyId());
        parameterFactory.putParam("Origin", couponBean.getOrigin());
        Api.getApiService().doPostApp(parameterFactory.getParamMap())
                .enqueue(new Callback<ResultJson>() {
                    @Override
                    public void onResponse(Call<ResultJson> call, Response<ResultJson> response) {
                        try {
                            if (!response.isSuccessful()) result.onFailure(null, NONETWORK);
                            ResultJson resultJson = response.body();
                            if (resultJson != null && resultJson.isSuccess()) {
                                // Success carries no data; the caller only learns that the coupon
                                // was set.
                                result.onSuccess(null, null, SUCCESS);
                            } else if (resultJson != null) {
                                result.onFailure(resultJson.getM(), ERROR);
                            }
                        } catch (Exception e) {
                            if (isJsonNullValue(e)) {
                                ServiceStationBean serviceStationBean = new ServiceStationBean();
                                serviceStationBean.setState(-1);
                                result.onSuccess(serviceStationBean, null, SUCCESS);
                            } else {
                                result.onFailure(null, DATAEXCEPTION);
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<ResultJson> call, Throwable t) {
                        result.onFailure(null, NONETWORK);
                    }
                });
    }

    /**
     * 上传图片
     *
     * @param serviceStationBean 服务店铺资料
     * @param imgpathList        图片路径
     * @param result             回调监听
     */
    public static void uploadPictures(final ServiceStationBean serviceStationBean, List<String> imgpathList, final DataResultCient result) {
        // Only the first two paths are used; a list with fewer than two entries throws
        // IndexOutOfBoundsException before any request is made, and extra paths are ignored.
        File[] files = {new File(imgpathList.get(0)), new File(imgpathList.get(1))};
        MultipartBody.Part[] parts = new MultipartBody.Part[2];
        // Each file is wrapped as a request body; OkHttp reads the file contents when the request
        // is written, not at this point.
        RequestBody body = RequestBody.create(MediaType.parse("multipart/form-data"), files[0]);
        RequestBody body1 = RequestBody.create(MediaType.parse("multipart/form-data"), files[1]);
        // In place of a parameter map, the session, the command "UploadStationPhoto" and the
        // ApplyId travel as the separate form parts "t", "c" and "d".
        MultipartBody.Part t = MultipartBody.Part.createFormData("t", User.session);
        MultipartBody.Part c = MultipartBody.Part.createFormData("c", "UploadStationPhoto");
        // The "d" value is built by concatenation with single quotes, so an ApplyId of 42 gives
        // {'ApplyId':'42'}.
        MultipartBody.Part d = MultipartBody.Part.createFormData("d", "{'" + "ApplyId" + "':" + "'" + serviceStationBean.getApplyId() + "'" + "}");
        // Photo parts are named "0" and "1" in list order and keep their local file names.
        parts[0] = MultipartBody.Part.createFormData("0", files[0].getName(), body);
        parts[1] = MultipartBody.Part.createFormData("1", files[1].getName(), body1);
        Api.getApiService()
                .uploadFiles(t, c, d, parts)
                .enqueue(new Callback<ResultJson>() {
                    @Override
                    public void onResponse(@NonNull Call<ResultJson> call, @NonNull Response<ResultJson> response) {
                        try {
                            if (!response.isSuccessful()) result.onFailure(null, NONETWORK);
                            ResultJson resultJson = response.body();
                            if (resultJson != null && resultJson.isSuccess()) {
                                // On success the caller's own bean is changed to state 3 and
                                // passed back, so any other reference to that bean sees the new
                                // state as well.
                                serviceStationBean.setState(3);
                                result.onSuccess(serviceStationBean, null, SUCCESS);
                            } else if (resultJson != null) {
                                result.onFailure(resultJson.getM(), ERROR);
                            }
                        } catch (Exception e) {
                            if (isJsonNullValue(e)) {
                                ServiceStationBean serviceStationBean = new ServiceStationBean();
                                serviceStationBean.setState(-1);
                                result.onSuccess(serviceStationBean, null, SUCCESS);
                            } else {
                                result.onFailure(null, DATAEXCEPTION);
                            }
                        }
                    }

                    @Override
                    public void onFailure(@NonNull Call<ResultJson> call, @NonNull Throwable t) {
                        result.onFailure(null, NONETWORK);
                    }
                });
    }

    /**
     * Decides by message text only: true when the message contains "Value null", false for a null
     * message or any other text.
     */
    private static boolean isJsonNullValue(Exception e) {
        if (e.getMessage() != null && e.getMessage().contains("Value null")) return true;
        else return false;
    }
}
