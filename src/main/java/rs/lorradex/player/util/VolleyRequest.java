/*
 * Wraps each GET or POST in a StringRequest, tells the listener it has started and adds it to a
 * Volley queue made from the given context.
 */
package rs.lorradex.player.util;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.util.HashMap;
import java.util.Map;

/**
 * Sends one string request with Volley and answers on mVolleyResponse, on the main thread.
 */
public class VolleyRequest {
    /**
     * Must be set before any request; send calls it without a null check.
     */
    public VolleyResponseListener mVolleyResponse;

    public interface VolleyResponseListener {
        void onResponseReceived(String result, String tag);

        void requestStarted();

        void requestEndedWithError(VolleyError error);
    }

    public void getRequest(Context context, String url, boolean shouldCache, String tag) {
        send(context, Request.Method.GET, url, null, shouldCache, tag);
    }

    public void postRequest(Context context, String url, HashMap<String, String> parameters, boolean shouldCache) {
        // Without a tag, a successful answer arrives with a null tag.
        postRequest(context, url, parameters, shouldCache, null);
    }

    /**
     * The parameters go as form fields.
     */
    public void postRequest(Context context, String url, HashMap<String, String> parameters, boolean shouldCache, String tag) {
        send(context, Request.Method.POST, url, parameters, shouldCache, tag);
    }

    private void send(Context context, int method, String url, Map<String, String> parameters, boolean shouldCache, String tag) {
        // The tag travels with the success callback, so one listener can tell the answers of
        // several requests apart; errors carry no tag.
        StringRequest request = new StringRequest(method, url, result -> mVolleyResponse.onResponseReceived(result, tag), mVolleyResponse::requestEndedWithError) {
            @Override
            protected Map<String, String> getParams() {
                // For GET the parameters are null, and Volley then sends no form body.
                return parameters;
            }
        };
        request.setShouldCache(shouldCache);
        // Called before the request is queued, so the start always comes before its answer or
        // error.
        mVolleyResponse.requestStarted();
        Volley.newRequestQueue(context).add(request);
    }
}
