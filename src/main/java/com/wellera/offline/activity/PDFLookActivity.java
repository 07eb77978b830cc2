/*
 * Shows one PDF handout and reopens it at the page where it was last left. The file is taken from
 * an explicit path, or else from the app's pdf folder under the given name. If the file is missing
 * it is first downloaded from the URL into that spot and then shown. If rendering fails, the file
 * is deleted and loadPdf runs once more, so a damaged copy is fetched again. The page reached is
 * stored on destroy in preferences named by the PDF id.
 */
package com.wellera.offline.activity;

import android.graphics.Canvas;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.github.barteksc.pdfviewer.listener.OnDrawListener;
import com.github.barteksc.pdfviewer.listener.OnErrorListener;
import com.github.barteksc.pdfviewer.listener.OnLoadCompleteListener;

import com.wellera.R;
import com.wellera.activities.BaseActivity;
import com.wellera.utils.PrefsHelper;
import com.wellera.utils.PermissionUtils;
import com.wellera.utils.FileHelper;
import filedownload.FileDownloader;
import filedownload.DownloadListener2;
import com.github.barteksc.pdfviewer.PDFView;

import java.io.File;

/**
 * pdf查看
 */
public class PDFLookActivity extends BaseActivity {

	private PDFView pdfView;
	private View noDataView;
	private TextView noDataTv;
	private String pdfPath;
	private String pdfUrl;
	private String pdfName;
	private String pdfId;

	private PrefsHelper spUtils;
	private int savedPage;
	/**
	 * Set once a broken file has been deleted and loaded again, so that happens only once.
	 */
	private boolean reloaded;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pdf_look);

		if (getIntent() != null) {
			// Missing extras become "", so later emptiness checks handle absent and empty values
			// the same way.
			pdfPath = getIntent().getStringExtra("pdfPath") == null ? "" : getIntent().getStringExtra("pdfPath");
			pdfUrl = getIntent().getStringExtra("pdfUrl") == null ? "" : getIntent().getStringExtra("pdfUrl");
			pdfName = getIntent().getStringExtra("pdfName") == null ? "" : getIntent().getStringExtra("pdfName");
			pdfId = getIntent().getStringExtra("pdfID") == null ? "" : getIntent().getStringExtra("pdfID");
		}

		// The preferences are named by pdfId, so each document keeps its own page; with nothing
		// stored, 0 opens the first page.
		spUtils = new PrefsHelper(context, pdfId, Context.MODE_PRIVATE);
		savedPage = spUtils.getInt("pdfloadpage", 0);

		loadPdf();

	}

	@Override
	public void setStatusBar() {
		super.setStatusBar();
		if (!PermissionUtils.setStatusBarDarkTheme(this, true)) {
			PermissionUtils.setStatusBarColor(this, 1426063360);
		}
	}

	private void loadPdf() {
		pdfView = (PDFView) findViewById(R.id.id_pdfs);
		noDataView = findViewById(R.id.no_data);
		noDataTv = (TextView) findViewById(R.id.no_data_tv);

		String filePath = context.getExternalFilesDir("") + "/studyhall/pdf/";
		File file;
		// With no explicit path, the file is looked up as pdfName inside studyhall/pdf/ under the
		// app's external files directory.
		if (TextUtils.isEmpty(pdfPath)) {
			file = new File(filePath, pdfName);
		} else {
			file = new File(pdfPath);
		}

		if (file.exists()) {
			showPdf(file);
		} else {
			if (TextUtils.isEmpty(pdfUrl)) {
				noDataTv.setText("暂无信息~");
			} else {
				// The folder is created first so the download has a place to write the target
				// file.
				new File(filePath).mkdirs();
				FileDownloader downloader = new FileDownloader(pdfUrl, file, new DownloadListener2() {

					@Override
					public void onDownloadComplete(File file) {
						// The download goes to the same path loadPdf checks, so later opens read
						// the local copy.
						showPdf(file);
					}

					@Override
					public void onDownloadProgress(int progress) {

					}

					@Override
					public void onDownloadError(String message) {
						Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
					}
				});

				downloader.start();
			}
		}
	}

	private void showPdf(final File file) {
		pdfView.fromFile(file)
				.enableSwipe(true)
				.swipeHorizontal(false)
				.enableDoubletap(true)
				.defaultPage(savedPage)// 默认展示第几页
				.onError(new OnErrorListener() {
					@Override
					public void onError(Throwable t) {
						// If deleting succeeds, loadPdf no longer finds the file and downloads it
						// again when a URL is present; a second failure goes to the empty view.
						if (!reloaded && FileHelper.deleteFile(file.getPath())) {
							reloaded = true;
							loadPdf();
						} else {
							noDataTv.setText("暂无信息~");
							pdfView.setVisibility(View.GONE);
							noDataView.setVisibility(View.VISIBLE);
						}
					}
				})
				.onDraw(new OnDrawListener() {

					@Override
					public void onLayerDrawn(Canvas canvas, float pageWidth, float pageHeight, int displayedPage) {

					}
				})
				.onLoad(new OnLoadCompleteListener() {

					@Override
					public void loadComplete(int page) {

					}
				})
				.enableAnnotationRendering(false)
				.password(null).scrollHandle(null).enableAntialiasing(true).spacing(0)
				.load();

		// The views switch as soon as loading starts; a later render error switches them back in
		// onError.
		noDataView.setVisibility(View.GONE);
		pdfView.setVisibility(View.VISIBLE);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Both objects and a loaded document are needed to save. The page is committed synchronously so it is stored
		// before the activity goes away.
		if (spUtils != null && pdfView != null && pdfView.getPageCount() > 0) {
			int currentPage = pdfView.getCurrentPage();
			PrefsHelper.PrefsEditor edit = spUtils.edit();
			edit.putInt("pdfloadpage", currentPage);
			edit.commit();
		}
	}

}
