// Stand-in for AndroidPdfViewer (its renderer is native-only here): keeps the document, page count and current page, and calls the app's listeners.
package com.github.barteksc.pdfviewer.scroll;

/** The page-scroll handle the app may give the view; the app passes none. */
public interface ScrollHandle {
}
