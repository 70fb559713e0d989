package com.selrovex.jzrealestateregistrationapp.utils.h5;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class MimeTypeUtils {
    /**
     * Keys are lower-case extensions without a dot, and lookups are case-sensitive. Several keys
     * share one type (jpg and jpeg both map to image/jpeg), so a single MIME type can yield more
     * than one extension.
     */
    private static Map<String, String> allTypes;

    static {
        allTypes = new HashMap<>();
        allTypes.put("ai", "application/postscript");
        allTypes.put("eps", "application/postscript");
        allTypes.put("exe", "application/octet-stream");
        allTypes.put("doc", "application/vnd.ms-word");
        allTypes.put("xls", "application/vnd.ms-excel");
        allTypes.put("ppt", "application/vnd.ms-powerpoint");
        allTypes.put("pps", "application/vnd.ms-powerpoint");
        allTypes.put("pdf", "application/pdf");
        allTypes.put("xml", "application/xml");
        allTypes.put("odt", "application/vnd.oasis.opendocument.text");
        allTypes.put("swf", "application/x-shockwave-flash");
        allTypes.put("gz", "application/x-gzip");
        allTypes.put("tgz", "application/x-gzip");
        allTypes.put("bz", "application/x-bzip2");
        allTypes.put("bz2", "application/x-bzip2");
        allTypes.put("tbz", "application/x-bzip2");
        allTypes.put("zip", "application/zip");
        allTypes.put("rar", "application/x-rar");
        allTypes.put("tar", "application/x-tar");
        allTypes.put("7z", "application/x-7z-compressed");
        allTypes.put("txt", "text/plain");
        allTypes.put("php", "text/x-php");
        allTypes.put("html", "text/html");
        allTypes.put("htm", "text/html");
        allTypes.put("js", "text/javascript");
        allTypes.put("css", "text/css");
        allTypes.put("rtf", "text/rtf");
        allTypes.put("rtfd", "text/rtfd");
        allTypes.put("py", "text/x-python");
        allTypes.put("java", "text/x-java-source");
        allTypes.put("rb", "text/x-ruby");
        allTypes.put("sh", "text/x-shellscript");
        allTypes.put("pl", "text/x-perl");
        allTypes.put("sql", "text/x-sql");
        allTypes.put("bmp", "image/x-ms-bmp");
        allTypes.put("jpg", "image/jpeg");
        allTypes.put("jpeg", "image/jpeg");
        allTypes.put("gif", "image/gif");
        allTypes.put("png", "image/png");
        allTypes.put("tif", "image/tiff");
        allTypes.put("tiff", "image/tiff");
        allTypes.put("tga", "image/x-targa");
        allTypes.put("psd", "image/vnd.adobe.photoshop");
        allTypes.put("mp3", "audio/mpeg");
        allTypes.put("mid", "audio/midi");
        allTypes.put("ogg", "audio/ogg");
        allTypes.put("mp4a", "audio/mp4");
        allTypes.put("wav", "audio/wav");
        allTypes.put("wma", "audio/x-ms-wma");
        allTypes.put("avi", "video/x-msvideo");
        allTypes.put("dv", "video/x-dv");
        allTypes.put("mp4", "video/mp4");
        allTypes.put("mpeg", "video/mpeg");
        allTypes.put("mpg", "video/mpeg");
        allTypes.put("mov", "video/quicktime");
        allTypes.put("wm", "video/x-ms-wmv");
        allTypes.put("flv", "video/x-flv");
        allTypes.put("mkv", "video/x-matroska");
    }

    /**
     * 获取所有类型的后缀列表
     */
    public static String[] getAllSuffixs() {
        // Map keys are already unique, so this ends with one entry per table row before it is
        // copied into the array.
        List<String> list = new ArrayList<>();
        Iterator<Map.Entry<String, String>> iterator = allTypes.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, String> next = iterator.next();
            if (!list.contains(next.getKey())) {
                list.add(next.getKey());
            }
        }
        String[] strs = new String[list.size()];
        for (int i = 0; i < list.size(); i++) {
            strs[i] = list.get(i);
        }
        return strs;
    }

    /**
     * 根据mimetype获取后缀名列表
     */
    public static String[] getSuffixs(String[] mimetypes) {
        // A null or empty input returns the full extension list, with no matching done.
        if (mimetypes != null && mimetypes.length > 0) {
            List<String> list = new ArrayList<>();
            for (String mimetype : mimetypes) {
                Iterator<Map.Entry<String, String>> iterator = allTypes.entrySet().iterator();
                while (iterator.hasNext()) {
                    Map.Entry<String, String> next = iterator.next();
                    if (mimetype.endsWith("/*")) {
                        String substring = mimetype.split("/\\*")[0];
                        if (next.getValue().contains(substring)) {
                            if (!list.contains(next.getKey())) {
                                list.add(next.getKey());
                            }
                        }
                    } else {
                        // A type without a wildcard must match exactly: "video/mpeg" gives mpeg
                        // and mpg, while "Video/MPEG" gives nothing.
                        if (mimetype.equals(next.getValue())) {
                            if (!list.contains(next.getKey())) {
                                list.add(next.getKey());
                            }
                        }
                    }
                }
            }
            // If no input type matched anything, e.g. ["application/json"], the full extension
            // list is returned instead of an empty array.
            if (list.size() > 0) {
                String[] strs = new String[list.size()];
                for (int i = 0; i < list.size(); i++) {
                    strs[i] = list.get(i);
                }
                return strs;
            } else {
                return getAllSuffixs();
            }
        } else {
            return getAllSuffixs();
        }
    }
}
