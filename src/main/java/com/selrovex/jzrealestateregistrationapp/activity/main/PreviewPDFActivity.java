/*
 * Shows a local PDF whose path and title are handed in through static fields, keeps a page counter
 * in step with the viewer, and offers sharing. init sets up the share listeners and starts an
 * asynchronous request for share text. It then binds the title bar's right button to sharing the
 * file and loads the PDF into PDFView, with this activity as both the page-change and the
 * load-complete listener. onPageChanged keeps pageNumber and the counter text current, while
 * loadComplete only logs the document's metadata and bookmark outline. Share text lives in the
 * public share fields, seeded with defaults and overwritten by loadData; weiboAuthorize reads them
 * once a valid access token exists.
 */
package com.selrovex.jzrealestateregistrationapp.activity.main;

import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.github.barteksc.pdfviewer.PDFView;
import com.github.barteksc.pdfviewer.listener.OnLoadCompleteListener;
import com.github.barteksc.pdfviewer.listener.OnPageChangeListener;
import com.google.gson.reflect.TypeToken;
import com.selrovex.frame.activity.ClickActivity;
import com.selrovex.frame.annotation.Inject;
import com.selrovex.frame.component.BaseTitleView;
import com.selrovex.frame.component.SingleClickListener;
import com.selrovex.frame.request.BaseJsonRequest;
import com.selrovex.frame.request.JsonRequest;
import com.selrovex.frame.util.GsonUtil;
import com.selrovex.frame.util.StringUtil;
import com.selrovex.frame.util.qrcode.tools.GDBarTool;
import com.selrovex.jzrealestateregistrationapp.R;
import com.selrovex.jzrealestateregistrationapp.bean.APPShare;
import com.selrovex.jzrealestateregistrationapp.utils.DownloadSaveFileUtil;
import com.selrovex.jzrealestateregistrationapp.utils.ShareUtil;
import com.shockwave.pdfium.PdfDocument;
import com.sina.weibo.sdk.auth.AccessTokenKeeper;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WbAuthListener;
import com.sina.weibo.sdk.auth.WbConnectErrorMessage;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.share.WbShareCallback;
import com.sina.weibo.sdk.share.WbShareHandler;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

import java.io.File;
import java.util.List;
import java.util.Map;

@Inject(value = R.layout.a_preview_pdf, back = true)
public class PreviewPDFActivity extends ClickActivity implements OnPageChangeListener, OnLoadCompleteListener {

    private static final String TAG = PreviewPDFActivity.class.getSimpleName();

    @Inject(R.id.pdfView)
    private PDFView pdfView;

    @Inject(R.id.tv_pageNum)
    private TextView mPageNum;

    @Override
    protected void beforeViewAppear() {
        super.beforeViewAppear();
        //状态栏黑色字体
        GDBarTool.StatusBarLightMode(this);
    }

    /**
     * Set by the starting code before launch: init reads filePath to display and share the file,
     * and fileName for the scrolling title.
     */
    public static String filePath;
    public static String filePathUrl;
    public static String fileName;

    /**
     * Zero-based index of the current page, used as the default page when loading; onPageChanged
     * keeps it current.
     */
    private int pageNumber = 0;

    @Inject(R.id.base_title)
    private BaseTitleView baseTitleView;

    /**
     * 分享
     */
    public APPShare appShare;
    private WbShareHandler shareHandler;
    private WbShareCallback mWbShareCallback;
    /**
     * Read from saved storage in weiboAuthorize and replaced when authorization succeeds.
     */
    private Oauth2AccessToken mAccessToken;
    private SsoHandler mSsoHandler;
    /**
     * Defaults used for sharing until loadData replaces the title, content and picture URL with
     * non-empty server values.
     */
    public String shareUrl = "";
    public String shareTitle = "汴易登";
    public String shareContent = "开封市不动产登记交易平台APP";
    public String sharePicUrl = "";
    public IUiListener qqShareListener;


    @Override
    protected void init() {

        mWbShareCallback = new WbShareCallback() {

            @Override
            public void onWbShareSuccess() {

            }

            @Override
            public void onWbShareCancel() {

            }

            @Override
            public void onWbShareFail() {

            }
        };

        // Prints the completion object or the error message to standard output; cancel is ignored.
        qqShareListener = new IUiListener() {
            @Override
            public void onComplete(Object o) {
                System.out.println(o.toString());
            }

            @Override
            public void onError(UiError uiError) {
                System.out.println(uiError.errorMessage);
            }

            @Override
            public void onCancel() {

            }
        };
        // Fires the share-text request first; its reply arrives asynchronously and only updates
        // the share fields, so the PDF display below does not wait for it.
        loadData();

        baseTitleView.getLinearLayoutRight().setOnClickListener(new SingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                // Shares the PDF file at filePath itself, not the share text loaded by loadData.
                DownloadSaveFileUtil.getInstance().shareFile(mAct, filePath);
            }
        });

        //文字滚动
        StringUtil.setTextMarquee(baseTitleView.getTextViewTitle(), StringUtil.toString(fileName));

        // Loaded last, after the title is set; the viewer then calls back into onPageChanged and
        // loadComplete.
        displayFromFile(new File(StringUtil.toString(filePath))); // PDF文件路径

    }

    private void displayFromFile(File fileUri) {
        // defaultPage uses pageNumber, which is 0 on first load, so the viewer opens on the first
        // page.
        pdfView.fromFile(fileUri)
                .defaultPage(pageNumber)
                .onPageChange(this)
                .enableAnnotationRendering(true)
                .onLoad(this)
                .load();
    }


    @Override
    public void onPageChanged(int page, int pageCount) {
        pageNumber = page;
        // page is zero-based, so the counter adds one: page 0 of a 5-page document shows " 1 / 5",
        // and the last page shows " 5 / 5".
        mPageNum.setText(String.format(" %s / %s", page + 1, pageCount));
    }


    /**
     * Runs once PDFView has parsed the document; nbPages is not used, and the metadata and outline
     * are only written to the log.
     */
    @Override
    public void loadComplete(int nbPages) {

        PdfDocument.Meta meta = pdfView.getDocumentMeta();
        Log.e(TAG, "title = " + meta.getTitle());
        Log.e(TAG, "author = " + meta.getAuthor());
        Log.e(TAG, "subject = " + meta.getSubject());
        Log.e(TAG, "keywords = " + meta.getKeywords());
        Log.e(TAG, "creator = " + meta.getCreator());
        Log.e(TAG, "producer = " + meta.getProducer());
        Log.e(TAG, "creationDate = " + meta.getCreationDate());
        Log.e(TAG, "modDate = " + meta.getModDate());

        // The top level of the outline is prefixed with a single dash, and each nesting level adds
        // one more.
        printBookmarksTree(pdfView.getTableOfContents(), "-");

    }

    /**
     * Walks the bookmark tree depth-first, logging each entry before its children: a chapter on
     * page index 0 with one section on index 2 logs "- Chapter, p 0" and then "-- Section, p 2".
     */
    public void printBookmarksTree(List<PdfDocument.Bookmark> tree, String sep) {
        for (PdfDocument.Bookmark b : tree) {

            Log.e(TAG, String.format("%s %s, p %d", sep, b.getTitle(), b.getPageIdx()));

            if (b.hasChildren()) {
                printBookmarksTree(b.getChildren(), sep + "-");
            }
        }
    }


    /**
     * 加载分享文案信息
     */
    private void loadData() {

        // Requests the share info for appType 99 without a loading indicator. The reply must be a
        // list whose first map holds the share object under "PV" and whose second holds an error
        // message under "PV"; fewer than two entries would throw in the get calls.
        new JsonRequest(mContext, new BaseJsonRequest.CallBack<List<Map<String, Object>>>() {
            @Override
            public void onSuccess(List<Map<String, Object>> maps) {
                appShare = GsonUtil.jsonToObject(StringUtil.toString(maps.get(0).get("PV")), new TypeToken<APPShare>() {
                });
                String errMsg = GsonUtil.jsonToObject(StringUtil.toString(maps.get(1).get("PV")), new TypeToken<String>() {
                });
                // Each share field is replaced only when the server value is non-empty, so blank
                // values keep the defaults; a null share object shows the server's error message
                // instead.
                if (appShare != null) {
                    if (StringUtil.isNotEmpty(appShare.getTitle())) {
                        shareTitle = appShare.getTitle();
                    }
                    if (StringUtil.isNotEmpty(appShare.getDesc())) {
                        shareContent = appShare.getDesc();
                    }
                    if (StringUtil.isNotEmpty(appShare.getImageUrl())) {
                        sharePicUrl = appShare.getImageUrl();
                    }
                } else {
                    toastError(errMsg);
                }
            }

            @Override
            public void onTimeout() {

            }
        }).requestNoLoad("OnLineServiceMS_BLL.APPAPIBLL.GetAPPShareInfo", "appType", 99, "note", "");

    }

    @Override
    public void onSingleClick(View view) {

    }

    /**
     * 开启新浪授权分享
     */
    public void weiboAuthorize() {
        //创建授权认证信息
        mSsoHandler = new SsoHandler(this);
        //从 SharedPreferences 中读取上次已保存好 AccessToken 等信息，
        // 第一次启动本应用，AccessToken 不可用
        mAccessToken = AccessTokenKeeper.readAccessToken(this);
        // Without a valid saved token, starts the authorization flow; sharing then continues in
        // SelfWbAuthListener.onSuccess.
        if (!mAccessToken.isSessionValid()) {
            mSsoHandler.authorize(new SelfWbAuthListener());
        }
        //创建微博分享接口实例
        shareHandler = new WbShareHandler(this);
        // Registers the app with the share handler before any share call is made.
        shareHandler.registerApp();
        // When a token is already valid, shares at once, but only if the loaded share object
        // carries a non-empty URL.
        if (mAccessToken.isSessionValid()) {
            if (appShare != null && StringUtil.isNotEmpty(appShare.getUrl())) {
                ShareUtil.doShareWeibo(this, shareHandler, shareUrl, shareTitle, shareContent, sharePicUrl);
            }
        }
    }

    /**
     * 微博认证授权回调类
     */
    private class SelfWbAuthListener implements WbAuthListener {

        @Override
        public void onSuccess(final Oauth2AccessToken token) {
            // Switches to the UI thread before touching the token and the share fields.
            PreviewPDFActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mAccessToken = token;
                    // Only a valid token is saved, so the next weiboAuthorize call can skip
                    // authorization.
                    if (mAccessToken.isSessionValid()) {
                        // 保存 Token 到 SharedPreferences
                        AccessTokenKeeper.writeAccessToken(mAct, mAccessToken);
                        if (appShare != null && StringUtil.isNotEmpty(appShare.getUrl())) {
                            ShareUtil.doShareWeibo(mAct, shareHandler, shareUrl, shareTitle, shareContent, sharePicUrl);
                        }
                    }
                }
            });
        }

        @Override
        public void cancel() {
            toastWarning("分享取消");
        }

        @Override
        public void onFailure(WbConnectErrorMessage errorMessage) {
            toastError(errorMessage.getErrorMessage());
        }
    }

}
