/*
 * Declares the Retrofit endpoints, resolved against Api.BASE_URL. Form posts send a string map,
 * such as the c, t and d map from ParameterFactory.getParamMap. Multipart calls send uid, t, c and
 * file parts. @Url GETs take a complete or relative URL. Replies come back as ResultJson, a bean,
 * a raw ResponseBody or a String.
 */
package com.dorratec.unicorn.api;

import com.dorratec.unicorn.model.ExtensionBean;
import com.dorratec.unicorn.model.ShareImgBean2;

import java.util.Map;

import okhttp3.MultipartBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Streaming;
import retrofit2.http.Url;

public interface ApiService {


    /**
     * 通用请求接口
     *
     * @param map 请求参数
     * @return 请求结果
     */
    @FormUrlEncoded
    @POST("BaseAPI")
    Call<ResultJson> doPost(@FieldMap Map<String, String> map);

    /**
     * 通用请求接口
     *
     * @param map 请求参数
     * @return 请求结果
     */
    @FormUrlEncoded
    @POST("AppApi")
    Call<ResultJson> doPostApp(@FieldMap Map<String, String> map);

    /**
     * 提交用户收藏的商家
     */
    @FormUrlEncoded
    @POST("CollectApi")
    Call<ResultJson> doPostCollect(@FieldMap Map<String, String> map);

    /**
     * 通用请求接口
     *
     * @param map 请求参数
     * @return 请求结果
     */
    @FormUrlEncoded
    @POST("BackApi")
    Call<ResultJson> doPostBack(@FieldMap Map<String, String> map);


    /*** 上传单文件*/
    @Multipart
    @POST("BaseAPI")
    Call<ResultJson> uploadFile(@Part MultipartBody.Part uid, @Part MultipartBody.Part t, @Part MultipartBody.Part c, @Part MultipartBody.Part file);


    /*** 上传多文件 */
    @Multipart
    @POST("AppApi")
    Call<ResultJson> uploadFiles(@Part MultipartBody.Part uid, @Part MultipartBody.Part t, @Part MultipartBody.Part c, @Part MultipartBody.Part file1[]);

    /**
     * 获取二维码
     *
     * @param map 请求参数
     * @return 请求结果
     */
    @FormUrlEncoded
    @POST("appapi")
    Call<ResultJson> getShareQRCode(@FieldMap Map<String, String> map);


    /**
     * 获取随机截图
     */
    @GET
    Call<ResultJson> getImgList(@Url String url);

    /**
     * 获取随机截图
     */
    @GET
    Call<ShareImgBean2> getImgList2(@Url String url);

    /**
     * 获取推广数据
     */
    @GET
    Call<ExtensionBean> getExtensionData(@Url String url);

    /**
     * 版本更新下载最新版APP
     */
    @Streaming
    @GET
    Call<ResponseBody> updateVersion(@Url String url);

    /*
     * 获取淘宝订单详情*/
    @GET
    Call<String> getTaoBaoOrder(@Header("cookie") String headerVal, @Url String url);

    /*
     * 获取淘宝cookie*/
    @GET
    Call<String> getTaoBaoCookie(@Header("cookie") String headerVal, @Url String url);

    /**
     * 获取h5页面商品
     *
     * @param taoPassword 商品分享口令
     * @return 页面商品详情
     */
    @GET
    Call<String> getGoodsDescInfo(@Url String taoPassword);
}
