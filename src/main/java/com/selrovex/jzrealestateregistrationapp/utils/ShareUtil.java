/*
 * Shows a bottom sheet of share targets and sends a link or file to WeChat chats, WeChat Moments,
 * QQ, Qzone or Weibo through their SDKs. share builds the dialog, and each option first checks
 * that the matching client is installed, then calls the matching doShare method and closes the
 * dialog. The WeChat and Weibo paths build their messages on a new thread because they may
 * download a picture from serviceUrl plus pic. The QQ paths post the SDK call to the main looper
 * through mHandler. The dialog is held in one static field shared by share and hideProgressDialog,
 * and saveImageToGallery writes a single fixed file that the QQ paths point to when no picture is
 * given.
 */
package com.selrovex.jzrealestateregistrationapp.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.selrovex.frame.application.WhawkApplication;
import com.selrovex.frame.constants.Constants;
import com.selrovex.frame.util.StringUtil;
import com.selrovex.frame.util.toast.Toasty;
import com.selrovex.jzrealestateregistrationapp.R;
import com.selrovex.jzrealestateregistrationapp.activity.main.WebActivity;
import com.selrovex.jzrealestateregistrationapp.activity.mine.RecommendActivity;
import com.selrovex.jzrealestateregistrationapp.tab.MainTabActivity;
import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WebpageObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.share.WbShareHandler;
import com.sina.weibo.sdk.utils.Utility;
import com.tencent.connect.share.QQShare;
import com.tencent.connect.share.QzoneShare;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXFileObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.tauth.IUiListener;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

public class ShareUtil
{
    /**
     * Holds only the dialog from the latest share call. hideProgressDialog dismisses it and clears
     * the field, so a second hide call does nothing. Calling share again replaces the reference
     * without dismissing the earlier dialog.
     */
    private static Dialog mCustomProgressDialog;
    private static final String downloadUrl_WEIXIN="https://cftweb.3g.qq.com/qqappstore/detail?h5=true&gdt=true&packName=com.tencent.mm&channel=&via=ANDROIDQQ.FEED.ADVERTISE";
    private static final String downloadUrl_QQ ="https://cftweb.3g.qq.com/qqappstore/detail?h5=true&gdt=true&packName=com.tencent.mobileqq&channel=&via=ANDROIDQQ.FEED.ADVERTISE";

    /**
     * Bound to the main looper, so the QQ and Qzone SDK calls posted through it run on the UI
     * thread, whichever thread built their parameters.
     */
    private static Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * @param hideShareItems 是否隐藏分享项（仅仅分享微信）
     * @param isFile 是否分享的文件 true 文件
     * @param activity
     * @param qqShareListener
     * @param url 文件路径或链接
     * @param title
     * @param content
     * @param pic 网络图片地址，如果为空，调取默认icon
     */
    public static void share(final boolean hideShareItems, final boolean isFile, final Activity activity, final IUiListener qqShareListener,
                             final String url, final String title, final String content, final String pic)
    {
        // Each call builds a new dialog and stores it in the static field, so every click handler
        // below and any outside caller can close it through hideProgressDialog.
        mCustomProgressDialog = new Dialog(activity, R.style.CustomProgressBottomDialog);
        mCustomProgressDialog.setContentView(R.layout.share_dialog);
        mCustomProgressDialog.getWindow().getAttributes().width = WindowManager.LayoutParams.MATCH_PARENT;
        mCustomProgressDialog.getWindow().setDimAmount(0.7f);
        // The back key does not cancel the dialog, but a touch outside it does, and a click on
        // rootView closes it too.
        mCustomProgressDialog.setCancelable(false);
        mCustomProgressDialog.setCanceledOnTouchOutside(true);
        mCustomProgressDialog.findViewById(R.id.rootView).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                hideProgressDialog();
            }
        });
        // Together with the full width set above, the bottom gravity makes the dialog appear as a
        // bottom sheet.
        mCustomProgressDialog.getWindow().setGravity(Gravity.BOTTOM);
        LinearLayout weixin = mCustomProgressDialog.findViewById(R.id.weixin);
        weixin.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // When WeChat is missing, only a warning is shown and the dialog is still closed.
                // doShareWeixin returns at once because its work runs on a new thread, so the
                // dialog closes before the message is built or sent.
                if (WhawkApplication.api.isWXAppInstalled())
                {
                    doShareWeixin(activity, isFile, url, title, content, pic);
                }
                else
                {
                    Toasty.warning("请安装微信客户端后再试！");
                }
                hideProgressDialog();
            }
        });
        LinearLayout weixinCircle = mCustomProgressDialog.findViewById(R.id.weixin_circle);
        weixinCircle.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Same flow as the chat option, but the message goes to Moments through
                // doShareWeixinCircle.
                if (WhawkApplication.api.isWXAppInstalled())
                {
                    doShareWeixinCircle(activity, isFile, url, title, content, pic);
                }
                else
                {
                    Toasty.warning("请安装微信客户端后再试！");
                }
                hideProgressDialog();
            }
        });
        LinearLayout qqZone = mCustomProgressDialog.findViewById(R.id.qqZone);
        qqZone.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // isQQClientAvailable scans the installed packages on this click, that is on the
                // UI thread, before the Qzone share is started.
                if (isQQClientAvailable(activity))
                {
                    doShareQZone(activity, isFile, qqShareListener, url, title, content, pic);
                }
                else
                {
                    Toasty.warning("请安装QQ客户端后再试！");
                }
                hideProgressDialog();
            }
        });
        LinearLayout qqFriend = mCustomProgressDialog.findViewById(R.id.qqFriend);
        qqFriend.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (isQQClientAvailable(activity))
                {
                    doShareQQ(activity, isFile, qqShareListener, url, title, content, pic);
                }
                else
                {
                    Toasty.warning("请安装QQ客户端后再试！");
                }
                hideProgressDialog();
            }
        });
        LinearLayout weibo = mCustomProgressDialog.findViewById(R.id.weibo);
        weibo.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Weibo is not shared here directly. When the client is installed, weiboAuthorize
                // is called on the host activity if it is one of the three listed types. For any
                // other activity the click only closes the dialog, and url, title, content and pic
                // are not used on this path.
                if (isWeiboAvailable(activity))
                {
                    if(activity instanceof RecommendActivity)
                    {
                        ((RecommendActivity) activity).weiboAuthorize();
                    }
                    else if(activity instanceof WebActivity)
                    {
                        ((WebActivity) activity).weiboAuthorize();
                    }
                    else if(activity instanceof MainTabActivity)
                    {
                        ((MainTabActivity) activity).weiboAuthorize();
                    }
                }
                else
                {
                    Toasty.warning("请安装新浪微博客户端后再试！");
                }
                hideProgressDialog();
            }
        });
        // With hideShareItems true, only the WeChat chat option stays visible. The others are set
        // to GONE rather than INVISIBLE, so the layout leaves no gap for them.
        qqFriend.setVisibility(hideShareItems ? View.GONE : View.VISIBLE);
        qqZone.setVisibility(hideShareItems ? View.GONE : View.VISIBLE);
        weibo.setVisibility(hideShareItems ? View.GONE : View.VISIBLE);
        weixinCircle.setVisibility(hideShareItems ? View.GONE : View.VISIBLE);
        mCustomProgressDialog.show();
    }

    /**
     * 功能描述：判断QQ客户端是否安装
     *
     * @param context
     * @return
     */
    public static boolean isQQClientAvailable(Context context)
    {
        // Walks the installed package list and returns true at the first of the three QQ package
        // names; a null or empty list gives false. For example, a device with only
        // com.tencent.minihd.qq installed still returns true.
        final PackageManager packageManager = context.getPackageManager();
        List<PackageInfo> pinfo = packageManager.getInstalledPackages(0);
        if (pinfo != null)
        {
            for (int i = 0; i < pinfo.size(); i++)
            {
                String pn = pinfo.get(i).packageName;
                if (pn.equals("com.tencent.mobileqq") || pn.equals("com.tencent.mobileqqi") || pn.equals("com.tencent.minihd.qq"))
                {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * 功能描述：判断微博客户端是否安装
     *
     * @param context
     * @return
     */
    public static boolean isWeiboAvailable(Context context)
    {
        // Same scan as isQQClientAvailable, but for one package name compared ignoring case. Every
        // name checked before the match is printed to standard output.
        final PackageManager packageManager = context.getPackageManager();
        List<PackageInfo> pinfo = packageManager.getInstalledPackages(0);
        if (pinfo != null)
        {
            for (int i = 0; i < pinfo.size(); i++)
            {
                String pn = pinfo.get(i).packageName;
                System.out.println("pn = " + pn);
                if (pn.equalsIgnoreCase("com.sina.weibo"))
                {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * 功能描述：微信分享
     *
     * @param isFile
     * @param url
     * @param title
     * @param content
     * @param pic
     */
    public static void doShareWeixin(final Activity activity, final boolean isFile, final String url, final String title, final String content, final String pic)
    {
        // Runs on a new thread because the thumbnail may be fetched over the network;
        // WXSceneSession at the end sends the message to a WeChat chat. An IOException from
        // building the URL is printed and the share is dropped.
        new Thread(new Runnable()
        {
            public void run()
            {
                try
                {
                    WXMediaMessage msg;
                    if (isFile)
                    {
                        WXFileObject fileObj = new WXFileObject();
                        fileObj.filePath = url;
                        msg = new WXMediaMessage(fileObj);
                        File shareFile = new File(url);
                        // The limit is 10 * 1024 * 1024 = 10485760 bytes, so a file of 10485761
                        // bytes is rejected with a toast and no request is sent. A missing file
                        // reports length 0 and passes this check.
                        if (shareFile.length() > 10 * 1024 * 1024)
                        {
                            Toasty.error("文件大小不能超过10MB");
                            return;
                        }
                        // For files, both the title and the description are the file name, and the
                        // title and content arguments are not used.
                        msg.title = shareFile.getName();
                        msg.description = shareFile.getName();
                    }
                    else
                    {
                        WXWebpageObject webpage = new WXWebpageObject();
                        webpage.webpageUrl = url;
                        msg = new WXMediaMessage(webpage);
                        msg.title = title;
                        msg.description = content;
                    }
                    Bitmap thumb = null;
                    if(StringUtil.isNotEmpty(pic))
                    {
                        // pic is a path relative to the server, so it is appended directly to
                        // serviceUrl. An empty pic falls back to the launcher icon; a picture that
                        // cannot be fetched leaves the share without a thumbnail.
                        URL picUrl = new URL(WhawkApplication.userInfoSave.serviceUrl+pic);
                        try (InputStream in = picUrl.openStream())
                        {
                            thumb = BitmapFactory.decodeStream(in);
                        }
                        catch (IOException e)
                        {
                            e.printStackTrace();
                        }
                        msg.thumbData = Util.bmpToByteArray(thumb, true);
                    }
                    else
                    {
                        thumb = BitmapFactory.decodeResource(activity.getResources(), R.mipmap.ic_launcher);
                        msg.thumbData = Util.bmpToByteArray(thumb, true);
                    }
                    SendMessageToWX.Req req = new SendMessageToWX.Req();
                    // The transaction is the word webpage plus the current time in milliseconds,
                    // and it is used for file shares as well.
                    req.transaction = buildTransaction("webpage");
                    req.message = msg;
                    req.scene = SendMessageToWX.Req.WXSceneSession;
                    WhawkApplication.api.sendReq(req);
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * 功能描述：微信朋友圈分享
     *
     * @param isFile
     * @param url
     * @param title
     * @param content
     * @param pic
     */
    public static void doShareWeixinCircle(final Activity activity, final boolean isFile, final String url, final String title, final String content, final String pic)
    {
        // Same steps as doShareWeixin except for the thumbnail handling and the Moments scene used
        // at the end.
        new Thread(new Runnable()
        {
            public void run()
            {
                try
                {
                    WXMediaMessage msg;
                    if (isFile)
                    {
                        WXFileObject fileObj = new WXFileObject();
                        fileObj.filePath = url;
                        msg = new WXMediaMessage(fileObj);
                        File shareFile = new File(url);
                        if (shareFile.length() > 10 * 1024 * 1024)
                        {
                            Toasty.error("文件大小不能超过10MB");
                            return;
                        }
                        msg.title = shareFile.getName();
                        msg.description = shareFile.getName();
                    }
                    else
                    {
                        WXWebpageObject webpage = new WXWebpageObject();
                        webpage.webpageUrl = url;
                        msg = new WXMediaMessage(webpage);
                        msg.title = title;
                        msg.description = content;
                    }
                    // Unlike the session share, this always opens serviceUrl + pic, even when pic
                    // is empty. The launcher icon is used when the picture cannot be fetched or
                    // the stream decodes to null.
                    Bitmap thumb = null;
                    URL picUrl = new URL(WhawkApplication.userInfoSave.serviceUrl+pic);
                    try (InputStream in = picUrl.openStream())
                    {
                        thumb = BitmapFactory.decodeStream(in);
                    }
                    catch (IOException e)
                    {
                        e.printStackTrace();
                    }
                    if(thumb == null)
                    {
                        thumb = BitmapFactory.decodeResource(activity.getResources(), R.mipmap.ic_launcher);
                    }
                    msg.thumbData = Util.bmpToByteArray(thumb, true);
                    SendMessageToWX.Req req = new SendMessageToWX.Req();
                    req.transaction = buildTransaction("webpage");
                    req.message = msg;
                    // WXSceneTimeline posts to WeChat Moments instead of a chat.
                    req.scene = SendMessageToWX.Req.WXSceneTimeline;
                    WhawkApplication.api.sendReq(req);
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Appends the millisecond clock to type. For example, type webpage at clock value 12345 gives
     * webpage12345, and a null type gives just 12345. Two calls in the same millisecond with the
     * same type return the same string.
     */
    private static String buildTransaction(final String type)
    {
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }

    /**
     * 获取bitmap的uri
     *
     * @param activity
     *            上下文
     * @param resId
     *            bitmap资源id
     * @return 返回bitmap的uri
     */
    private static String imageTranslateUri(Activity activity, int resId)
    {
        Resources r = activity.getResources();
        String uriPath = ContentResolver.SCHEME_ANDROID_RESOURCE + "://" + r.getResourcePackageName(resId) + "/" + r.getResourceTypeName(resId) + "/" + r.getResourceEntryName(resId);
        return Uri.parse(uriPath).toString();
    }

    /**
     * Name of the single image file written by saveImageToGallery and referenced by the QQ and
     * Qzone local-image paths, so each save overwrites the previous picture.
     */
    private static final String fileName = "sharePic.jpg";

    /**
     * 功能描述：QQ分享
     *
     * @param qqShareListener
     * @param url
     * @param title
     * @param content
     * @param pic
     */
    public static void doShareQQ(final Activity activity, final boolean isFile, final IUiListener qqShareListener, final String url, final String title, final String content, final String pic)
    {
        // Parameters are built on the calling thread, including writing the launcher icon to
        // storage when pic is empty. Only the SDK call itself is posted to the main thread.
        final Bundle params = new Bundle();
        params.putString(QQShare.SHARE_TO_QQ_TARGET_URL, url);
        params.putString(QQShare.SHARE_TO_QQ_TITLE, title);
        params.putString(QQShare.SHARE_TO_QQ_SUMMARY, content);
        if(StringUtil.isNotEmpty(pic))
        {
            // A non-empty pic becomes a remote image URL on serviceUrl. Otherwise the launcher
            // icon is saved, and a local path built from the same directory constant and file name
            // is passed instead.
            params.putString(QQShare.SHARE_TO_QQ_IMAGE_URL, WhawkApplication.userInfoSave.serviceUrl+pic);
        }
        else
        {
            Bitmap bitmap = BitmapFactory.decodeResource(activity.getResources(), R.mipmap.ic_launcher);
            saveImageToGallery(activity, bitmap);
            params.putString(QQShare.SHARE_TO_QQ_IMAGE_LOCAL_URL, Constants.SDCARD_IMG_PATH+fileName);
        }
        params.putString(QQShare.SHARE_TO_QQ_APP_NAME, "不动产登记移动应用系统");
        params.putInt("req_type", 1);
        mHandler.post(new Runnable()
        {
            @Override
            public void run()
            {
                // If the Tencent instance is null, the posted task does nothing: no share happens
                // and the listener is never handed to the SDK.
                if (WhawkApplication.mTencent != null)
                {
                    WhawkApplication.mTencent.shareToQQ(activity, params, qqShareListener);
                }
            }
        });
    }

    /**
     * 功能描述：QQ空间分享
     *
     * @param activity
     * @param isFile
     * @param qqShareListener
     * @param url
     * @param title
     * @param content
     * @param pic
     */
    public static void doShareQZone(final Activity activity, final boolean isFile, final IUiListener qqShareListener, final String url, final String title, final String content, final String pic)
    {
        // Same structure as doShareQQ, but Qzone takes its images as a list, here holding exactly
        // one remote URL or one local path.
        final Bundle params = new Bundle();
        params.putString(QzoneShare.SHARE_TO_QQ_TARGET_URL, url);
        params.putString(QzoneShare.SHARE_TO_QQ_TITLE, title);
        params.putString(QzoneShare.SHARE_TO_QQ_SUMMARY, content);
        if(StringUtil.isNotEmpty(pic))
        {
            ArrayList<String> imageUrls = new ArrayList<String>();
            imageUrls.add(WhawkApplication.userInfoSave.serviceUrl+pic);
            params.putStringArrayList(QzoneShare.SHARE_TO_QQ_IMAGE_URL, imageUrls);

        }
        else
        {
            Bitmap bitmap = BitmapFactory.decodeResource(activity.getResources(), R.mipmap.ic_launcher);
            saveImageToGallery(activity, bitmap);
            ArrayList<String> imageUrls = new ArrayList<String>();
            imageUrls.add(Constants.SDCARD_IMG_PATH+fileName);
            params.putStringArrayList(QzoneShare.SHARE_TO_QQ_IMAGE_LOCAL_URL, imageUrls);
        }
        params.putString(QzoneShare.SHARE_TO_QQ_APP_NAME, "不动产登记移动应用系统");
        params.putInt("req_type", 1);
        mHandler.post(new Runnable()
        {
            @Override
            public void run()
            {
                if (WhawkApplication.mTencent != null)
                {
                    WhawkApplication.mTencent.shareToQzone(activity, params, qqShareListener); // 分享到QQ空间
                }
            }
        });
    }

    /**
     * 功能描述：新浪微博分享
     *
     * @param shareHandler
     * @param url
     * @param title
     * @param content
     * @param pic
     */
    public static void doShareWeibo(final Activity activity, final WbShareHandler shareHandler, final String url, final String title, final String content, final String pic)
    {
        // Runs on a new thread because getImageObj and getWebPageObj download the picture. With a
        // non-empty pic, the same URL is fetched twice: once for the image and once for the page
        // thumbnail.
        new Thread(new Runnable()
        {
            public void run()
            {
                WeiboMultiMessage weiboMessage = new WeiboMultiMessage();
                if(StringUtil.isNotEmpty(pic))
                {
                    weiboMessage.imageObject = getImageObj(activity, pic);
                }
                weiboMessage.textObject = getTextObj(url, title, content);
                weiboMessage.mediaObject = getWebPageObj(activity, url, title, content, pic);
                // The finished message is handed to the caller's WbShareHandler from this
                // background thread.
                shareHandler.shareMessage(weiboMessage, true);
            }
        }).start();
    }

    /**
     * 新浪微博图片
     */
    private static ImageObject getImageObj(final Activity activity, String pic)
    {
        // A bitmap is set only when pic is non-empty, and that bitmap is null if the download
        // fails. With an empty pic, an ImageObject without a picture is returned.
        ImageObject imageObject = new ImageObject();
        if(StringUtil.isNotEmpty(pic))
        {
            Bitmap bitmap = getHttpBitmap(WhawkApplication.userInfoSave.serviceUrl+pic);
            imageObject.setImageObject(bitmap);
        }
        else
        {
            Bitmap bitmap = BitmapFactory.decodeResource(activity.getResources(), R.mipmap.ic_launcher);
        }
        return imageObject;
    }

    /**
     * Both text and description carry content, actionUrl carries the link, and identify is a fresh
     * GUID on each call.
     */
    private static TextObject getTextObj(String url, String title, String content)
    {
        TextObject textObject = new TextObject();
        textObject.identify = Utility.generateGUID();
        textObject.title = title;
        textObject.description = content;
        textObject.text = content;
        textObject.actionUrl = url;
        return textObject;
    }

    /**
     * 新浪微博网页
     *
     * @param url        转向页面的URL
     * @param title
     * @param content
     * @param pic
     * @return
     */
    private static WebpageObject getWebPageObj(final Activity activity, String url, String title, String content, String pic)
    {
        // Always ends up with a thumbnail. It uses the downloaded picture when pic is set and the
        // fetch yields a bitmap, and the launcher icon otherwise.
        WebpageObject mediaObject = new WebpageObject();
        mediaObject.identify = Utility.generateGUID();
        mediaObject.title = title;
        mediaObject.description = content;
        Bitmap bitmap;
        if(StringUtil.isNotEmpty(pic))
        {
            bitmap = getHttpBitmap(WhawkApplication.userInfoSave.serviceUrl+pic);
            if(bitmap == null)
            {
                bitmap = BitmapFactory.decodeResource(activity.getResources(), R.mipmap.ic_launcher);
            }
        }
        else
        {
            bitmap = BitmapFactory.decodeResource(activity.getResources(), R.mipmap.ic_launcher);
        }
        // 设置缩略图
        mediaObject.setThumbImage(bitmap);
        mediaObject.actionUrl = url;
        // Every page share uses this fixed default text.
        mediaObject.defaultText = "WebPage 默认文案";
        return mediaObject;
    }

    /**
     * 获取远程图片
     */
    private static Bitmap getHttpBitmap(String url)
    {
        // Returns null when the URL is malformed, the connection or read fails, or the stream is
        // not a decodable image; errors are printed, not thrown. It blocks on the network, and its
        // callers here run it off the UI thread.
        URL myFileUrl = null;
        Bitmap bitmap = null;
        try
        {
            myFileUrl = new URL(url);
            InputStream is = myFileUrl.openStream();
            bitmap = BitmapFactory.decodeStream(is);
            is.close();
        }
        catch (MalformedURLException e)
        {
            e.printStackTrace();
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
        return bitmap;
    }

    /**
     * 功能描述：保存图片到相册
     *
     * @param context
     * @param bitmap
     */
    public static void saveImageToGallery(Context context, Bitmap bitmap)
    {
        // 首先保存图片
        File appDir = new File(Constants.SDCARD_IMG_PATH);
        // Creates the image directory, with any missing parents, before the file is opened for
        // writing.
        if (!appDir.exists())
        {
            appDir.mkdirs();
        }
        // The file name is fixed and FileOutputStream truncates an existing file, so each save
        // replaces the last picture at this path.
        File file = new File(appDir, fileName);
        if(!file.exists())
        {
            file.delete();
        }
        try
        {
            FileOutputStream fos = new FileOutputStream(file);
            // Written as JPEG at quality 100. A failure to open or write is printed, and the
            // method still goes on to the gallery steps.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            fos.flush();
            fos.close();
        }
        catch (FileNotFoundException e)
        {
            e.printStackTrace();
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }

        // 其次把文件插入到系统图库
        try
        {
            // insertImage adds the saved file to the system image store under the title fileName.
            // A FileNotFoundException here is printed, and the scan broadcast below is still sent.
            MediaStore.Images.Media.insertImage(context.getContentResolver(), file.getAbsolutePath(), fileName, null);
        }
        catch (FileNotFoundException e)
        {
            e.printStackTrace();
        }
        // 最后通知图库更新
        context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
    }

    /**
     * Does nothing when no dialog is stored, so the click handlers and outside callers may call it
     * more than once.
     */
    public static void hideProgressDialog()
    {
        if (mCustomProgressDialog != null)
        {
            mCustomProgressDialog.dismiss();
            mCustomProgressDialog = null;
        }
    }
}
