/*
 * Hands image buffers to a native decoding library on background threads. The static block loads
 * that library when the class is first used, and init_jni passes a Context, a Handler and a server
 * address string into it. Each public decode call wraps its arguments in a DecodeTask and runs it
 * on AsyncTask's shared thread pool, so the caller returns at once and several decodes can
 * overlap. The task picks the gray or YUV420SP native entry point by a format code and only logs
 * the native result.
 */
package com.garrovo.decoder;

import android.content.Context;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Handler;
import android.util.Log;

public class GMYDecoder {

	public static final int REQUESTING_SERVER_DATA = 0;
	public static final int REQUEST_SERVER_DATA_SUCCESS = 1;
	public static final int REQUEST_SERVER_DATA_FAIL = 2;
	public static final int DECODE_FAIL = 3;
	public native static int init_jni(Context context, Handler msgHandler, String serverIp);

	public static void grayImageDecode(byte[] img, int imgW, int imgH, Rect rcDec, String ext) {
		new DecodeTask(img, 0, imgW, imgH, rcDec, ext).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	public static void yuv420spImageDecode(byte[] img, int imgW, int imgH, Rect rcDec, String ext) {
		new DecodeTask(img, 1, imgW, imgH, rcDec, ext).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	private static class DecodeTask extends AsyncTask<Void, Void, Void> {
		private byte[]	m_img;
		private int		m_fmt;
		private int		m_imgW;
		private int		m_imgH;
		private String  	m_strExt;
		private Rect     m_decRect;
		
		/**
		 * The image array is stored by reference, so its contents are read when the task runs, not
		 * when it is queued.
		 */
		public DecodeTask(byte[] img, int format, int imgW, int imgH, Rect rcDec, String ext) {
			this.m_img = img;
			this.m_fmt = format;
			this.m_imgW = imgW;
			this.m_imgH = imgH;
			this.m_strExt = ext;
			this.m_decRect = rcDec;
		}
		
		@Override
		protected Void doInBackground(Void... params) {
			int result = 0;
			// Format 0 is gray and 1 is YUV420SP; any other value calls neither and leaves result
			// at 0.
			if (this.m_fmt == 0)
				result = grayImageDecode_jni(this.m_img, this.m_imgW, this.m_imgH, m_decRect.left, m_decRect.top, m_decRect.right, m_decRect.bottom, this.m_strExt);
			else if(this.m_fmt == 1)
				result = yuv420spImageDecode_jni(this.m_img, this.m_imgW, this.m_imgH, m_decRect.left, m_decRect.top, m_decRect.right, m_decRect.bottom, this.m_strExt);
			Log.d("decoder","kkresult="+result+"ext="+m_strExt);
			return null;
		}
	}
	
	public native static int release_jni();

	public native static int grayImageDecode_jni(byte[] img, int imgW, int imgH, int l, int t, int r, int b, String ext);

	public native static int yuv420spImageDecode_jni(byte[] img, int imgW, int imgH, int l, int t, int r, int b, String ext);

	
	static {
		// Runs once at class initialization, so every native method is bound before its first
		// call.
		System.loadLibrary("GMYDecoderJNI");
	}

}
