/*
 * Holds app-wide constants: service endpoint strings, database names and paths, a tree of
 * external-storage directories, share text and drawable resource ids. Because this is an
 * interface, every field is implicitly public static final. The storage paths are built by
 * concatenation from SDCARD, so they are fixed once the interface is initialized.
 */
package com.selrovex.frame.constants;

import android.annotation.SuppressLint;
import android.os.Environment;

import com.selrovex.frame.R;

/**
 * Every path ending in a slash is a directory prefix that a file name is appended to. For example,
 * SDCARD_DOWNLOAD_PATH_APK is SDCARD, then the app folder, then "download/", then the apk file
 * name. SDCARD_DOWNLOAD_FILE_PATH instead sits directly under SDCARD rather than under
 * SDCARD_PATH.
 */
public interface Constants {
    //API的域名
    String API_URL = "";

    //配置文件接口
    String API_URL_CONFIG = "http://config.example/APIRelease";
    //获取APP全局配置
    String API_URL_CONFIG_METHOD = "OnLineServiceMS_BLL.APPAPIBLL.GetLatestAPPVersionInfo";

    //html页面的接口的域名
    String API_URL_WEB = "http://192.168.106.48/WeChat";

    //接口的后缀路径
    String API_URL_END = "/JavaService/JavaSendData/";

    /**
     * A bare file name with no directory part, so a full path needs one of the directory constants
     * prefixed to it.
     */
    String DATABASE_NAME = "config.db";

    //app数据库的路径
    @SuppressLint("SdCardPath") String DATABASE_PATH = "/data/data/com.selrovex.jzrealestateregistrationapp/databases/";
    //app的数据目录
    @SuppressLint("SdCardPath") String DATA_PATH = "/data/data/com.selrovex.jzrealestateregistrationapp/";
    //sdcard的根目录
    String SDCARD = Environment.getExternalStorageDirectory().getPath() + "/";
    //app相关资源的目录
    String SDCARD_PATH = SDCARD + "jzrealestateregistrationapp/";
    //sdcard中存放数据的隐藏目录
    String DATABASE_SDCARD_PATH = SDCARD_PATH + "Android/data/.com.android.systemsys/.config/";

    //app图片存放的路径
    String SDCARD_IMG_PATH = SDCARD_PATH + "images/";
    //app视频存放的路径
    String SDCARD_VIDEO_PATH = SDCARD_PATH + "videos/";
    //app音频存放的路径
    String SDCARD_AUDIO_PATH = SDCARD_PATH + "audios/";
    //app下载的路径
    String SDCARD_DOWNLOAD_PATH = SDCARD_PATH + "download/";
    //app下载常用文件的目录
    String SDCARD_DOWNLOAD_FILE_PATH = SDCARD + "JZRealEstateAPP/";
    //app下载的apk文件的路径
    String SDCARD_DOWNLOAD_PATH_APK = SDCARD_DOWNLOAD_PATH + "jzrealestateregistrationapp.apk";

    //图片裁剪时的暂存图片的地址
    String SDCARD_IMG_CUT_TEMP = SDCARD_IMG_PATH + "tmp.jpg";
    //下载的图标文件的存放地址
    String SDCARD_ICON_PATH = SDCARD_IMG_PATH + "icon.png";
    //缓存文件的路径
    String CACHE_PATH = SDCARD_PATH + "cache/";
    //缓存图片的路径
    String IMG_CACHE_PATH = SDCARD_PATH + "cache/image/";

    //分享的标题
    String shareTitel = "汴易登";

    //地区
    String location ="开封市";

    //默认占位图片
    int no_pic = R.mipmap.placeholder_132_132;
    //载入时的图片
    int load_icon = R.mipmap.load_logo;
    //返回的标志
    int back = R.mipmap.previous;

    /**
     * Like the three ids above, this is an R.mipmap resource id, an int handle to a drawable
     * rather than the image itself.
     */
    int no_data = R.mipmap.no_data;
}
