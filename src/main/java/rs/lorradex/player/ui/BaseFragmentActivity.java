/*
 * Base activity that sends GET and POST requests through a new VolleyRequest each time and
 * registers itself as the response listener. Subclasses handle results by overriding the three
 * empty callbacks. Spaces in each URL are replaced before sending.
 */
package rs.lorradex.player.ui;

import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import com.android.volley.VolleyError;

import java.util.HashMap;

import rs.lorradex.player.util.VolleyRequest;

public class BaseFragmentActivity extends FragmentActivity implements VolleyRequest.VolleyResponseListener {
    private static String TAG = "VolleyRequest";

    /**
     * Holds only the latest request, since each send replaces it.
     */
    VolleyRequest volleyRequest;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    public void sendServerRequestGET(String url, String requestTag) {

        volleyRequest = new VolleyRequest();
        volleyRequest.mVolleyResponse = this;
        // For example, "a b c" becomes "a+b+c", and no other characters are encoded.
        url = url.replaceAll(" ", "+");
        volleyRequest.getRequest(this, url, false, requestTag);
    }

    //the request is fired here
    public void sendServerRequestPOST (String url, HashMap<String, String> parameters)
    {
        volleyRequest = new VolleyRequest();
        volleyRequest.mVolleyResponse = this;
        url = url.replaceAll(" ", "+");
        volleyRequest.postRequest(this, url, parameters, false);
    }

    public void sendServerRequestPOST (String url, HashMap<String, String> parameters, String requestTag)
    {
        volleyRequest = new VolleyRequest();
        volleyRequest.mVolleyResponse = this;
        url = url.replaceAll(" ", "+");
        volleyRequest.postRequest(this, url, parameters, false, requestTag);
    }

    /**
     * Empty by default, so subclasses override it and use the tag to tell requests apart.
     */
    @Override
    public void onResponseReceived(String result, String tag) {
    }

    @Override
    public void requestStarted() {
    }

    @Override
    public void requestEndedWithError(VolleyError error) {
    }

}
