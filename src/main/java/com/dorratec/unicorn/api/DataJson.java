package com.dorratec.unicorn.api;

import com.dorratec.unicorn.common.PerfectGson;
import com.google.gson.JsonElement;
import com.google.gson.JsonSyntaxException;
import com.google.gson.annotations.SerializedName;

/**
 * One page of a paged answer, as the server puts it in D: the rows of this page under "dataJson"
 * and the paging figures beside them.
 */
public class DataJson {

    /*** 本页条数 */
    @SerializedName("length")
    private int length;
    /*** 当前页, from 1 */
    @SerializedName("currentPage")
    private int currentPage;
    /*** 总页数 */
    @SerializedName("countPage")
    private int countPage;
    /*** 总条数 */
    @SerializedName("count")
    private int count;
    /*** 本页数据, a JSON array (or a string that holds one) */
    @SerializedName("dataJson")
    private JsonElement dataJson;

    /**
     * Throws JsonSyntaxException on malformed input.
     */
    public static DataJson objectFromData(String str) throws JsonSyntaxException {
        return PerfectGson.getGson().fromJson(str, DataJson.class);
    }

    public int getLength() {
        return length;
    }

    public int getCurrentPage() {
        return currentPage;
    }

    public int getCountPage() {
        return countPage;
    }

    public int getCount() {
        return count;
    }

    /**
     * The rows as JSON text for the beans' arrayFromData; "[]" when the page has none.
     */
    public String getDataJson() {
        if (dataJson == null || dataJson.isJsonNull()) {
            return "[]";
        }
        if (dataJson.isJsonPrimitive()) {
            return dataJson.getAsString();
        }
        return dataJson.toString();
    }
}
