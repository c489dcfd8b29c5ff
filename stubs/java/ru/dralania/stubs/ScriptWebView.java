/*
 * Runs "javascript:" addresses in Rhino against the registered bridge objects, and reports any
 * other address as loaded at once.
 */
package ru.dralania.stubs;

import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.ContextFactory;
import org.mozilla.javascript.NativeJavaObject;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;
import org.mozilla.javascript.WrapFactory;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowWebView;

/**
 * Stand-in for the WebView's script engine, which Robolectric lacks: a "javascript:" address runs
 * its script in Mozilla Rhino with a window object holding every object given to
 * addJavascriptInterface; any other address is a page that has finished loading at once. Both run
 * on the calling thread. As on Android for an app that targets SDK 17 or later, as this one does,
 * a script sees only the methods marked @JavascriptInterface of these objects and of the objects
 * that they return.
 * Enabled through robolectric.properties.
 */
@Implements(WebView.class)
public class ScriptWebView extends ShadowWebView {
	@RealObject
	private WebView realWebView;
	private final Map<String, Object> bridges = new HashMap<String, Object>();

	private static final ContextFactory JAVA_ACCESS = new ContextFactory() {
		@Override
		protected boolean hasFeature(Context cx, int featureIndex) {
			// the bridges are package-private classes
			return featureIndex == Context.FEATURE_ENHANCED_JAVA_ACCESS || super.hasFeature(cx, featureIndex);
		}
	};

	private static final WrapFactory MARKED_METHODS_ONLY = new WrapFactory() {
		@Override
		public Scriptable wrapAsJavaObject(Context cx, Scriptable scope, Object javaObject, Class<?> staticType) {
			return new NativeJavaObject(scope, javaObject, staticType) {
				@Override
				public Object get(String name, Scriptable start) {
					for (Method method : javaObject.getClass().getMethods()) {
						if (method.getName().equals(name) && method.isAnnotationPresent(JavascriptInterface.class)) return super.get(name, start);
					}
					return NOT_FOUND;
				}
			};
		}
	};

	@Implementation
	@Override
	protected void addJavascriptInterface(Object object, String name) {
		super.addJavascriptInterface(object, name);
		bridges.put(name, object);
	}

	@Implementation
	@Override
	protected void loadUrl(String url) {
		super.loadUrl(url);
		if (url.startsWith("javascript:")) {
			Context cx = JAVA_ACCESS.enterContext();
			try {
				cx.setOptimizationLevel(-1);
				cx.setWrapFactory(MARKED_METHODS_ONLY);
				// A new scope is built for each call, so a variable set by one script is gone in
				// the next, unlike a real page, whose globals remain until it is left. Here window
				// holds only the bridges, with no document.
				Scriptable scope = cx.initStandardObjects();
				Scriptable window = cx.newObject(scope);
				for (Map.Entry<String, Object> bridge : bridges.entrySet()) {
					ScriptableObject.putProperty(window, bridge.getKey(), Context.javaToJS(bridge.getValue(), scope));
				}
				ScriptableObject.putProperty(scope, "window", window);
				cx.evaluateString(scope, url.substring("javascript:".length()), "page", 1, null);
			} finally {
				Context.exit();
			}
		} else {
			WebViewClient client = getWebViewClient();
			// Only onPageFinished is called, with no onPageStarted before it and no content
			// loaded, where a real WebView calls both.
			if (client != null) client.onPageFinished(realWebView, url);
		}
	}
}
