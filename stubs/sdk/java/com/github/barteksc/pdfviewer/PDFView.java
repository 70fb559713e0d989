package com.github.barteksc.pdfviewer;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import com.github.barteksc.pdfviewer.listener.OnLoadCompleteListener;
import com.github.barteksc.pdfviewer.listener.OnPageChangeListener;
import com.shockwave.pdfium.PdfDocument;

import java.io.File;
import java.io.IOException;
import java.util.List;

/**
 * Stand-in for android-pdf-viewer's com.github.barteksc.pdfviewer.PDFView (served by no registry).
 * The page renderer is not rebuilt: the view draws nothing, but opening a file reads its page
 * count, document info and outline (PdfDocument) off the main thread and hands them to the load
 * and page-change listeners on the main thread, then shows the default page.
 */
public class PDFView extends View {

    private static final String TAG = PDFView.class.getSimpleName();

    private PdfDocument document;

    public PDFView(Context context, AttributeSet set) {
        super(context, set);
    }

    public Configurator fromFile(File file) {
        return new Configurator(file);
    }

    /**
     * Read once a document has loaded.
     */
    public PdfDocument.Meta getDocumentMeta() {
        return document.getMeta();
    }

    public List<PdfDocument.Bookmark> getTableOfContents() {
        return document.getBookmarks();
    }

    public class Configurator {

        private final File file;
        private int defaultPage = 0;
        private OnPageChangeListener onPageChangeListener;
        private OnLoadCompleteListener onLoadCompleteListener;

        private Configurator(File file) {
            this.file = file;
        }

        public Configurator defaultPage(int defaultPage) {
            this.defaultPage = defaultPage;
            return this;
        }

        public Configurator onPageChange(OnPageChangeListener onPageChangeListener) {
            this.onPageChangeListener = onPageChangeListener;
            return this;
        }

        /**
         * Annotations belong to page rendering, which this view does not do.
         */
        public Configurator enableAnnotationRendering(boolean annotationRendering) {
            return this;
        }

        public Configurator onLoad(OnLoadCompleteListener onLoadCompleteListener) {
            this.onLoadCompleteListener = onLoadCompleteListener;
            return this;
        }

        /**
         * A file that cannot be read is logged and no listener is called.
         */
        public void load() {
            final Handler main = new Handler(Looper.getMainLooper());
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        final PdfDocument doc = new PdfDocument(file);
                        main.post(new Runnable() {
                            @Override
                            public void run() {
                                loaded(doc);
                            }
                        });
                    } catch (IOException e) {
                        Log.e(TAG, "load pdf error: " + file, e);
                    }
                }
            }).start();
        }

        private void loaded(PdfDocument doc) {
            document = doc;
            int pageCount = doc.getPageCount();
            onLoadCompleteListener.loadComplete(pageCount);
            // 默认页限定在 [0, pageCount - 1]
            int page = Math.max(0, Math.min(defaultPage, pageCount - 1));
            onPageChangeListener.onPageChanged(page, pageCount);
        }
    }
}
