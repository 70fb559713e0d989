/*
 * Extends WebView with a JSON message bridge in both directions. Page script calls the injected
 * _dsbridge object. Its call looks up a registered object by namespace and a public
 * @JavascriptInterface method by name, runs it on the main thread and returns JSON with code and
 * data; async methods reply later through a CompletionHandler that evaluates a page callback.
 * Native callHandler calls are queued until the page signals dsinit, then sent through
 * window._handleMessageFromNative, and replies are matched to OnReturnValue handlers by id.
 * Loading a new page or reloading resets the queue.
 */
package com.selrovex.jzrealestateregistrationapp.utils.dsbridge;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;

import org.json.JSONArray;
import org.json.JSONObject;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;

/**
 * 带js桥的WebView：页面（引入dsbridge.js）通过 window._dsbridge.call(method, argJson) 调用
 * addJavascriptObject 注册的对象中带 @JavascriptInterface 的方法：
 * 同步方法形如 method(Object)，异步方法形如 method(Object, CompletionHandler)。
 * 原生也可通过 callHandler 调用页面注册的js方法并取得返回值。
 */
public class DWebView extends WebView {

    private static final String TAG = "DWebView";
    private static final String BRIDGE_NAME = "_dsbridge";
    /**
     * dsbridge.js 调用的内部命名空间
     */
    private static final String INNER_NAMESPACE = "_dsb";

    /**
     * Static, so setWebContentsDebuggingEnabled turns error logging on for every instance.
     */
    private static boolean isDebug = false;

    /**
     * Keyed by namespace, with "" as the default; registering again under a namespace replaces the
     * earlier object.
     */
    private final Map<String, Object> javaScriptNamespaceInterfaces = new HashMap<>();
    /**
     * Pending native-to-page calls by callback id; an entry stays until the page reports complete.
     */
    private final Map<Integer, OnReturnValue> handlerMap = new HashMap<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * 页面调用 dsinit 之前的原生调用先排队，为null表示页面已就绪
     */
    private List<CallInfo> callInfoList = new ArrayList<>();
    /**
     * Pre-incremented for each call, so the first id is 1; it is changed only inside a main-thread
     * runnable.
     */
    private int callID = 0;

    public DWebView(Context context) {
        super(context);
        init();
    }

    public DWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * 开启WebView调试，同时打开桥的错误日志
     */
    public static void setWebContentsDebuggingEnabled(boolean enabled) {
        WebView.setWebContentsDebuggingEnabled(enabled);
        isDebug = enabled;
    }

    @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
    private void init() {
        WebSettings settings = getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        // 接口只对之后加载的页面生效，所以在构造时就加上
        super.addJavascriptInterface(new BridgeInterface(), BRIDGE_NAME);
        // The internal _dsb object lets the page query native methods, close the page, signal
        // dsinit and return values.
        addJavascriptObject(new InnerJavascriptObject(), INNER_NAMESPACE);
    }

    /**
     * 注册供页面调用的对象
     *
     * @param object    带 @JavascriptInterface 方法的对象
     * @param namespace 命名空间，为null时为默认命名空间
     */
    public void addJavascriptObject(Object object, String namespace) {
        if (namespace == null) {
            namespace = "";
        }
        javaScriptNamespaceInterfaces.put(namespace, object);
    }

    /**
     * 调用页面注册的js方法
     */
    public <T> void callHandler(String method, OnReturnValue<T> handler) {
        callHandler(method, null, handler);
    }

    public <T> void callHandler(final String method, final Object[] args, final OnReturnValue<T> handler) {
        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                // The handler is stored before the script is sent, so even a fast reply finds it.
                CallInfo callInfo = new CallInfo(method, ++callID, args);
                if (handler != null) {
                    handlerMap.put(callInfo.callbackId, handler);
                }
                // Before the page's dsinit the list exists and calls wait in it; afterwards it is
                // null and calls go straight to the page.
                if (callInfoList != null) {
                    callInfoList.add(callInfo);
                } else {
                    dispatchJavascriptCall(callInfo);
                }
            }
        });
    }

    /**
     * 查询页面是否注册了某个js方法
     */
    public void hasJavascriptMethod(String handlerName, OnReturnValue<Boolean> existCallback) {
        callHandler("_hasJavascriptMethod", new Object[]{handlerName}, existCallback);
    }

    @Override
    public void loadUrl(final String url) {
        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                // javascript: URLs run in the current page, so they keep the queue state; any
                // other URL starts a page that must call dsinit again.
                if (url != null && !url.startsWith("javascript:")) {
                    resetCallInfoList();
                }
                DWebView.super.loadUrl(url);
            }
        });
    }

    @Override
    public void loadUrl(final String url, final Map<String, String> additionalHttpHeaders) {
        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                if (url != null && !url.startsWith("javascript:")) {
                    resetCallInfoList();
                }
                DWebView.super.loadUrl(url, additionalHttpHeaders);
            }
        });
    }

    @Override
    public void reload() {
        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                resetCallInfoList();
                DWebView.super.reload();
            }
        });
    }

    /**
     * 新页面要重新调用 dsinit 后才能接收原生调用
     */
    private void resetCallInfoList() {
        callInfoList = new ArrayList<>();
    }

    /**
     * Sends queued calls in order, then nulls the list so later calls dispatch directly; a second
     * dsinit finds null and does nothing.
     */
    private void dispatchStartupQueue() {
        if (callInfoList != null) {
            for (CallInfo info : callInfoList) {
                dispatchJavascriptCall(info);
            }
            callInfoList = null;
        }
    }

    private void dispatchJavascriptCall(CallInfo info) {
        // CallInfo.toString yields a {method, callbackId, data} JSON object, inserted into the
        // script as an object literal.
        evaluateJavascriptOnMain(String.format("window._handleMessageFromNative(%s)", info.toString()));
    }

    /**
     * 在主线程执行js，任何线程都可调用，不抛出异常
     */
    private void evaluateJavascriptOnMain(final String script) {
        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                try {
                    DWebView.super.evaluateJavascript(script, null);
                } catch (Exception e) {
                    printDebugInfo("evaluateJavascript failed: " + e);
                }
            }
        });
    }

    private void runOnMainThread(Runnable runnable) {
        // On the main thread the runnable runs at once, before this method returns; from other
        // threads it is posted and runs later.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            mainHandler.post(runnable);
        }
    }

    private void printDebugInfo(String error) {
        if (isDebug) {
            Log.e(TAG, error);
        }
    }

    /**
     * "namespace.method" 拆分为命名空间和方法名，没有"."时为默认命名空间
     */
    private static String[] parseNamespace(String method) {
        // lastIndexOf splits at the last dot: "a.b.c" gives namespace "a.b" and method "c"; "test"
        // gives "" and "test".
        int pos = method.lastIndexOf('.');
        String namespace = "";
        if (pos != -1) {
            namespace = method.substring(0, pos);
            method = method.substring(pos + 1);
        }
        return new String[]{namespace, method};
    }

    /**
     * 查找方法：先找异步形式 (Object, CompletionHandler)，再找同步形式 (Object)。
     * 没有 @JavascriptInterface 的方法不可调用，返回null。
     */
    private static Method findMethod(Class<?> cls, String name) {
        Method method = null;
        try {
            // getMethod finds only public methods; if both forms exist, the async one is chosen.
            method = cls.getMethod(name, Object.class, CompletionHandler.class);
        } catch (Exception e) {
            try {
                method = cls.getMethod(name, Object.class);
            } catch (Exception ignore) {
            }
        }
        // If the async form exists without the annotation, null is returned even when an annotated
        // sync form exists.
        if (method != null && method.getAnnotation(JavascriptInterface.class) == null) {
            return null;
        }
        return method;
    }

    /**
     * 页面调用原生的入口，运行在WebView的JavaBridge线程。
     * 被调用的方法都在主线程执行：同步方法等待其返回，异步方法投递后立即返回。
     */
    private String call(String methodName, String argStr) {
        JSONObject ret = new JSONObject();
        try {
            // code starts at -1, so every early return reports failure.
            ret.put("code", -1);
            String[] nameStr = parseNamespace(methodName.trim());
            final Object jsb = javaScriptNamespaceInterfaces.get(nameStr[0]);
            if (jsb == null) {
                printDebugInfo("Js bridge called, but can't find a corresponded JavascriptInterface object: " + methodName);
                return ret.toString();
            }
            Object arg = null;
            String callback = null;
            // argStr must be a JSON object; text that does not parse throws and ends in the catch
            // with code -1.
            JSONObject args = new JSONObject(argStr);
            if (args.has("_dscbstub")) {
                // _dscbstub names the page function that receives an async result; without it, the
                // async handler drops its value.
                callback = args.getString("_dscbstub");
            }
            if (args.has("data")) {
                arg = args.get("data");
            }
            final Method method = findMethod(jsb.getClass(), nameStr[1]);
            if (method == null) {
                printDebugInfo("Not find method \"" + methodName + "\" implementation, or it has no @JavascriptInterface.");
                return ret.toString();
            }
            method.setAccessible(true);
            final Object data = arg;
            // Two parameters means findMethod returned the async form (Object, CompletionHandler).
            if (method.getParameterTypes().length == 2) {
                final CompletionHandler handler = new BridgeCompletionHandler(callback);
                // The async call is posted, not awaited, so code 0 only means it was dispatched;
                // errors thrown inside are logged, not returned.
                runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            method.invoke(jsb, data, handler);
                        } catch (Throwable e) {
                            printDebugInfo("Call failed: " + methodName + " " + causeOf(e));
                        }
                    }
                });
                ret.put("code", 0);
                return ret.toString();
            }
            // Blocks this bridge thread until the main thread has run the method; the result goes
            // into data.
            Object retData = invokeSyncOnMainThread(method, jsb, data);
            ret.put("code", 0);
            ret.put("data", retData);
            return ret.toString();
        } catch (Throwable e) {
            printDebugInfo("Call failed: " + methodName + " " + causeOf(e));
            try {
                // Rebuilt so the failure reply holds only code -1.
                ret = new JSONObject();
                ret.put("code", -1);
            } catch (Exception ignore) {
            }
            return ret.toString();
        }
    }

    private Object invokeSyncOnMainThread(final Method method, final Object target, final Object arg) throws Exception {
        // Already on the main thread, posting and then waiting would deadlock, so the method is
        // invoked directly.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            return method.invoke(target, arg);
        }
        FutureTask<Object> task = new FutureTask<>(new Callable<Object>() {
            @Override
            public Object call() throws Exception {
                return method.invoke(target, arg);
            }
        });
        // FutureTask is a Runnable, so the Handler runs it on the main thread while get() waits
        // here for the result.
        mainHandler.post(task);
        try {
            return task.get();
        } catch (ExecutionException e) {
            throw new Exception(e.getCause());
        }
    }

    private static Throwable causeOf(Throwable e) {
        // Peels reflection and future wrappers so the log shows the underlying error.
        while ((e instanceof InvocationTargetException || e instanceof ExecutionException) && e.getCause() != null) {
            e = e.getCause();
        }
        return e;
    }

    /**
     * 异步调用的回调：把结果交给页面中名为 callbackId 的函数。
     * 可在任何线程调用，页面已变化时也不抛出异常。
     */
    private class BridgeCompletionHandler implements CompletionHandler<Object> {
        private final String callbackId;

        BridgeCompletionHandler(String callbackId) {
            this.callbackId = callbackId;
        }

        @Override
        public void complete(Object retValue) {
            // Without a callback name there is no page function to call, so the value is dropped.
            if (callbackId == null) {
                return;
            }
            try {
                JSONObject ret = new JSONObject();
                ret.put("code", 0);
                ret.put("data", retValue);
                // The script passes the data field to the page function, then deletes window's
                // property of that name.
                evaluateJavascriptOnMain(String.format("%s(%s.data);delete window.%s", callbackId, ret.toString(), callbackId));
            } catch (Exception e) {
                printDebugInfo("complete failed: " + e);
            }
        }
    }

    /**
     * 以 _dsbridge 之名注入页面的对象
     */
    private class BridgeInterface {
        /**
         * Exposed to page script as window._dsbridge.call; WebView runs it on its JavaBridge
         * thread, not the main thread.
         */
        @JavascriptInterface
        public String call(String methodName, String argStr) {
            return DWebView.this.call(methodName, argStr);
        }
    }

    /**
     * dsbridge.js 使用的内部方法（命名空间 _dsb）
     */
    private class InnerJavascriptObject {

        @JavascriptInterface
        public boolean hasNativeMethod(Object args) throws Exception {
            // args is the parsed data value; the page must send a JSON object with name and type,
            // or the cast or getString throws.
            JSONObject jsonObject = (JSONObject) args;
            String[] nameStr = parseNamespace(jsonObject.getString("name").trim());
            String type = jsonObject.getString("type").trim();
            Object jsb = javaScriptNamespaceInterfaces.get(nameStr[0]);
            if (jsb == null) {
                return false;
            }
            Method method = findMethod(jsb.getClass(), nameStr[1]);
            if (method == null) {
                return false;
            }
            boolean asyn = method.getParameterTypes().length == 2;
            // Type "all" matches either form, "asyn" only two-parameter methods and "syn" only
            // one-parameter ones; any other type gives false.
            return "all".equals(type) || (asyn && "asyn".equals(type)) || (!asyn && "syn".equals(type));
        }

        @JavascriptInterface
        public void closePage(Object object) {
            // The Activity is finished only when the view's context is an Activity; otherwise
            // nothing happens.
            Context context = getContext();
            if (context instanceof Activity) {
                ((Activity) context).finish();
            }
        }

        /**
         * 页面已注册好js方法，发出排队的原生调用
         */
        @JavascriptInterface
        public void dsinit(Object jsonObject) {
            dispatchStartupQueue();
        }

        /**
         * 页面返回callHandler的结果
         */
        @JavascriptInterface
        public void returnValue(Object obj) throws Exception {
            JSONObject jsonObject = (JSONObject) obj;
            // Each reply carries the id from CallInfo; complete false keeps the handler for
            // further values with the same id.
            int id = jsonObject.getInt("id");
            boolean isCompleted = jsonObject.getBoolean("complete");
            OnReturnValue handler = handlerMap.get(id);
            Object data = null;
            if (jsonObject.has("data")) {
                data = jsonObject.get("data");
            }
            // Replies for unknown or already removed ids are ignored.
            if (handler != null) {
                handler.onValue(data);
                if (isCompleted) {
                    handlerMap.remove(id);
                }
            }
        }
    }

    /**
     * 一次原生对js的调用
     */
    private static class CallInfo {
        private final String data;
        private final int callbackId;
        private final String method;

        CallInfo(String handlerName, int id, Object[] args) {
            if (args == null) {
                args = new Object[0];
            }
            // Arguments become JSON array text; null or empty args give "[]".
            data = new JSONArray(Arrays.asList(args)).toString();
            callbackId = id;
            method = handlerName;
        }

        @Override
        public String toString() {
            JSONObject jo = new JSONObject();
            try {
                jo.put("method", method);
                jo.put("callbackId", callbackId);
                // data goes in as a string, so the page receives the argument array as JSON text
                // inside the message.
                jo.put("data", data);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return jo.toString();
        }
    }
}
