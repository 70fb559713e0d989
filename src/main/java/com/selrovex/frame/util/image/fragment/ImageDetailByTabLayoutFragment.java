/*
 * Shows one image that can be zoomed and panned through PhotoViewAttacher, with the image source
 * and its kind passed in as fragment arguments by newInstance. onCreate reads those arguments and
 * builds loader options that use Constants.no_pic as the placeholder. onCreateView inflates the
 * view, attaches the zoom helper and creates the progress dialog, so it has to run before
 * onActivityCreated, which uses all three. onActivityCreated picks a loading path by ImageType:
 * byte strings and resource ids are set on the view directly, and every other type goes through
 * loadImage after its URL is rewritten. Once any image arrives, mAttacher.update is called so the
 * zoom state fits the new picture.
 */
package com.selrovex.frame.util.image.fragment;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import com.selrovex.frame.R;
import com.selrovex.frame.application.WhawkApplication;
import com.selrovex.frame.component.LoadProgress;
import com.selrovex.frame.constants.Constants;
import com.selrovex.frame.util.FileUtil;
import com.selrovex.frame.util.ImageUtil;
import com.selrovex.frame.util.StringUtil;
import com.selrovex.frame.util.image.PhotoViewAttacher;
import com.selrovex.frame.util.image.ShowImageByTabLayoutActivity;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.io.File;
import java.util.Map;

public class ImageDetailByTabLayoutFragment extends Fragment {

    /**
     * Starts as the raw argument and is rewritten in onActivityCreated into the URI the loader
     * gets, except for the byte type, where it stays the encoded image, and the local-resource
     * type, where it stays a number string.
     */
    private String mImageUrl;
    private ImageUtil.ImageType mImageType;
    private ImageView mImageView;
    private PhotoViewAttacher mAttacher;

    private ImageLoader imageLoader;
    private DisplayImageOptions options;


    private LoadProgress progressBar;

    /**
     * picUrl is stored as a string and picType is cast to ImageType, so any other object under
     * picType throws ClassCastException here. A null type is stored as null and later takes the
     * default branch in onActivityCreated.
     */
    public static ImageDetailByTabLayoutFragment newInstance(Map<String, Object> map) {
        final ImageDetailByTabLayoutFragment f = new ImageDetailByTabLayoutFragment();

        final Bundle args = new Bundle();
        args.putString("url", StringUtil.toString(map.get(ShowImageByTabLayoutActivity.picUrl)));
        args.putSerializable("type", (ImageUtil.ImageType) map.get(ShowImageByTabLayoutActivity.picType));
        f.setArguments(args);

        return f;
    }

    public ImageDetailByTabLayoutFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments, both fields stay null.
        mImageUrl = getArguments() != null ? getArguments().getString("url") : null;
        mImageType = getArguments() != null ? (ImageUtil.ImageType) getArguments().getSerializable("type") : null;

        imageLoader =  ImageLoader.getInstance();
        // Zero is never a valid Android resource id. The placeholder is needed for empty URIs and
        // failed loads, so the fragment fails at creation time.
        if (Constants.no_pic == 0) {
            throw new RuntimeException("你必须指定Constants.no_pic所指向的图片");
        }
        // Caching on both memory and disc means flipping back to a page already seen does not
        // download the image again.
        options = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(Constants.no_pic)
                .showImageOnFail(Constants.no_pic)
                .cacheInMemory(true)
                .cacheOnDisc(true)
                .bitmapConfig(Bitmap.Config.ARGB_8888)
                .build();

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.common_image_detail, container, false);
        mImageView = (ImageView) v.findViewById(R.id.image);
        mAttacher = new PhotoViewAttacher(mImageView);

        // Only a ShowImageByTabLayoutActivity host reacts to a tap: a GONE title container becomes
        // VISIBLE, and any other state (INVISIBLE too) becomes GONE.
        mAttacher.setOnPhotoTapListener(new PhotoViewAttacher.OnPhotoTapListener () {

            @Override
            public void onPhotoTap(View view, float x, float y) {
                if(getActivity() instanceof ShowImageByTabLayoutActivity){
                    ShowImageByTabLayoutActivity mActivity = (ShowImageByTabLayoutActivity) getActivity();
                    if(mActivity.ll_total_title_container.getVisibility() == View.GONE)
                        mActivity.ll_total_title_container.setVisibility(View.VISIBLE);
                    else
                        mActivity.ll_total_title_container.setVisibility(View.GONE);
                }
            }
        });

        // Shown when a load starts and dismissed on failure, cancel or completion. It is not used
        // for the byte and resource branches.
        progressBar = LoadProgress.createDialog(inflater.getContext());

        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // With an empty URL nothing is loaded, and the no_pic placeholder is not shown either,
        // because loadImage is never called.
        if(StringUtil.isEmpty(mImageUrl)){
            return;
        }


        if(mImageType == ImageUtil.ImageType.ImageTypeByte){
            ImageUtil.convertStringToIcon(mImageUrl, mImageView);
            mAttacher.update();
        }else if(mImageType == ImageUtil.ImageType.ImageTypeNormal || mImageType == ImageUtil.ImageType.ImageTypeSmall){
            // No separator is added, so the stored service base and the relative path together
            // must supply the slash between them.
            mImageUrl = WhawkApplication.userInfoSave.serviceUrl + mImageUrl;
            loadImage();
        }else if(mImageType == ImageUtil.ImageType.ImageTypeCustomer){
            // Customer URLs are passed to the loader unchanged.
            loadImage();
        }else if(mImageType == ImageUtil.ImageType.ImageTypeLocalRes){
            // Here the string holds a resource id, which is parsed to an int and set without the
            // loader or the progress dialog.
            mImageView.setImageResource(StringUtil.toInt(mImageUrl));
            mAttacher.update();
        }else if(mImageType == ImageUtil.ImageType.ImageTypeLocal){
            // The local path is converted to a URI string by FileUtil before loading.
            mImageUrl = FileUtil.getUri(getContext(), new File(mImageUrl), false).toString();
            loadImage();
        }
        else{
            // Strings that start with "http" are left as they are. For other strings, the file:
            // prefix is added only when the path exists on this device.
            if(!mImageUrl.startsWith("http")) {
                File file = new File(mImageUrl);
                //隨便給一个存在的路徑那么丛本地讀取
                if (file.exists())
                    mImageUrl = "file:///" + mImageUrl;
                else
                    mImageUrl = "" + mImageUrl;
            }
            loadImage();
        }
    }

    private void loadImage(){
        // The listener ties the progress dialog to the load: it shows on start, and each of the
        // three end callbacks dismisses it.
        imageLoader.displayImage(mImageUrl, mImageView,options, new SimpleImageLoadingListener(){

            @Override
            public void onLoadingStarted(String imageUri, View view) {
                progressBar.show();
            }
            @Override
            public void onLoadingFailed(String imageUri, View view,FailReason failReason) {
                String message;
                // Each known failure type picks its own message, and any other type falls to the
                // default message.
                switch (failReason.getType()) {
                    case IO_ERROR:
                        message = "下载错误";
                        break;
                    case DECODING_ERROR:
                        message = "图片无法显示";
                        break;
                    case NETWORK_DENIED:
                        message = "网络有问题，无法下载";
                        break;
                    case OUT_OF_MEMORY:
                        message = "图片太大无法显示";
                        break;
                    default:
                        message = "未知的错误";
                        break;
                }
                // No toast once the fragment has left its activity.
                if (getActivity() != null)
                    Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
                progressBar.dismiss();
            }
            @Override
            public void onLoadingCancelled(String imageUri, View view) {
                progressBar.dismiss();
            }
            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                progressBar.dismiss();
                // The attacher is refreshed only once the bitmap is in the view, so its zoom
                // limits and matrix fit the loaded image's size.
                mAttacher.update();
            }
        });
    }

}
