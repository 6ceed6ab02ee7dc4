/*
 * Fetches the rolling broadcast messages and hands them to a DataResultCient as a list of
 * BroadcastBean. The request carries only the command "RollBroadcast" and is enqueued
 * asynchronously; each path through onResponse reports to the listener, either onSuccessByT with
 * the list or onFailure with ERROR or DATAEXCEPTION, and a transport failure reports NONETWORK.
 */
package com.dorratec.unicorn.httpclient;

import android.support.annotation.Nullable;
import android.util.Log;

import com.dorratec.unicorn.api.Api;
import com.dorratec.unicorn.api.ParameterFactory;
import com.dorratec.unicorn.api.ResultJson;
import com.dorratec.unicorn.listener.DataResultCient;
import com.dorratec.unicorn.model.BroadcastBean;

import java.util.List;

import org.json.JSONArray;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 全局部分网络请求
 */
public class GlobalClient {
    private static final String TAG = "GlobalClient";
    /**
     * Same code values as BusinessMemberClient, so a listener can read both clients' results the
     * same way.
     */
    public static final int SUCCESS = 1;
    public static final int ERROR = -1;
    public static final int NONETWORK = 0;
    public static final int DATAEXCEPTION = -2;

    /**
     * 消息播报
     * @param result 回调监听
     */
    public static void loadRollBroadcast(final DataResultCient result) {
        ParameterFactory parameterFactory = new ParameterFactory("RollBroadcast");
        Api.getApiService().doPostApp(parameterFactory.getParamMap())
                .enqueue(new Callback<ResultJson>() {
                    @Override
                    public void onResponse(@Nullable Call<ResultJson> call, @Nullable Response<ResultJson> response) {
                        // Unlike BusinessMemberClient, a null or non-2xx response is reported here
                        // as ERROR rather than NONETWORK.
                        if (response != null && response.isSuccessful()) {
                            try {
                                ResultJson resultJson = response.body();
                                Log.d(TAG, "消息播报: " + resultJson.toJsonString(resultJson));
                                if (resultJson != null && resultJson.isSuccess()) {
                                    JSONArray rollBroadcast = new JSONArray(resultJson.getDataJson());
                                    List<BroadcastBean> broadcastBeans = BroadcastBean.arrayFromData(rollBroadcast.toString());
                                    // The first argument is null here; the parsed list is the
                                    // second.
                                    result.onSuccessByT(null,broadcastBeans, SUCCESS);
                                } else {
                                    result.onFailure(resultJson.getM(), ERROR);
                                }
                            } catch (Exception e) {
                                // Any parse failure is logged with its stack trace and reported as
                                // DATAEXCEPTION; this client has no null-value exemption.
                                e.printStackTrace();
                                result.onFailure(null, DATAEXCEPTION);
                            }
                        } else {
                            result.onFailure(null, ERROR);
                        }
                    }

                    @Override
                    public void onFailure(@Nullable Call<ResultJson> call, @Nullable Throwable t) {
                        result.onFailure(null, NONETWORK);
                    }
                });
    }
}
