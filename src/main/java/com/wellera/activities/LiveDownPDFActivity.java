/*
 * Lists the live-course documents for one channel and course, downloads each one as a PDF, and
 * opens finished ones in PDFLookActivity. onCreate reads the intent extras and requests the
 * document list. parseDocumentList fills dialogDataList, installs a new DownloadListAdapter and
 * posts message 1001, so that 500 ms later refreshHandler reattaches running downloads to their
 * rows. A download started from a row goes through CourseCacheHelper, whose callback requests the
 * list again and so rebuilds the adapter. Each row follows its progress through
 * DownloadItemViewHolder, a DownloadCallback that updates the adapter's running list and redraws
 * the row.
 */
package com.wellera.activities;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.wellera.App;
import com.wellera.R;
import com.wellera.bean.DownDialogData;
import com.wellera.offline.DownloadPDFInfo;
import com.wellera.offline.activity.PDFLookActivity;
import com.wellera.offline.PdfDownloadManager;
import com.wellera.offline.DownloadCallback;
import com.wellera.offline.DownloadState;
import com.wellera.offline.util.CourseCacheHelper;
import com.wellera.utils.SafeClickListener;
import com.wellera.utils.HttpUtils;
import com.wellera.view.ToastUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.ex.DbException;
import org.xutils.view.annotation.ViewInject;

public class LiveDownPDFActivity extends BaseActivity {
    private ListView    listView;
    /**
     * Passed to the adapter as its sourceTag, from which the download's category label is taken.
     */
    private String      modelState;
    /**
     * The adapter receives this same list object, so the positions in the item click handler line
     * up with the rows shown.
     */
    private List<DownDialogData> dialogDataList;
    private DownloadListAdapter adapter;
    private PdfDownloadManager  downloadManager;
    /**
     * Snapshot of finished downloads, read again on every item click.
     */
    private List<DownloadPDFInfo> pdfInfoList;
    /**
     * Kept with courseId so that every reload of the list, including the one after a download
     * attempt, repeats the original request.
     */
    private String              channelNumber;
    private String              courseId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_live_down_pdf);
        // The top bar and the close button both just finish the activity.
        findViewById(R.id.id_tv_top).setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                finish();
            }
        });
        findViewById(R.id.id_close).setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                finish();
            }
        });
         listView = findViewById(R.id.id_my_list);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The outer downloadManager is set only here; the adapter keeps its own separate
                // reference.
                if (downloadManager == null) {
                    downloadManager = PdfDownloadManager.getInstance();
                }
                // The finished list is read fresh on each click, so a download completed since the
                // last bind can be opened. The viewer starts for each finished entry whose urlid
                // equals the row's document id; a row with no finished entry does nothing.
                pdfInfoList = downloadManager.getFinishedPdfs();
                if (pdfInfoList.size() > 0) {
                    for (int i = 0; i < pdfInfoList.size(); i++) {
                        if (pdfInfoList.get(i).getUrlid().equals(dialogDataList.get(position).getId())) {
                            Intent it = new Intent(context, PDFLookActivity.class);
                            DownloadPDFInfo entity = pdfInfoList.get(i);
                            it.putExtra("pdfPath", entity.getFileSavePath());
                            it.putExtra("pdfUrl", entity.getUrl());
                            it.putExtra("pdfName", entity.getLabel());
                            startActivity(it);
                        }
                    }
                }
            }
        });
        loadFromIntent();
    }

    private void loadFromIntent() {
        // Without an intent no request is made and the list stays empty.
        if (getIntent() != null){
            modelState = getIntent().getStringExtra("modelStateValue");
            channelNumber=getIntent().getStringExtra("channelNumber");
            courseId=getIntent().getStringExtra("courseId");
            loadLiveDocuments(channelNumber,courseId);
        }
    }
    /**
     * Binds document rows to download state. viewsByUrlId maps a running download's urlid to the
     * row view now showing it, so refreshDownloads can give that row's holder to the manager as
     * the progress callback.
     */
    class DownloadListAdapter extends BaseAdapter {
        private HashMap<String, View> viewsByUrlId=new HashMap<>();
        private List<DownDialogData> dialogData;
        private LayoutInflater inflater;
        private Context context;
        private boolean wifiOnly;
        private String sourceTag;
        private PdfDownloadManager downloadManager;
        private List<DownloadPDFInfo> finishedInfos;
        private List<DownloadPDFInfo> runningInfos;

        public DownloadListAdapter(Context context, String sourceTag) {
            this.inflater = LayoutInflater.from(context);
            this.context = context;
            this.sourceTag = sourceTag;
            // The adapter's own downloadManager field is always null at this point, so
            // construction always takes the singleton and snapshots its finished and running
            // lists.
            if (downloadManager == null) {
                downloadManager = PdfDownloadManager.getInstance();
                finishedInfos = downloadManager.getFinishedPdfs();
                runningInfos = downloadManager.getDownloadingPdfs();
            }
        }

        public void setData(List<DownDialogData> dialogData) {
            this.dialogData = dialogData;
            notifyDataSetChanged();
        }

        public void refreshDownloads() {
            // Both snapshots are replaced before the loop, so getView and findInfoByUrlId
            // afterwards see the manager's current lists.
            finishedInfos = downloadManager.getFinishedPdfs();
            runningInfos = downloadManager.getDownloadingPdfs();
            for (int i = 0; i < runningInfos.size(); ++i) {
                try {
                    View view = viewsByUrlId.get(runningInfos.get(i).getUrlid());
                    // Only downloads shown in a row and not STOPPED are restarted, each with that
                    // row's holder as callback so progress reaches the row. A DbException for one
                    // entry is ignored and the loop goes on.
                    if (view != null && runningInfos.get(i).getState() != DownloadState.STOPPED) {
                        downloadManager.startDownload(runningInfos.get(i).getUrl(), runningInfos.get(i).getLabel(), runningInfos.get(i).getUrlid(), runningInfos.get(i).getFileSavePath(), runningInfos.get(i).getCategorylabel(),
                                runningInfos.get(i).isAutoResume(), runningInfos.get(i).isAutoRename(), runningInfos.get(i).getModelState(), (DownloadItemViewHolder) view.getTag());
                    }
                } catch (DbException e) {
                }
            }
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            // Before setData the list is null and counts as zero rows.
            return dialogData == null ? 0 : dialogData.size();
        }

        @Override
        public Object getItem(int i) {
            return dialogData.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            DownloadItemViewHolder holder = null;
            DownloadPDFInfo downloadInfo = null;
            boolean isDownload=false;
            boolean isSuccess=false;
            // The cache check picks the row mode: a cached document looks up its running entry and
            // a finished flag, and an uncached one gets the download icon. For example, a cached
            // document whose id is only in the finished list binds with downloadInfo null and
            // isSuccess true.
            boolean cached=CourseCacheHelper.isCoursewareCached(context,dialogData.get(position).getId());
            if (cached){
                for (int i = 0; i < runningInfos.size(); i++) {
                    if (runningInfos.get(i).getUrlid().equals(dialogData.get(position).getId())) {
                        downloadInfo = runningInfos.get(i);
                        break;
                    }
                }
                for (int i = 0; i < finishedInfos.size(); i++) {
                    if (finishedInfos.get(i).getUrlid().equals(dialogData.get(position).getId())) {
                        isSuccess=true;
                        break;
                    }
                }
            }else {
                isDownload=true;
                isSuccess=false;
            }
           // downloadInfo is bound to a new holder every time the row is bound, including when a
           // recycled row is reused.
           if (convertView == null) {
                convertView = inflater.inflate(R.layout.dialog_down_list,  null);
            }else {
                // A reused view may still be mapped to the urlid it showed before. Removing that
                // one mapping keeps refreshDownloads from sending another download's progress into
                // this row.
                viewsByUrlId.values().remove(convertView);
            }
            // A row without a running entry gets a holder with null info, so its refreshView
            // leaves the row as it is set below.
            holder = new DownloadItemViewHolder(convertView, downloadInfo);
            convertView.setTag(holder);
            if (downloadInfo!=null){
                // Only rows with a running download are registered, so refreshDownloads reaches
                // only those.
                viewsByUrlId.put(downloadInfo.getUrlid(),convertView);
            }
            if (holder != null) {
                if (holder.titleView != null) {
                   String  title=dialogData.get(position).getTitle()+".pdf";
                    holder.titleView.setText(title);
                }
                if (holder.progressView != null) {
                    // Clears any listener left by an earlier binding of a recycled view before the
                    // icon is chosen.
                    holder.progressView.setOnClickListener(null);
                    holder.progressView.setClickable(false);
                    // 如果课件id为空，就不显示下载图标
                    if (!dialogData.get(position).getId().isEmpty()) {
                        // 如果没有下载，并且不是已经下载成功页面，则显示下载图标
                        if (isDownload){
                            holder.progressView.setCompoundDrawablesWithIntrinsicBounds(0, R.mipmap.dialog_down, 0, 0);
                            // position is captured, so the click downloads the document bound to
                            // this row at bind time.
                            holder.progressView.setOnClickListener(new SafeClickListener() {
                                @Override
                                public void onSafeClick(View v) {
                                    startDownload(dialogData.get(position).getFileUrl(), dialogData.get(position).getTitle(), dialogData.get(position).getId(), position);
                                }
                            });
                        }
                        if (isSuccess){
                            // A cached and finished document shows the success icon and has no
                            // click listener, since it was cleared above.
                            holder.progressView.setCompoundDrawablesWithIntrinsicBounds(0,R.mipmap.dialog_down_success, 0, 0);
                        }

                    }else {
                        // A document parsed without an id has an empty id, so it gets no icon and
                        // no click and cannot be downloaded here.
                        holder.progressView.setText("");
                    }
                }
                // Redraws from downloadInfo; for a running download this replaces the icon with
                // its percent text.
                holder.refreshView();
            }
            return convertView;
        }
        private void updateWifiState() {
            // wifiOnly ends true only when the active network is Wi-Fi. With no active network it
            // is false, and if the service is null it keeps its last value.
            ConnectivityManager manager = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            if (manager != null) {
                if (manager.getActiveNetworkInfo() != null
                        && manager.getActiveNetworkInfo().getType() == ConnectivityManager.TYPE_WIFI) {
                    wifiOnly = true;
                } else {
                    wifiOnly = false;
                }
            }
        }

        private void startDownload(String url, String lable, String urlId, int index) {
            updateWifiState();
            String categoryLabel = "";
            // categoryLabel is the second ';'-separated piece of sourceTag, e.g. "x;y" gives "y";
            // a null, empty or ';'-free tag gives an empty label.
            if (sourceTag == null || sourceTag.isEmpty() || !sourceTag.contains(";")) {
                categoryLabel = "";
            } else {
                categoryLabel = sourceTag.split(";")[1];
            }
            // The cast requires the adapter's context to be a BaseActivity; parseDocumentList
            // passes this activity.
            CourseCacheHelper.cacheCoursewareWithCallback((BaseActivity) context,wifiOnly,url,lable,urlId,categoryLabel,false,sourceTag, new CourseCacheHelper.Callback2() {
                @Override
                public boolean onResult(boolean success) {
                    // The result is ignored: on success or failure the list is requested again,
                    // which rebuilds the adapter and rebinds every row.
                    loadLiveDocuments(channelNumber,courseId);
                    return false;
                }
            });

        }

        /**
         * 通过UrlId寻找
         */
        private DownloadPDFInfo findInfoByUrlId(String urlId) {
            // Searches only the running snapshot from construction or the last refreshDownloads. A
            // urlid missing from it yields null, and the callers then skip the state change.
            for (DownloadPDFInfo info : runningInfos) {
                if (info.getUrlid().equals(urlId)) {
                    return info;
                }
            }
            return null;
        }

        /**
         * Per-row download callback whose title and progress fields are filled by xUtils view
         * injection from the row layout. Each download event updates the matching running entry's
         * state before redrawing the row.
         */
        public class DownloadItemViewHolder extends DownloadCallback {

            @ViewInject(R.id.id_tv_title)
            private TextView titleView;
            @ViewInject(R.id.id_tv_pro)
            private TextView progressView;

            public DownloadItemViewHolder(View view, DownloadPDFInfo info) {
                super(view, info);
                // Also runs at construction, so a row bound to a running download shows its
                // progress at once.
                refreshView();
            }

            @Override
            public void update(DownloadPDFInfo downloadInfo) {
                super.update(downloadInfo);
                refreshView();
            }

            @Override
            public void onWaiting() {
                // The state is set on the entry in the adapter's running list, so later binds of
                // any row see it.
                if (downloadInfo != null) {
                    DownloadPDFInfo info = findInfoByUrlId(downloadInfo.getUrlid());
                    if (info != null) {
                        info.setState(DownloadState.WAITING);
                    }
                    refreshView();
                }
            }

            @Override
            public void onStarted() {
                if (downloadInfo != null) {
                    DownloadPDFInfo info = findInfoByUrlId(downloadInfo.getUrlid());
                    if (info != null) {
                        info.setState(DownloadState.STARTED);
                    }
                    refreshView();
                }
            }

            @Override
            public void onLoading(long total, long current) {
                // refreshView reads the progress from downloadInfo; total and current are not
                // used.
                refreshView();
            }

            @Override
            public void onSuccess(File result) {
                // Shows a fixed long toast and redraws the row, which shows the success icon once
                // the progress reads 100.
                ToastUtils.makeText(LiveDownPDFActivity.this, "\u4e0b\u8f7d\u5b8c\u6210\u53ef\u5728\u5f53\u524d\u9875\u9762\u6253\u5f00\uff0c\n\u6216\u8005\u70b9\u51fb\u6211\u7684-\u6211\u7684\u4e0b\u8f7d-\u8bfe\u4ef6\u8d44\u6599", Toast.LENGTH_LONG).show();
                refreshView();
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // Sets ERROR on the running entry so the state is kept across rebinds; the row
                // shows whatever progress was last reported.
                if (downloadInfo != null) {
                    DownloadPDFInfo info = findInfoByUrlId(downloadInfo.getUrlid());
                    if (info != null) {
                        info.setState(DownloadState.ERROR);
                    }
                    refreshView();
                }
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
                if (downloadInfo != null) {
                    DownloadPDFInfo info = findInfoByUrlId(downloadInfo.getUrlid());
                    if (info != null) {
                        info.setState(DownloadState.STOPPED);
                    }
                    refreshView();
                }
            }

            public void refreshView() {

                // With no downloadInfo the row is left as getView set it.
                if (downloadInfo != null) {
                    String title=downloadInfo.getLabel()+".pdf";
                    titleView.setText(title);
                    // At 100 the text is cleared, the success icon is shown and the click is
                    // removed. Below that, a value such as 42 shows "42%" with no icon.
                    if (downloadInfo.getProgress() == 100) {
                        progressView.setText("");
                        progressView.setCompoundDrawablesWithIntrinsicBounds(0, R.mipmap.dialog_down_success, 0, 0);
                        progressView.setOnClickListener(null);
                    } else {
                        String progress=downloadInfo.getProgress() + "%";
                        progressView.setText(progress);
                        progressView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                    }
                    // Asks the list to rebind its rows, and each rebind builds a new holder for
                    // the visible rows.
                    notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * Handles only message 1001: once an adapter exists, it re-reads the download lists and
     * restarts running downloads in visible rows. Returning false lets the Handler's own
     * handleMessage run as well.
     */
    private Handler refreshHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what == 1001) {
                if (adapter != null) {
                    adapter.refreshDownloads();
                }
            }
            return false;
        }
    });


    /**
     * Sends the session, uid, market, channel and course to the live document list endpoint. A
     * response goes to parseDocumentList; a Volley error shows the network error toast and leaves
     * the current list in place.
     */
    private void loadLiveDocuments(String channelNumber,String courseId){
        HashMap<String, String> param = new HashMap<>();
        param.put("sessionid", App.getAccount(context).getSessionid());
        param.put("uid", App.getAccount(context).getUid());
        param.put("market", App.channel);
        param.put("channelNumber", channelNumber);
        param.put("courseId",courseId);
        HttpUtils.sendRequest(context, logTag, App.baseUrl + "/live/getlivedocumentList", "\u83b7\u53d6\u76f4\u64ad\u8bfe\u4ef6\u5217\u8868", param, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
             parseDocumentList(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                ToastUtils.makeText(context, R.string.network_error, Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * A response without errcode is ignored. errcode 0 rebuilds the list in place; any other code
     * shows errmsg. A JSONException is printed and shows the network error toast.
     */
    private void parseDocumentList(String response) {
        try {
            JSONObject json = new JSONObject(response);
            if (json.has("errcode")) {
                if (json.getInt("errcode") == 0) {
                    // The existing list is cleared rather than replaced, so the click handler
                    // keeps using the same object the adapter shows.
                    if (dialogDataList==null){
                        dialogDataList=new ArrayList<>();
                    }else {
                        dialogDataList.clear();
                    }
                    if (json.has("list")) {
                        JSONArray array = json.optJSONArray("list");
                        if (array != null && array.length() > 0) {
                            for (int i = 0; i < array.length(); i++) {
                                JSONObject obj = array.optJSONObject(i);
                                // Entries lacking fileUrl or title are skipped; an entry without
                                // id is kept with an empty id.
                                if (obj.has("fileUrl")&&obj.has("title")){
                                    if (obj.has("id")){
                                        dialogDataList.add(new DownDialogData(obj.optString("title"), obj.optString("fileUrl"), obj.optString("id")));
                                    }else {
                                        dialogDataList.add(new DownDialogData(obj.optString("title"), obj.optString("fileUrl"), ""));
                                    }
                                }
                            }
                        }
                    }
                    if (dialogDataList.size()>0){
                        // A new adapter is made on each successful load, so its finished and
                        // running snapshots are current; the delayed 1001 message then reattaches
                        // downloads to the new rows.
                        adapter = new DownloadListAdapter(this, modelState);
                        listView.setAdapter(adapter);
                        adapter.setData(dialogDataList);
                        refreshHandler.sendEmptyMessageDelayed(1001, 500l);
                    }else {
                        ToastUtils.makeText(context, "\u6682\u65e0\u4e0b\u8f7d\u6570\u636e\uff01", Toast.LENGTH_LONG).show();
                        // With no usable documents a toast is shown and the screen closes.
                        finish();
                    }

                } else {
                    String errMsg = json.optString("errmsg");
                    ToastUtils.makeText(context, errMsg, Toast.LENGTH_LONG).show();
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            ToastUtils.makeText(context, R.string.network_error, Toast.LENGTH_LONG).show();
        }
    }
}
