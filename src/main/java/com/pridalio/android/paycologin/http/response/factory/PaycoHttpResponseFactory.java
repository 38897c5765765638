/*
 * Unwraps the gateway's header-and-data envelope into an ApiResult.
 */
package com.pridalio.android.paycologin.http.response.factory;

import com.pridalio.android.paycologin.http.HttpExecutor;
import com.pridalio.android.paycologin.http.api.result.ApiResult;

import org.json.JSONObject;

/** The gateway's envelope {"header":{isSuccessful,resultCode,resultMessage},"data":{…}}; data parsed by the parser. */
public class PaycoHttpResponseFactory<T> implements HttpExecutor.ResponseFactory<T> {
    @Override
    public ApiResult<T> create(String body, HttpExecutor.ResponseParser<T> parser) throws Exception {
        JSONObject json = new JSONObject(body);
        // A body without a header object throws JSONException, which PaycoApiExecutor passes to
        // onFailure. A missing data object gives null data and skips the parser, while present
        // data needs a non-null parser.
        JSONObject header = json.getJSONObject("header");
        JSONObject data = json.optJSONObject("data");
        return new ApiResult<>(data == null ? null : parser.parse(data), header.optBoolean("isSuccessful"),
                header.optInt("resultCode"), header.optString("resultMessage"));
    }
}
