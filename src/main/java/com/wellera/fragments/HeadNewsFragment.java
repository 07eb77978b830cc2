/*
 * Displays one news item in a WebView under a title and date, either as HTML content or as a web
 * page. onCreate reads a serialized HeadNews or a plain link from the arguments. loadNews then
 * fetches content from the server for type "1" (getTouTiaoDetail) and type "3" (getExamGuide), or
 * posts straight to the handler for other types and for a bare link. The responses rebuild the
 * item's content and post MSG_NEWS_READY; its handler fills the title and date, then either loads
 * the item's link (type "2") or renders its content. Request failures, and the case with neither
 * an item nor a link, switch to the empty view.
 */
package com.wellera.fragments;

import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.wellera.App;
import com.wellera.R;
import com.wellera.bean.HeadNews;
import com.wellera.utils.HtmlUtils;
import com.google.gson.Gson;

import java.util.HashMap;

import org.json.JSONObject;

public class HeadNewsFragment extends BaseFragment {

    private TextView titleView;
    private TextView dateView;
    private ProgressBar progressBar;
    private WebView webView;
    private View emptyView;
    private View scrollView;

    private HeadNews news;
    private String link;

    /**
     * The arguments are expected to hold "news" (a HeadNews) or "link"; with neither, loadNews
     * shows the empty view.
     */
    public static HeadNewsFragment newInstance(Bundle args) {

        HeadNewsFragment fragment = new HeadNewsFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            news = (HeadNews) getArguments().getSerializable("news");
            link = getArguments().getString("link");
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_head_news, container, false);
        bindViews(view);
        loadNews();
        return view;
    }

    private void loadNews() {

        //服务器接口回来的数据
        if (news != null) {
            // Type "1" and type "3" items must have their content fetched first; any other type is
            // shown from the data it already carries.
            switch (news.getType()) {
                case "1":
                    //图文
                    requestDetail(news.getId());
                    break;
                case "3":
                    requestGuide(news.getId());
                    break;
                default:
                    // View updates go through the handler, so the direct path and the network
                    // responses fill the views the same way.
                    handler.obtainMessage(MSG_NEWS_READY).sendToTarget();
                    break;
            }
        } else if (!TextUtils.isEmpty(link)) {
            handler.obtainMessage(MSG_LINK_READY).sendToTarget();
        } else {
            setEmptyState(true);
        }
    }

    private void bindViews(View view) {

        titleView = (TextView) view.findViewById(R.id.title_tv);
        dateView = (TextView) view.findViewById(R.id.date_tv);
        webView = (WebView)view.findViewById(R.id.id_web_view);
        progressBar = (ProgressBar)view.findViewById(R.id.loading_progress);

        WebSettings settings = webView.getSettings();

        // Form data and passwords typed into pages are not stored by the WebView.
        settings.setSaveFormData(false);
        settings.setSavePassword(false);

        // Removes three interface names that older WebView builds exposed to page scripts, which
        // matters because JavaScript is enabled just below.
        webView.removeJavascriptInterface("searchBoxJavaBridge_");
        webView.removeJavascriptInterface("accessibilityTraversal");

        webView.removeJavascriptInterface("accessibility");

        settings.setJavaScriptEnabled(true);
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.TEXT_AUTOSIZING);
        settings.setDefaultTextEncodingName("UTF-8");

        webView.setVerticalScrollBarEnabled(false);
        webView.setHorizontalScrollBarEnabled(false);

        scrollView = view.findViewById(R.id.id_scroll);
        emptyView = view.findViewById(R.id.no_content_tv);
    }

    //================  handler  ===============//

    private final int MSG_NEWS_READY = 16;
    /**
     * Posted when only a link was passed; the page is then loaded with the title and date hidden.
     */
    private final int MSG_LINK_READY = 17;

    @Override
    protected void onHandlerMessage(Message msg) {

        switch (msg.what) {
            case MSG_NEWS_READY:
                //得到详情数据
                if (TextUtils.isEmpty(news.getTitle())) {
                    titleView.setVisibility(View.GONE);
                } else {
                    titleView.setText(news.getTitle());
                }
                if (TextUtils.isEmpty(news.getCreateTime())) {
                    dateView.setVisibility(View.GONE);
                } else {
                    dateView.setText(news.getCreateTime());
                }
                if (news != null) {
                    // Type "2" items carry a link instead of content, so the page is loaded from
                    // that link.
                    if ("2".equals(news.getType())) {
                        loadWebPage(news.getLink());
                    } else {
                        //显示普通图文
                        setEmptyState(false);
                        // Fetched content arrives here already wrapped in a full HTML document by
                        // handleResponseText.
                        webView.loadDataWithBaseURL(null, news.getContent(), "text/html", "utf-8", null);
                    }
                } else {
                    setEmptyState(true);
                }
                break;
            case MSG_LINK_READY:
                titleView.setVisibility(View.GONE);
                dateView.setVisibility(View.GONE);
                loadWebPage(link);
                break;
            default:
                super.onHandlerMessage(msg);
                break;
        }
    }

    private void loadWebPage(String url) {

        setEmptyState(false);
        // The bar starts at 10 so that it shows some progress before the first onProgressChanged
        // call.
        progressBar.setVisibility(View.VISIBLE);
        progressBar.setProgress(10);

        webView.setWebViewClient(new WebViewClient() {

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                // Failures of images, scripts and other sub-resources are ignored; only a failed
                // main page hides the bar and reports the error.
                if (!request.isForMainFrame()) {
                    return;
                }
                progressBar.setVisibility(View.INVISIBLE);

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    // On Android 6.0 and later the error code is shown inside the WebView; older
                    // versions get a toast instead.
                    view.loadDataWithBaseURL(null, "^_^发生了错误，错误码：" + error.getErrorCode(), "text/html", "UTF-8", null);
                } else {
                    showToast(R.string.unknown_error);
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
            }

            @Override
            public void onReceivedSslError(WebView webView, SslErrorHandler sslErrorHandler, SslError sslError) {

                // Any certificate error cancels the load instead of proceeding.
                sslErrorHandler.cancel();
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {

                progressBar.setProgress(newProgress);
                if (newProgress >= 100) {
                    progressBar.setVisibility(View.INVISIBLE);
                }
            }
        });
        webView.loadUrl(url);
    }

    private void requestGuide(String id) {

        // Request 4902 is matched in handleResponseText and onRequestFailed; the item id is sent
        // as "module".
        HashMap<String, String> params = new HashMap<>(6);
        params.put("uid", App.getAccount(context).getUid());
        params.put("sessionid", App.getAccount(context).getSessionid());
        params.put("market", App.channel);

        params.put("module", id);

        sendRequest(App.baseUrl + "/index/getExamGuide", "获取资讯详情", params, 4902);
    }

    private void requestDetail(String id) {

        HashMap<String, String> params = new HashMap<>(6);
        params.put("uid", App.getAccount(context).getUid());
        params.put("sessionid", App.getAccount(context).getSessionid());
        params.put("market", App.channel);

        params.put("id", id);
        // categoryId is sent only once the home course selection has been loaded.
        if (App.getInstance().homeCourses != null) {
            params.put("categoryId", String.valueOf(App.getInstance().homeCourses.getCategoryId()));
        }

        sendRequest(App.baseUrl + "/index/getTouTiaoDetail", "【首页】获取头条详情", params, 4899);
    }

    @Override
    protected void handleResponseText(String result, int request) throws Exception {

        JSONObject obj = new JSONObject(result);
        switch (request) {
            case 4899:
                //图文; 解析数据
                news = new Gson().fromJson(obj.optString("detail"), HeadNews.class);
                if (news != null) {
                    news.setType("1");
                    String style = "<html><head>" +
                            "<style>img{max-width:100%;height:auto; !important;}" +
                            "</style></head><body style='margin:0;padding:0;'>"+news.getContent()+"</body></html>";
                    news.setContent(HtmlUtils.toHtml(style));
                    handler.obtainMessage(MSG_NEWS_READY).sendToTarget();
                } else {
                    setEmptyState(true);
                }
                break;
            case 4902:
                // The passed item is kept, along with its title and date, and only its content is
                // replaced; a bare type "3" item is created if none exists.
                if (news == null) {
                    news = new HeadNews();
                    news.setType("3");
                }
                String style = "<html><head>" +
                        "<style>img{max-width:100%;height:auto; !important;}" +
                        "</style></head><body style='margin:0;padding:0;'>"+obj.optString("content")+"</body></html>";
                news.setContent(HtmlUtils.toHtml(style));

                handler.obtainMessage(MSG_NEWS_READY).sendToTarget();
                break;
            default:
                super.handleResponseText(result, request);
                break;
        }
    }

    @Override
    protected void onRequestError(int errorCode) {
        super.onRequestError(errorCode);

        setEmptyState(true);
    }

    @Override
    protected void onRequestFailed(int request, int resultCode, String message) {
        switch (request) {
            case 4902:
                // For the guide request, result code 40002 skips the base failure handling; every
                // failure still ends in the empty view.
                if (resultCode != 40002) {
                    super.onRequestFailed(request, resultCode, message);
                }
                break;
            default:
                super.onRequestFailed(request, resultCode, message);
                break;
        }
        setEmptyState(true);
    }

    /**
     * Switches between the scroll content and the empty view; exactly one of them is visible after
     * each call.
     */
    private void setEmptyState(boolean isEmpty) {
        if (isEmpty) {
            scrollView.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
        } else {
            emptyView.setVisibility(View.GONE);
            scrollView.setVisibility(View.VISIBLE);
        }
    }
}
