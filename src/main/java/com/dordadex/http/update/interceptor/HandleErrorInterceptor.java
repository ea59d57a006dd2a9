/*
 * Turns server-side failures in an already-read response body into exceptions. A token-expired
 * status schedules a logout and a fresh login on the main thread, and the body is then parsed as
 * JSON. Bodies that are not JSON, carry the success code, or lack a message pass through
 * unchanged. For a positive code with non-empty data, the data is tried against three result
 * shapes, and the first whose key field is present picks the specific exception; anything else
 * becomes a plain IllegalResponseException with the message and code.
 */
package com.dordadex.http.update.interceptor;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.gson.JsonIOException;
import com.google.gson.JsonSyntaxException;
import com.dordadex.engine.DordaDexEngine;
import com.dordadex.http.constant.HttpConstants;
import com.dordadex.http.update.Convert;
import com.dordadex.http.update.IdentifyIllegalResponseException;
import com.dordadex.http.update.IllegalResponseException;
import com.dordadex.http.update.LoginFailedResponseException;
import com.dordadex.http.update.LoginIllegalResponseException;
import com.dordadex.http.update.bean.IdentifyFailedResult;
import com.dordadex.http.update.bean.LoginFailedResult;
import com.dordadex.http.update.bean.VerifyingLoginResult;

import java.io.IOException;

import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class HandleErrorInterceptor extends ResponseBodyInterceptor {
    public static final String TAG = HandleErrorInterceptor.class.getSimpleName();

    @Override
    Response intercept(Response response, String url, String body) throws IOException {
        // This tests the HTTP status, not the body code, and does not return, so the body is still
        // examined and may still throw below.
        if (response.code() == HttpConstants.TOKEN_EXPIRED) {
            // Posting to the main looper runs the logout and login later on the main thread,
            // whichever thread runs this interceptor.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    //只logout 不退出!!!
                    DordaDexEngine.getEngineInstance().sdkLogoutInternal();

                    DordaDexEngine.getEngineInstance().startLoginStep();
                }
            });
        }

        JSONObject object = null;
        try {
            // A body that is not JSON, such as an HTML error page, leaves object null and is
            // passed through below.
            object = new JSONObject(body);
        } catch (JSONException e) {
            Log.d(TAG, "intercept: " + e.getMessage());
        }
        // Only parseable JSON with a non-success code and a message key goes on to the throwing
        // path.
        if (object == null || object.optInt(HttpConstants.CODE_KEY, -2147483647) == HttpConstants.SUCCESS_CODE || !object.has(HttpConstants.MSG_KEY)) {
            return response;
        }

        // A missing code yields -2147483647, which is not positive, so such a body skips the
        // specific checks and ends in the generic exception.
        if (object.optInt(HttpConstants.CODE_KEY, -2147483647) > 0){
            String data = object.optString(HttpConstants.DATA_KEY);
            // Data equal to an empty array skips all three parses and goes straight to the generic
            // exception.
            if (!data.equals("[]")){
                VerifyingLoginResult verifyingResult = null;
                // Each parse failure is swallowed so the next shape can still be tried; the same
                // data string is parsed three times.
                try {
                    verifyingResult = Convert.fromJson(data, VerifyingLoginResult.class);
                } catch (JsonIOException | JsonSyntaxException e) {
                }

                LoginFailedResult loginFailedResult = null;
                try {
                    loginFailedResult = Convert.fromJson(data, LoginFailedResult.class);
                } catch (JsonIOException | JsonSyntaxException e) {
                }

                IdentifyFailedResult identifyFailedResult = null;
                try {
                    identifyFailedResult = Convert.fromJson(data, IdentifyFailedResult.class);
                } catch (JsonIOException | JsonSyntaxException e) {
                }

                // Order matters: data holding users is reported as a login verification case even
                // if it also has tips or an account.
                if (verifyingResult != null && verifyingResult.getUsers() != null){
                    throw new LoginIllegalResponseException(object.optString(HttpConstants.MSG_KEY), object.optInt(HttpConstants.CODE_KEY, -2147483647), verifyingResult);
                } else if (loginFailedResult != null && loginFailedResult.getTips() != null){
                    throw new LoginFailedResponseException(object.optString(HttpConstants.MSG_KEY), object.optInt(HttpConstants.CODE_KEY, -2147483647), loginFailedResult);
                }else if(identifyFailedResult != null && identifyFailedResult.getAccount() != null){
                    throw new IdentifyIllegalResponseException(object.optString(HttpConstants.MSG_KEY), object.optInt(HttpConstants.CODE_KEY, -2147483647), identifyFailedResult);
                }
            }
        }

        // Reached for non-positive codes, data equal to "[]", or data matching none of the three
        // shapes.
        throw new IllegalResponseException(object.optString(HttpConstants.MSG_KEY), object.optInt(HttpConstants.CODE_KEY, -2147483647));
    }
}
