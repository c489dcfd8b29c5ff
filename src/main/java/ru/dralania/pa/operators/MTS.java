/*
 * Sends an SMS through the MTS web form once the user has answered an image captcha.
 * ShowOperatorCapcha first fetches the form page to collect __VIEWSTATE and the fixed button
 * fields. It then fetches the captcha description as JSON and downloads one image per item. It
 * also hands the returned script text to MTSJavaScript, which replays it and adds the fields the
 * script generates through SetJavaScriptParametrs. ShowAnswerField builds one checkbox per image,
 * and SendMessageMethod joins the checked item ids, adds the phone and message fields and posts
 * everything to the form URL; parametrs and hct carry state between these calls, so the captcha
 * must be shown before sending.
 */
package ru.dralania.pa.operators;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import ch.boye.httpclientandroidlib.message.BasicNameValuePair;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.Properties;

import net.HttpConnect;

import org.json.JSONException;
import org.json.JSONObject;

import ru.dralania.pa.GUI;

public class MTS extends OperatorClass {
	/**
	 * Checkbox i pairs with image i and with the id Answers[i].
	 */
	CheckBox[] answers;
	private int numAnswers;
	/**
	 * Captcha item ids from the JSON "Items" array, kept in the same order as the downloaded
	 * images.
	 */
	private String[] Answers;
	List<BasicNameValuePair> parametrs;
	private MTSJavaScript js;
	
	public MTS(){
	super();
	Name="МТС";
	Codes=new int[]{7983,7910,7812,7861,7912,7913,7914,7981,7915,7985,7916,7917,7987,7918,7988,7919,7911,7980,7982,7989};
	js = new MTSJavaScript(this);
	maxENchars=140;
	maxRUchars=140;
	}
	
	private JSONObject jres = null;
	
	public View[] ShowOperatorCapcha(){
		View[] result;
		int i;
		hct= new HttpConnect();
		hct.SetEncoding("UTF-8");
		
		// This GET must come first: ParseStringParametrs reads __VIEWSTATE from this HTML and
		// creates the fresh parametrs list that later steps append to.
		hct.SendRequest("http://www.mts.ru/messaging1/sendsms/", "GET", "");
		byte [] bytes = hct.GetData();
		String res=new String(bytes);
		ParseStringParametrs(res); //Получаем параметры
		
		// The JSON reply is read for Items (each with an Id), QuestionText and VCode.
		hct.SendRequest("http://www.mts.ru/Captcha/CaptchaInfo.svc/json/GetCaptchaInfo", "POST", null);
		
		bytes = hct.GetData();
		res=new String(bytes);
		String[] imagesLink=null;
		try{
			jres = new JSONObject(res);
			imagesLink = new String[jres.getJSONArray("Items").length()];
			for (i=0;i<jres.getJSONArray("Items").length();i++){
				imagesLink[i]=jres.getJSONArray("Items").getJSONObject(i).getString("Id");
			}
			}catch (Exception e){
				
			}
		
		Answers=imagesLink;
		numAnswers = imagesLink.length;
		// One slot per image plus a last slot for the question text; for example, 3 items give 4
		// views, with the text at index 3.
		result = new View[imagesLink.length+1];
		
		String VCode = "";
		TextView text = new TextView(GUI.Act); //Создаём надпись
		try {
			// The pattern strips tags made only of letters, spaces, quotes and slashes, such as
			// "<b>" and "</b>", and keeps the text between them.
			String str = jres.getString("QuestionText").replaceAll("<[a-zA-Z \"/']*>", "");
			VCode = jres.getString("VCode");
			text.setText(str);//Кладем туда нашу надпись
			text.setGravity(Gravity.CENTER_HORIZONTAL); //центр по горизонтали
			result[imagesLink.length]=text;
		} catch (JSONException e) {
		}
		
		// VCode is script text; ParseJS resets js.ready and runs the script in a hidden WebView,
		// which finishes later on another thread.
		js.ParseJS(VCode);
		
		for (i=0;i<imagesLink.length;i++){
		// Each image is requested by its item id, so result[i] shows the picture for Answers[i].
		hct.SendRequest("http://www.mts.ru/Captcha/image.ashx?CaptchaItemId=", "GET", imagesLink[i]);
		bytes = hct.GetData();
		Bitmap bm=BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
		ImageView iv = new ImageView(GUI.Act);
		iv.setImageBitmap(bm);
		result[i]=iv;
		}
		
		// Spins until MTSJavaScript's Test callback has appended the script-generated fields to
		// parametrs and set ready. Returning earlier would let a send go out without those fields.
		while (!js.ready){}
		return result;
	}
	
	/**
	 * Called from the JavaScript bridge, so parametrs must already exist from
	 * ParseStringParametrs; the pairs are added in Properties enumeration order.
	 */
	public void SetJavaScriptParametrs(Properties prop){
		Enumeration<Object> enu = prop.keys();
		while (enu.hasMoreElements()){
			String key = (String) enu.nextElement();
			String value = prop.getProperty(key);
			parametrs.add(new BasicNameValuePair(key, value));
		}
	}
	
	/**
	 * The list is replaced on every captcha load, so fields from an earlier attempt are dropped.
	 * The .x/.y pair imitates an image-button click at fixed coordinates.
	 */
	private void ParseStringParametrs(String str){
		parametrs = new ArrayList<BasicNameValuePair>(); //lets Create
		parametrs.add(new BasicNameValuePair("ctl00$ctl00$ctl00$ctl03$ctl00$ctl07$ctl01$ctl02$ctl00$SmsSendingControl$btnSend.x","123"));
		parametrs.add(new BasicNameValuePair("ctl00$ctl00$ctl00$ctl03$ctl00$ctl07$ctl01$ctl02$ctl00$SmsSendingControl$btnSend.y","9"));
		parametrs.add(Pars.ParametrByName(str, "__VIEWSTATE"));
		parametrs.add(new BasicNameValuePair("__ASYNCPOST", "true"));
	}
	
	public void ShowAnswerField(){
		// numAnswers comes from the last ShowOperatorCapcha; each box sits in a 50-pixel-wide
		// centred layout so the boxes line up in a row.
		answers = new CheckBox[numAnswers];
		for (int i=0;i<answers.length;i++){
			CheckBox ch= new CheckBox(GUI.Act);
			answers[i]=ch;
			LinearLayout ll= new LinearLayout(GUI.Act);
			ll.setLayoutParams(new ViewGroup.LayoutParams(50,ViewGroup.LayoutParams.WRAP_CONTENT));
			ll.setGravity(Gravity.CENTER_HORIZONTAL);
			ll.addView(ch);
			GUI.AnswerLayout.addView(ll);
		}
	}
	
	public void BlockControls(){
		super.BlockControls();
		// answers must already have been built by ShowAnswerField.
		for (int i=0;i<answers.length;i++){
			answers[i].setEnabled(false);
		}
	}
	
	public Boolean SendMessageMethod(){
		String capchaAnswer="";
		// With ids "a","b","c" and boxes 0 and 2 checked, this builds "a,c," and the trim below
		// yields "a,c"; if nothing is checked, the value is an empty string.
		for (int i=0;i<answers.length;i++){
			if (answers[i].isChecked()){
				capchaAnswer+=Answers[i]+",";
			}
		}
		if (capchaAnswer.length()>0) capchaAnswer=capchaAnswer.substring(0, capchaAnswer.length()-1);
		parametrs.add(new BasicNameValuePair("ctl00$ctl00$ctl00$ctl03$ctl00$ctl07$ctl01$ctl02$ctl00$SmsSendingControl$ctrlCaptcha$ClientState", capchaAnswer));
		// substring(1) drops the first character of the entered number, so "79101234567" is sent
		// as "9101234567".
		parametrs.add(new BasicNameValuePair("ctl00$ctl00$ctl00$ctl03$ctl00$ctl07$ctl01$ctl02$ctl00$SmsSendingControl$tbPhoneNumber", GUI.InputPhoneNumber.getText().toString().substring(1)));
		parametrs.add(new BasicNameValuePair("ctl00$ctl00$ctl00$ctl03$ctl00$ctl07$ctl01$ctl02$ctl00$SmsSendingControl$tbMessage", GUI.getInputMessageText()));
		hct.SendRequest("http://www.mts.ru/messaging1/sendsms/", "POST", parametrs);
		// Success is judged only by the delivery-queue phrase appearing in the reply.
		return new String(hct.GetData()).indexOf("сообщение находится в очереди на доставку")!=-1?true:false;
	}
	
	
}
