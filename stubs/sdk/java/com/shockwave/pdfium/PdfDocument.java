/*
 * Reads the page count, info-dictionary entries and outline tree once with PDFBox in the
 * constructor and closes the file before it returns, so the object keeps only copied values. In
 * pdfium-android, this data comes instead from PdfiumCore calls (getPageCount, getDocumentMeta,
 * getTableOfContents) on a document that PdfiumCore.newDocument opens natively, not from a File
 * constructor or getters on this class.
 */
package com.shockwave.pdfium;

import org.apache.pdfbox.cos.COSName;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDDocumentInformation;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.interactive.documentnavigation.outline.PDDocumentOutline;
import org.apache.pdfbox.pdmodel.interactive.documentnavigation.outline.PDOutlineItem;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for pdfium-android's com.shockwave.pdfium.PdfDocument (shipped with android-pdf-viewer,
 * served by no registry): page count, document info and outline of a PDF file, read with Apache
 * PDFBox. No page is rendered.
 */
public class PdfDocument {

    private final int pageCount;
    private final Meta meta = new Meta();
    private final List<Bookmark> bookmarks = new ArrayList<>();

    public PdfDocument(File file) throws IOException {
        PDDocument doc = PDDocument.load(file);
        try {
            pageCount = doc.getNumberOfPages();
            PDDocumentInformation info = doc.getDocumentInformation();
            meta.title = info.getTitle();
            meta.author = info.getAuthor();
            meta.subject = info.getSubject();
            meta.keywords = info.getKeywords();
            meta.creator = info.getCreator();
            meta.producer = info.getProducer();
            // 日期保持 PDF 原文（D:YYYYMMDDHHmmSS...）
            meta.creationDate = info.getCOSObject().getString(COSName.CREATION_DATE);
            meta.modDate = info.getCOSObject().getString(COSName.MOD_DATE);
            PDDocumentOutline outline = doc.getDocumentCatalog().getDocumentOutline();
            if (outline != null) {
                readBookmarks(doc, outline.children(), bookmarks);
            }
        } finally {
            doc.close();
        }
    }

    private static void readBookmarks(PDDocument doc, Iterable<PDOutlineItem> items, List<Bookmark> out) throws IOException {
        for (PDOutlineItem item : items) {
            Bookmark bookmark = new Bookmark();
            bookmark.title = item.getTitle();
            PDPage page = item.findDestinationPage(doc);
            // 没有目标页的书签记为 -1
            bookmark.pageIdx = page == null ? -1 : doc.getPages().indexOf(page);
            readBookmarks(doc, item.children(), bookmark.children);
            out.add(bookmark);
        }
    }

    public int getPageCount() {
        return pageCount;
    }

    public Meta getMeta() {
        return meta;
    }

    public List<Bookmark> getBookmarks() {
        return bookmarks;
    }

    public static class Meta {
        String title;
        String author;
        String subject;
        String keywords;
        String creator;
        String producer;
        String creationDate;
        String modDate;

        public String getTitle() {
            return title;
        }

        public String getAuthor() {
            return author;
        }

        public String getSubject() {
            return subject;
        }

        public String getKeywords() {
            return keywords;
        }

        public String getCreator() {
            return creator;
        }

        public String getProducer() {
            return producer;
        }

        public String getCreationDate() {
            return creationDate;
        }

        public String getModDate() {
            return modDate;
        }
    }

    public static class Bookmark {
        private final List<Bookmark> children = new ArrayList<>();
        String title;
        long pageIdx;

        public List<Bookmark> getChildren() {
            return children;
        }

        public boolean hasChildren() {
            return !children.isEmpty();
        }

        public String getTitle() {
            return title;
        }

        public long getPageIdx() {
            return pageIdx;
        }
    }
}
