package com.github.barteksc.pdfviewer;

import android.app.Application;
import android.os.Looper;

import com.github.barteksc.pdfviewer.listener.OnLoadCompleteListener;
import com.github.barteksc.pdfviewer.listener.OnPageChangeListener;
import com.shockwave.pdfium.PdfDocument;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.interactive.documentnavigation.outline.PDDocumentOutline;
import org.apache.pdfbox.pdmodel.interactive.documentnavigation.outline.PDOutlineItem;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PDFViewTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** 页数、文档信息和目录取自真实文件；默认页超出时落在最后一页 */
    @Test
    public void loadsPageCountInfoAndOutlineFromFile() throws Exception {
        File file = tmp.newFile("guide.pdf");
        try (PDDocument doc = new PDDocument()) {
            for (int i = 0; i < 3; i++) {
                doc.addPage(new PDPage());
            }
            doc.getDocumentInformation().setTitle("Guide");
            PDDocumentOutline outline = new PDDocumentOutline();
            PDOutlineItem intro = new PDOutlineItem();
            intro.setTitle("Intro");
            intro.setDestination(doc.getPage(0));
            PDOutlineItem scope = new PDOutlineItem();
            scope.setTitle("Scope");
            scope.setDestination(doc.getPage(1));
            intro.addLast(scope);
            outline.addLast(intro);
            doc.getDocumentCatalog().setDocumentOutline(outline);
            doc.save(file);
        }

        final List<String> calls = new ArrayList<>();
        final PDFView view = new PDFView(RuntimeEnvironment.getApplication(), null);
        view.fromFile(file).defaultPage(7)
                .onPageChange(new OnPageChangeListener() {
                    @Override
                    public void onPageChanged(int page, int pageCount) {
                        calls.add("page " + page + "/" + pageCount);
                    }
                })
                .enableAnnotationRendering(true)
                .onLoad(new OnLoadCompleteListener() {
                    @Override
                    public void loadComplete(int nbPages) {
                        calls.add("loaded " + nbPages + " " + view.getDocumentMeta().getTitle());
                    }
                })
                .load();
        for (int i = 0; i < 200 && calls.size() < 2; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }

        assertEquals("[loaded 3 Guide, page 2/3]", calls.toString());
        List<PdfDocument.Bookmark> toc = view.getTableOfContents();
        assertEquals(1, toc.size());
        assertEquals("Intro", toc.get(0).getTitle());
        assertEquals(0, toc.get(0).getPageIdx());
        assertTrue(toc.get(0).hasChildren());
        assertEquals("Scope", toc.get(0).getChildren().get(0).getTitle());
        assertEquals(1, toc.get(0).getChildren().get(0).getPageIdx());
    }
}
