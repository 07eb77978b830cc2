// Stand-in for AndroidPdfViewer (its renderer is native-only here): keeps the document, page count and current page, and calls the app's listeners.
package com.github.barteksc.pdfviewer;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.github.barteksc.pdfviewer.listener.OnDrawListener;
import com.github.barteksc.pdfviewer.listener.OnErrorListener;
import com.github.barteksc.pdfviewer.listener.OnLoadCompleteListener;
import com.github.barteksc.pdfviewer.scroll.ScrollHandle;

/**
 * load() reads the file: a missing file or one that is not a PDF goes to the error listener;
 * otherwise the pages are counted, the default page becomes current and the load listener gets
 * the page count. Each draw paints a white page and hands it to the draw listener.
 */
public class PDFView extends RelativeLayout {
    private static final Pattern PAGE = Pattern.compile("/Type\\s*/Page(?![a-zA-Z])");

    private File file;
    private int pageCount;
    private int currentPage;
    private boolean swipeVertical = true;
    private OnDrawListener onDraw;

    public PDFView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
    }

    public Configurator fromFile(File file) {
        return new Configurator(file);
    }

    public void setSwipeVertical(boolean swipeVertical) {
        this.swipeVertical = swipeVertical;
    }

    public int getCurrentPage() {
        return currentPage;
    }

    public int getPageCount() {
        return pageCount;
    }

    /**
     * Only a white background is painted, and onLayerDrawn gets the view's width and height,
     * whereas the library draws the rendered page and passes that page's size.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (file == null)
            return;
        canvas.drawColor(Color.WHITE);
        if (onDraw != null)
            onDraw.onLayerDrawn(canvas, getWidth(), getHeight(), currentPage);
    }

    /**
     * The library takes the page count from its native renderer; this stub reads the whole file,
     * counts page objects with a regex, and reports at least 1.
     */
    private static int countPages(File file) throws IOException {
        byte[] bytes = new byte[(int) file.length()];
        try (InputStream in = new FileInputStream(file)) {
            int read = 0;
            while (read < bytes.length) {
                int n = in.read(bytes, read, bytes.length - read);
                if (n < 0)
                    break;
                read += n;
            }
        }
        String text = new String(bytes, StandardCharsets.ISO_8859_1);
        if (!text.startsWith("%PDF"))
            throw new IOException("not a PDF file: " + file);
        int pages = 0;
        Matcher m = PAGE.matcher(text);
        while (m.find())
            pages++;
        return Math.max(pages, 1);
    }

    public class Configurator {
        private final File file;
        private boolean enableSwipe = true;
        private boolean swipeHorizontal;
        private boolean enableDoubletap = true;
        private int defaultPage;
        private OnErrorListener onError;
        private OnDrawListener onDraw;
        private OnLoadCompleteListener onLoad;
        private boolean annotationRendering;
        private String password;
        private ScrollHandle scrollHandle;
        private boolean antialiasing = true;
        private int spacing;

        private Configurator(File file) {
            this.file = file;
        }

        public Configurator enableSwipe(boolean enableSwipe) {
            this.enableSwipe = enableSwipe;
            return this;
        }

        public Configurator swipeHorizontal(boolean swipeHorizontal) {
            this.swipeHorizontal = swipeHorizontal;
            return this;
        }

        public Configurator enableDoubletap(boolean enableDoubletap) {
            this.enableDoubletap = enableDoubletap;
            return this;
        }

        public Configurator defaultPage(int defaultPage) {
            this.defaultPage = defaultPage;
            return this;
        }

        public Configurator onError(OnErrorListener onError) {
            this.onError = onError;
            return this;
        }

        public Configurator onDraw(OnDrawListener onDraw) {
            this.onDraw = onDraw;
            return this;
        }

        public Configurator onLoad(OnLoadCompleteListener onLoad) {
            this.onLoad = onLoad;
            return this;
        }

        public Configurator enableAnnotationRendering(boolean annotationRendering) {
            this.annotationRendering = annotationRendering;
            return this;
        }

        public Configurator password(String password) {
            this.password = password;
            return this;
        }

        public Configurator scrollHandle(ScrollHandle scrollHandle) {
            this.scrollHandle = scrollHandle;
            return this;
        }

        public Configurator enableAntialiasing(boolean antialiasing) {
            this.antialiasing = antialiasing;
            return this;
        }

        public Configurator spacing(int spacing) {
            this.spacing = spacing;
            return this;
        }

        /**
         * This runs synchronously on the calling thread, whereas the library decodes in the
         * background and calls the listeners later; the password, swipe, double-tap, annotation,
         * antialiasing, spacing and scroll-handle settings are kept but unused.
         */
        public void load() {
            int pages;
            try {
                if (file == null || !file.isFile())
                    throw new IOException("file not found: " + file);
                pages = countPages(file);
            } catch (IOException e) {
                PDFView.this.file = null;
                pageCount = 0;
                currentPage = 0;
                invalidate();
                if (onError != null)
                    onError.onError(e);
                return;
            }
            PDFView.this.file = file;
            PDFView.this.onDraw = onDraw;
            swipeVertical = !swipeHorizontal;
            pageCount = pages;
            currentPage = Math.max(0, Math.min(defaultPage, pages - 1));
            invalidate();
            if (onLoad != null)
                onLoad.loadComplete(pages);
        }
    }
}
