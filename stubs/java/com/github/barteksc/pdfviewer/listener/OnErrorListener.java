// Stand-in for AndroidPdfViewer (its renderer is native-only here): keeps the document, page count and current page, and calls the app's listeners.
package com.github.barteksc.pdfviewer.listener;

public interface OnErrorListener {
    void onError(Throwable t);
}
