/*
 * Retrofit interface that returns an RxJava Observable of a response body from a full URL,
 * streamed as it arrives instead of buffered.
 */
package rs.lorradex.player.datasource;

import io.reactivex.Observable;

import okhttp3.ResponseBody;

import retrofit2.http.GET;
import retrofit2.http.Streaming;
import retrofit2.http.Url;

public interface StreamService {
    @Streaming
    @GET
    Observable<ResponseBody> measureStreamNetworkSpeed(@Url String url);
}
