/*
 * Receives parsed network results: onSuccess and onSuccessByT deliver a total and a data list with
 * a status, and onFailure delivers a message and a status.
 */
package com.dorratec.unicorn.listener;

import java.util.List;

/**
 * 网络接口数据解析结果,成功，未知错误，解析错误
 */

public interface DataResultCient {
    /**
     * @param t:查询出的数据List
     */

    <T> void onSuccessByT(Object total, List<T> t, int type);

    /**
     * @param o:查询出的数据List
     */
    void onSuccess(Object total, List<Object> o, int status);

    void onFailure(Object msg, int status);
}
