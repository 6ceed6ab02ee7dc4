package com.dorratec.unicorn.server;

import com.alipay.sdk.app.PayTask;
import com.google.gson.JsonParser;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Tests only: Alipay set to paid. The payment of an order string succeeds, and the backend's fee
 * order is marked paid as Alipay's notification would do. Use with @Config(shadows = PaidAlipay.class).
 */
@Implements(PayTask.class)
public class PaidAlipay {

    @Implementation
    protected Map<String, String> payV2(String orderInfo, boolean showLoading) {
        for (String pair : orderInfo.split("&")) {
            if (pair.startsWith("biz_content=")) {
                String biz = URLDecoder.decode(pair.substring("biz_content=".length()), StandardCharsets.UTF_8);
                Backend.start().state.markFeeOrderPaid(
                        JsonParser.parseString(biz).getAsJsonObject().get("out_trade_no").getAsString());
            }
        }
        Map<String, String> result = new HashMap<>();
        result.put("resultStatus", "9000");
        result.put("result", "");
        result.put("memo", "");
        return result;
    }
}
