package ru.dralania.pa.operators;

import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.Properties;

import ru.dralania.pa.GUI;

class MTSJavaScript{
	/**
	 * Holds script waiting for the next page load; it is emptied after running so that a later
	 * page finish does not run it again.
	 */
	private String NeedEval="";
	private MTS op;
	private WebView browser;
	/**
	 * Written on the JavaScript bridge thread and polled by the thread in ShowOperatorCapcha,
	 * hence volatile.
	 */
	public volatile Boolean ready=false;

	public MTSJavaScript(MTS _op){
		op=_op;
		browser=new WebView(GUI.Act);
		browser.getSettings().setJavaScriptEnabled(true);
		browser.addJavascriptInterface(new MyJavaScriptInterface(), "OUT");
		browser.setVisibility(View.INVISIBLE);
		browser.setWebViewClient(new WebViewClient(){
			public void onPageFinished(WebView view, String url) {
			    if (NeedEval.length()>0)
			    Eval();	
	        }
		});
	}
	
	public void Eval(){
		browser.loadUrl("javascript:"+NeedEval);
		NeedEval="";
	}
	
	public void ParseJS(String str){
		ready=false;
		// Every occurrence is replaced, so jQuery("form") becomes the bridge call
		// OUT.jQuery("form").
		str=str.replaceAll("jQuery", "window.OUT.jQuery");
		NeedEval=str+"window.OUT.Test();";
		browser.loadUrl("about:blank");
		//за функцию при onPageFinished выполняется Eval
	}
	
	/**
	 * Records an element's name, attributes and children; each method returns this so that chained
	 * script calls such as .attr(...).val(...) keep working.
	 */
	class jQuery{
		private String ObjectName="";
		private Properties prop= new Properties();
		private List<jQuery> objects= new ArrayList<jQuery>();
		public jQuery parent=null;
		
		public jQuery(String str){
			ObjectName = str;
		}
		
		@JavascriptInterface
		public jQuery attr(String s1, String s2){
			prop.put(s1, s2);
			return this;
		}
		
		@JavascriptInterface
		public jQuery addClass(String s1){
			String str = prop.getProperty("class");
			// Classes accumulate separated by spaces: addClass("a") then addClass("b") gives "a
			// b".
			if (str==null) prop.put("class", s1);
			else prop.put("class",str +" "+s1);
			return this;
		}
		
		@JavascriptInterface
		public jQuery val(String s1){
			prop.put("value", s1);
			return this;
		}
		
		@JavascriptInterface
		public jQuery append(jQuery obj){
			// Setting parent is what lets remove detach the child later; a root has no parent, so
			// remove leaves forms in genObjects.
			obj.parent=this;
			objects.add(obj);
			return this;
		}
		
		@JavascriptInterface
		public void remove(){
			if (parent!=null) parent.objects.remove(this);
		}
	}
	
	
	class MyJavaScriptInterface {

		/**
		 * Only elements created with the name "form" (in any case) are kept here; other elements
		 * are reachable only through append.
		 */
		List<jQuery> genObjects= new ArrayList<jQuery>();
		
		@JavascriptInterface
		public void Test(){
			Properties prop=RenderString(genObjects, null);
			op.SetJavaScriptParametrs(prop);
			ready=true;
		}

		/**
		 * Depth-first: children are added before their parent, and any element with a name adds
		 * name to value, with the value defaulting to "". A later element with the same name
		 * overwrites an earlier one.
		 */
		private Properties RenderString(List<jQuery> objects, Properties prop){
			if (prop==null) prop=new Properties();
			for (jQuery jq:objects){
				if (jq.objects.size()>0) prop=RenderString(jq.objects, prop);
				if(jq.prop.getProperty("name")!=null) prop.put(jq.prop.getProperty("name"), jq.prop.getProperty("value", ""));
			}
			return prop;
		}
		
		@JavascriptInterface
		public jQuery jQuery(String s1){
			jQuery res = new jQuery(s1);
			if (s1.equalsIgnoreCase("form")) genObjects.add(res);
			return res;
		}
		
	@JavascriptInterface
	public jQuery jQuery(String s1, jQuery obj){ //обрати внимание что мы собираем формы и парсим только их!
		jQuery res = null;
		if (s1.indexOf(".")!=-1){ //Ищем по классам
			String name = s1.substring(0, s1.indexOf("."));
			String clas = s1.substring(s1.indexOf(".")+1);
			for (jQuery jq:obj.objects){
				if (jq.ObjectName.indexOf(name)!=-1&&jq.prop.getProperty("class", "").indexOf(clas)!=-1){
					res=jq; //кстати мы ищем точно строку какая нам попалась но не простой класс!
					break;
				}
			}
			return res;
		} //по классам --------------------------------- Поиск объекта по свойствам
		// "input[name=\"x\"][type=y]" is split into the pairs name=x and type=y, with quotes
		// stripped. The match is the first child whose name contains "input" and whose attributes
		// equal every pair, ignoring case.
		if (s1.indexOf("[")!=-1){
			String name = s1.substring(0, s1.indexOf("["));
			int start=0; int stop=0;
			Properties tempProp = new Properties();
			while(true){
				start=s1.indexOf("[", stop)+1;
				if(start==0) break;
				stop=s1.indexOf("]", start);
				String[] arr=s1.substring(start, stop).split("=");
				arr[1]=arr[1].replaceAll("\"", "");
				tempProp.put(arr[0], arr[1]);
			}
			
			for (jQuery jq:obj.objects){
				Enumeration<Object> enu = tempProp.keys();
				Boolean thisis=false;
				while (enu.hasMoreElements()){
					String key = (String) enu.nextElement();
					String value = tempProp.getProperty(key);
					// thisis is assigned inside the condition, and the loop breaks on the first
					// mismatch, leaving it false.
					if ((thisis = (jq.ObjectName.indexOf(name)!=-1&&jq.prop.getProperty(key)!=null&&jq.prop.getProperty(key).equalsIgnoreCase(value))) == false) break;
				}
				if(thisis) {
					res=jq;
					break;
				}
			}
		}
		
		
		
		// Null when neither "." nor "[" appears in the selector, or when no child matches.
		return res;
	}		
		
	
	}
	
}
