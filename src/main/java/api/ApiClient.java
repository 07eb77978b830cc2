package api;

import android.net.Uri;

import com.alibaba.cloudapi.sdk.client.OkHttp3Client;
import com.alibaba.cloudapi.sdk.enums.Scheme;
import com.alibaba.cloudapi.sdk.model.ApiCallback;
import com.alibaba.cloudapi.sdk.model.ApiRequest;
import com.alibaba.cloudapi.sdk.model.ApiResponse;
import com.alibaba.cloudapi.sdk.model.HttpClientBuilderParams;
import com.wellera.App;

import java.nio.charset.StandardCharsets;

/**
 * Alibaba Cloud API gateway client for the app's API: the host and scheme are those of
 * App.baseUrl; requests carry the path only.
 */
public class ApiClient extends OkHttp3Client {

    private static ApiClient instance;

    public static ApiClient getInstance() {
        if (instance == null) {
            instance = new ApiClient();
        }
        return instance;
    }

    @Override
    public void init(HttpClientBuilderParams params) {
        Uri base = Uri.parse(App.baseUrl);
        params.setScheme("http".equals(base.getScheme()) ? Scheme.HTTP : Scheme.HTTPS);
        params.setHost(base.getEncodedAuthority());
        super.init(params);
    }

    public void sendAsync(ApiRequest request, ApiCallback callback) {
        sendAsyncRequest(request, callback);
    }

    public void sendRequest(ApiRequest request, ApiCallback callback) {
        sendAsyncRequest(request, callback);
    }

    /**
     * The reply body as UTF-8 text (null when there is none).
     */
    public static String readResponse(ApiResponse response, ApiRequest request) {
        return response.getBody() == null ? null : new String(response.getBody(), StandardCharsets.UTF_8);
    }

    public static String extractBody(ApiResponse response, ApiRequest request) {
        return readResponse(response, request);
    }
}
