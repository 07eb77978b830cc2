/*
 * Shows a PDF handout or courseware file in a PDFView. The file is downloaded on first use into an
 * app-specific folder, and the cached copy is reused afterwards. The URL, title and paper id come
 * from the arguments in onCreateView or from loadHandout; showContent or loadHandout then passes
 * them to loadPdf, which builds the cache name from the paper id plus the title. loadPdf and
 * onDestroy store the current page in preferences named after the paper id, and showPdf opens at
 * the page read back from there. If rendering fails, the cached file is deleted and downloaded
 * once more.
 */
package com.wellera.fragments;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.wellera.R;
import com.wellera.activities.PlayIntensiveLectureVideoActivityNew;
import com.wellera.bean.MotionVideoData;
import com.wellera.utils.FileUtils;
import com.wellera.utils.PrefsHelper;
import com.github.barteksc.pdfviewer.PDFView;

import java.io.File;

import com.github.barteksc.pdfviewer.listener.OnErrorListener;
import filedownload.DownloadListener2;
import filedownload.FileDownloader;
import com.github.barteksc.pdfviewer.scroll.ScrollHandle;

@SuppressLint("ValidFragment")
public class HandoutFragment extends BaseFragment {
    private PDFView pdfView;
    private TextView emptyView;

    private String kejianUrl;
    private String paperId;
    private String title;
    /**
     * A value of 10 selects the courseware icon and text for the empty state; any other value uses
     * the handout ones.
     */
    private int tag;
    private MotionVideoData videoData;

    /**
     * Preferences for the document opened last; loadPdf saves that document's page here before
     * replacing them with the preferences for the new paper id.
     */
    private PrefsHelper prefs;
    /**
     * Page to open on, read from prefs by loadPdf; 0 when nothing was saved.
     */
    private int savedPage;
    /**
     * URL that was already retried after a render error, so a file that keeps failing is
     * downloaded at most once more.
     */
    private String retriedUrl;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.voide_handout_activity_layout, container, false);
        pdfView =  rootView.findViewById(R.id.id_pdf);
        emptyView = rootView.findViewById(R.id.no_content_tv);
        // Precedence, from lowest to highest: the "kejianurl" argument, then
        // PlayIntensiveLectureVideoActivityNew.lectureCoursewareUrl when that is empty and lecturePageOpen is set, then
        // motionVideoData's URL and title. A non-empty "kpid" replaces "paperid".
        if (getArguments() != null) {
            paperId = getArguments().getString("paperid");
            title = getArguments().getString("title");
            kejianUrl = getArguments().getString("kejianurl");
            if (TextUtils.isEmpty(kejianUrl) && PlayIntensiveLectureVideoActivityNew.lecturePageOpen) {
                kejianUrl = PlayIntensiveLectureVideoActivityNew.lectureCoursewareUrl;
            }
            videoData = (MotionVideoData) getArguments().getSerializable("motionVideoData");
            if (videoData != null) {
                title = videoData.getTitle();
                kejianUrl = videoData.getKejianurl();
            }
            if (!TextUtils.isEmpty(getArguments().getString("kpid"))) {
                paperId = getArguments().getString("kpid");
            }
            tag = getArguments().getInt("tag");
        }
        showContent();
        return rootView;
    }


    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        // Reloads only when the page turns invisible, a URL is known and
        // PlayIntensiveLectureVideoActivityNew.lecturePageOpen is set.
        if (!isVisibleToUser && !TextUtils.isEmpty(kejianUrl) && PlayIntensiveLectureVideoActivityNew.lecturePageOpen) {
            showContent();
        }
    }

    /**
     * Sets the fields first, so a later showContent, onError retry or page save refers to the new
     * document. The cache name kpid+titles+".pdf" matches the name that showContent and onError
     * build from these fields.
     */
    public void loadHandout(String kejianurl, String titles, String kpid) {
        kejianUrl = kejianurl;
        paperId = kpid;
        title = titles;

        try {
            // The context field may still be null at this point, so it is taken from the fragment.
            if (context==null){
                context = getContext();
            }
            final Drawable iconDrawable = context.getResources().getDrawable(R.mipmap.null_agreement);
            emptyView.setCompoundDrawablesWithIntrinsicBounds(null,iconDrawable,null,null);
            // An empty URL shows the no-handout text and leaves the PDF view as it was.
            if (TextUtils.isEmpty(kejianurl)) {
                emptyView.setText("暂无讲义~");
                emptyView.setVisibility(View.VISIBLE);
            }else {
                try {
                    loadPdf(kejianurl, kpid+titles+".pdf");
                }catch (Exception e) {
                    e.printStackTrace();
                }

                pdfView.setSwipeVertical(true);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void showContent() {
        final Drawable iconDrawable = tag == 10 ? ContextCompat.getDrawable(context, R.mipmap.no_pdf):ContextCompat.getDrawable(context, R.mipmap.null_agreement);
        emptyView.setCompoundDrawablesWithIntrinsicBounds(null,iconDrawable,null,null);

        if (!TextUtils.isEmpty(kejianUrl)) {
            try {
                loadPdf(kejianUrl, paperId+title+".pdf");
            }catch (Exception e) {
                e.printStackTrace();
            }
            pdfView.setSwipeVertical(true);

        } else {
            if (tag == 10 ) {
                emptyView.setText("暂无课件~");
            }
            else {
                emptyView.setText("暂无讲义~");
            }
            emptyView.setVisibility(View.VISIBLE);
        }


    }

    /**
     * 下载并显示PDF
     */
    private void loadPdf(final String url, final String fileName) {
        // Runs before prefs is replaced, while it still points at the previous paper id's
        // preferences, so the page being left is saved under that document and not the new one.
        if (prefs != null) {
            if (pdfView != null) {
                int page = pdfView.getCurrentPage();
                PrefsHelper.PrefsEditor editor = prefs.edit();
                editor.putInt("pdfloadpage", page);
                editor.commit();
            }
            prefs = null;
        }
        prefs = new PrefsHelper(context, paperId, Context.MODE_PRIVATE);
        savedPage = prefs.getInt("pdfloadpage", 0);
        // Slashes are stripped so a title cannot create subfolders; paper "12" with title "A/B"
        // gives "12AB.pdf". String concatenation turns a null id or title into the text "null".
        final String path = fileName.replace("/", "");
        final String filePath = context.getExternalFilesDir("") + "/bangkaowang/pdf/";
        File file = new File(filePath, path);
        if (file.exists()) {
            showPdf(file);
        } else {
            // The folder must exist before the downloader writes the file into it.
            new File(filePath).mkdirs();
            FileDownloader fileDownloader = new FileDownloader(url, file, new DownloadListener2() {

                @Override
                public void onDownloadComplete(File file) {
                    showPdf(file);
                }

                @Override
                public void onDownloadError(String error) {
                    // A failed download only shows the error text; the empty view stays as it was.
                    Toast.makeText(context, error, Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onDownloadProgress(int progress) {
                }
            });
            fileDownloader.start();
        }
    }

    private void showPdf(File file) {
        emptyView.setVisibility(View.GONE);
        pdfView.setVisibility(View.VISIBLE);
        // Opens at savedPage with vertical scrolling and double-tap zoom, without a scroll handle
        // or annotation rendering.
        pdfView.fromFile(file).enableSwipe(true).swipeHorizontal(false).onError(new OnErrorListener() {
            @Override
            public void onError(Throwable throwable) {
                // Rebuilds the same name loadPdf used, so the cached file it deletes is the one
                // that failed. A new download runs only if the delete succeeded, and only once per URL.
                String path = paperId+title+".pdf";
                path = path.replace("/", "");
                final String filePath = context.getExternalFilesDir("") + "/bangkaowang/pdf/";
                if (FileUtils.deleteFile(new File(filePath, path).getPath())
                        && !TextUtils.equals(kejianUrl, retriedUrl)) {
                    retriedUrl = kejianUrl;
                    loadPdf(kejianUrl, paperId+title+".pdf");
                }
            }
        }).enableDoubletap(true).defaultPage(savedPage).enableAnnotationRendering(false).password((String) null).scrollHandle((ScrollHandle) null)
                .enableAntialiasing(true).spacing(0).load();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stores the page reached, so the next loadPdf for this paper id reopens there.
        if (prefs != null && pdfView != null) {
            int page = pdfView.getCurrentPage();
            PrefsHelper.PrefsEditor editor = prefs.edit();
            editor.putInt("pdfloadpage", page);
            editor.commit();
        }
    }
}
