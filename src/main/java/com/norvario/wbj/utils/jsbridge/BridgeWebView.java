/*
 * A WebView with a two-way JSON message bridge to the page. Outgoing messages pass through doSend
 * and queueMessage, then either wait in startupMessages or are sent by dispatchMessage as a
 * javascript: URL that calls _handleMessageFromNative. Incoming messages reach
 * NativeBridge.postMessage, are posted to the main thread, and go to handleMessageFromJs. There
 * they either complete a stored response callback or invoke a registered or default handler. The
 * WebViewClient opens the queue when a page starts loading, then injects the script and flushes
 * the queue when it finishes.
 */
package com.norvario.wbj.utils.jsbridge;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 带 JS 桥的 WebView。
 * <p>
 * 页面加载完成后注入 window.WebViewJavascriptBridge，页面可以：
 * callHandler(name, data, callback) 调用本地用 registerHandler 注册的方法；
 * send(data, callback) 把消息交给默认处理方法；
 * registerHandler(name, fn) 注册方法给本地用 callHandler 调用。
 * 注入后页面会收到 WebViewJavascriptBridgeReady 事件。
 * <p>
 * 消息是 JSON：handlerName、data、callbackId（需要回复时），回复带 responseId 和 responseData。
 * 页面加载完成前本地发出的消息先排队，注入后再发送。
 */
public class BridgeWebView extends WebView implements WebViewJavascriptBridge {

	/** 页面里调用本地的对象名 */
	private static final String NATIVE_NAME = "WebViewJavascriptBridgeNative";
	/**
	 * Native callback ids look like "JAVA_CB_3_" followed by milliseconds, so they never collide
	 * with the page's "cb_" ids.
	 */
	private static final String CALLBACK_ID_FORMAT = "JAVA_CB_%s";

	/**
	 * The early return makes a repeated injection on the same page do nothing, so existing
	 * handlers and callbacks survive. In the page, post attaches a callbackId when a callback is
	 * given, and handle routes replies by responseId or dispatches to a named or default handler.
	 */
	private static final String BRIDGE_JS = "(function(){"
			+ "if(window.WebViewJavascriptBridge){return;}"
			+ "var handlers={};var callbacks={};var uid=1;var defaultHandler=null;"
			+ "function post(message,callback){"
			+ "if(callback){var id='cb_'+(uid++)+'_'+new Date().getTime();callbacks[id]=callback;message.callbackId=id;}"
			+ "window." + NATIVE_NAME + ".postMessage(JSON.stringify(message));}"
			+ "function handle(json){var message=JSON.parse(json);"
			+ "if(message.responseId){var cb=callbacks[message.responseId];if(cb){cb(message.responseData);delete callbacks[message.responseId];}return;}"
			+ "var responseCallback=null;"
			+ "if(message.callbackId){var cid=message.callbackId;responseCallback=function(responseData){post({responseId:cid,responseData:responseData});};}"
			+ "var handler=message.handlerName?handlers[message.handlerName]:defaultHandler;"
			+ "if(handler){handler(message.data,responseCallback);}}"
			+ "window.WebViewJavascriptBridge={"
			+ "init:function(h){defaultHandler=h;},"
			+ "registerHandler:function(name,h){handlers[name]=h;},"
			+ "callHandler:function(name,data,callback){post({handlerName:name,data:data},callback);},"
			+ "send:function(data,callback){post({data:data},callback);},"
			+ "_handleMessageFromNative:handle};"
			+ "var e=document.createEvent('Events');e.initEvent('WebViewJavascriptBridgeReady');e.bridge=window.WebViewJavascriptBridge;document.dispatchEvent(e);"
			+ "})();";

	/**
	 * Moves JavaScript-interface calls onto the UI thread, where the maps and the WebView are
	 * touched.
	 */
	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private final Map<String, BridgeHandler> messageHandlers = new HashMap<String, BridgeHandler>();
	/**
	 * An entry stays here until a message with its id as responseId arrives.
	 */
	private final Map<String, CallBackFunction> responseCallbacks = new HashMap<String, CallBackFunction>();
	/**
	 * Starts as DefaultHandler, which echoes the data back.
	 */
	private BridgeHandler defaultHandler = new DefaultHandler();
	/** 桥注入前要发给页面的消息 */
	private List<String> startupMessages = new ArrayList<String>();
	/**
	 * Incremented before each use, so the first id number is 1.
	 */
	private long uniqueId = 0;

	public BridgeWebView(Context context) {
		super(context);
		init();
	}

	public BridgeWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public BridgeWebView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	@SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
	private void init() {
		getSettings().setJavaScriptEnabled(true);
		// Exposes the object to page scripts under NATIVE_NAME; only methods marked
		// @JavascriptInterface can be called from the page.
		addJavascriptInterface(new NativeBridge(), NATIVE_NAME);
		setWebViewClient(new BridgeWebViewClient());
	}

	/**
	 * 页面 send 来的、没有处理方法名的消息交给它
	 */
	public void setDefaultHandler(BridgeHandler handler) {
		this.defaultHandler = handler;
	}

	/**
	 * 注册一个供页面 callHandler 调用的方法
	 */
	public void registerHandler(String handlerName, BridgeHandler handler) {
		// A null handler is ignored and does not remove an existing registration; registering a
		// name again replaces the earlier handler.
		if (handler != null) {
			messageHandlers.put(handlerName, handler);
		}
	}

	/**
	 * 调用页面用 registerHandler 注册的方法，页面的回复交给 callBack
	 */
	public void callHandler(String handlerName, String data, CallBackFunction callBack) {
		// The page routes by handlerName to handlers[name]; a name the page never registered gets
		// no handler call and therefore no reply.
		doSend(handlerName, data, callBack);
	}

	@Override
	public void send(String data) {
		send(data, null);
	}

	@Override
	public void send(String data, CallBackFunction responseCallback) {
		// Without a handlerName, the page uses the handler it passed to init.
		doSend(null, data, responseCallback);
	}

	private void doSend(String handlerName, String data, CallBackFunction responseCallback) {
		JSONObject message = new JSONObject();
		try {
			if (handlerName != null) {
				message.put("handlerName", handlerName);
			}
			// data is a string, so structured payloads travel as JSON text inside the JSON
			// message; a null data is left out of the message by put.
			message.put("data", data);
			if (responseCallback != null) {
				// For example, the third send that carries a callback gets "JAVA_CB_3_" followed
				// by the current milliseconds.
				String callbackId = String.format(CALLBACK_ID_FORMAT, ++uniqueId + "_" + System.currentTimeMillis());
				responseCallbacks.put(callbackId, responseCallback);
				message.put("callbackId", callbackId);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			return;
		}
		queueMessage(message.toString());
	}

	private void queueMessage(String json) {
		// startupMessages is non-null from construction until the first onPageFinished, and again
		// from each onPageStarted, so messages sent while a page loads are buffered in order.
		if (startupMessages != null) {
			startupMessages.add(json);
		} else {
			dispatchMessage(json);
		}
	}

	private void dispatchMessage(String json) {
		// JSONObject.quote turns the JSON into a JavaScript string literal. Each "%" is escaped as
		// "%25" because loadUrl URL-decodes javascript: URLs, so a literal "%41" would otherwise
		// arrive as "A".
		String js = "javascript:WebViewJavascriptBridge._handleMessageFromNative(" + JSONObject.quote(json).replace("%", "%25") + ");";
		loadUrl(js);
	}

	/**
	 * 处理页面发来的消息：回复、或调用本地的处理方法。在主线程中运行。
	 */
	private void handleMessageFromJs(String json) {
		try {
			JSONObject message = new JSONObject(json);
			// With a null fallback, optString returns null for an absent key, so presence of the
			// key is the test.
			String responseId = message.optString("responseId", null);
			if (responseId != null) {
				// remove makes each callback fire at most once; an unknown or repeated responseId
				// is ignored.
				CallBackFunction function = responseCallbacks.remove(responseId);
				if (function != null) {
					function.onCallBack(message.optString("responseData", null));
				}
				return;
			}
			final String callbackId = message.optString("callbackId", null);
			CallBackFunction responseFunction;
			if (callbackId != null) {
				// The reply goes through queueMessage, so if a new page has started loading, it
				// waits for that page's bridge.
				responseFunction = new CallBackFunction() {
					@Override
					public void onCallBack(String data) {
						JSONObject response = new JSONObject();
						try {
							response.put("responseId", callbackId);
							response.put("responseData", data);
						} catch (JSONException e) {
							e.printStackTrace();
							return;
						}
						queueMessage(response.toString());
					}
				};
			} else {
				// 页面不需要回复
				responseFunction = new CallBackFunction() {
					@Override
					public void onCallBack(String data) {
					}
				};
			}
			String handlerName = message.optString("handlerName", null);
			// When the handlerName was never registered, handler is null and the message is
			// dropped with no reply; only messages without a name reach defaultHandler.
			BridgeHandler handler = handlerName != null ? messageHandlers.get(handlerName) : defaultHandler;
			if (handler != null) {
				// Handlers run on the main thread and may reply later by calling the function they
				// were given.
				handler.handler(message.optString("data", null), responseFunction);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 页面调用的本地对象。JS 调用来自后台线程，转到主线程处理。
	 */
	private class NativeBridge {
		@JavascriptInterface
		public void postMessage(final String json) {
			// Methods marked @JavascriptInterface run on a WebView background thread, and posting
			// keeps all map access on the main thread.
			mainHandler.post(new Runnable() {
				@Override
				public void run() {
					handleMessageFromJs(json);
				}
			});
		}
	}

	private class BridgeWebViewClient extends WebViewClient {
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
			// 新页面还没有桥，期间的消息先排队
			if (startupMessages == null) {
				startupMessages = new ArrayList<String>();
			}
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			// The script is injected after every finished load, because a new document has no
			// bridge object.
			loadUrl("javascript:" + BRIDGE_JS);
			List<String> pending = startupMessages;
			// Nulling the queue before flushing makes later messages go out directly, while the
			// pending list is sent in its original order.
			startupMessages = null;
			if (pending != null) {
				for (String json : pending) {
					dispatchMessage(json);
				}
			}
		}
	}
}
