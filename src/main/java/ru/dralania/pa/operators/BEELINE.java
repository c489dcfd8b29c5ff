/*
 * Sends an SMS through one network's web form: ShowOperatorCapcha loads the form page, keeps its
 * "afcode" field and fetches the captcha image; ShowAnswerField adds the box for the code;
 * SendMessageMethod posts the form with number, text and answer. One HttpConnect in hct serves all
 * requests, so a send relies on the parameters and the session of the preceding captcha load.
 * Success is judged only by finding a fixed confirmation phrase in the reply page.
 */
package ru.dralania.pa.operators;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.InputType;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import ch.boye.httpclientandroidlib.message.BasicNameValuePair;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import net.HttpConnect;

import ru.dralania.pa.GUI;

public class BEELINE extends OperatorClass {
	
	private EditText Answer;
	
	public BEELINE() {
		super();
		Name = "Билайн";
		Codes = new int[]{7962,7905,7903,7960,7906,7909,7961,7963,7964,7965,7966,7967,7968,7976};
		maxENchars = 140;
		maxRUchars = 140;
	}
	
	@Override
	public View[] ShowOperatorCapcha() {
		String res = "";
		hct = new HttpConnect();
		hct.SetEncoding("cp1251");
		hct.SetReferer("https://www.beeline.ru/sms/index.wbp");
		hct.SendRequest("https://www.beeline.ru/sms/index.wbp", "GET", "");	
		byte[] bytes = hct.GetData();
		try {
			// If decoding fails, res stays empty and the parsed parameters take whatever Pars
			// returns for an absent field.
			res = new String(bytes,"cp1251");			
		} catch (Exception e) {}
        ParseStringParametrs(res);
        
        // The TextView goes first and the image second; the loaders sort views into layouts by
        // their class.
        View[] result = new View[2];
        TextView text = new TextView(GUI.Act);
        text.setText("Введите код картинки");
        text.setGravity(Gravity.CENTER_HORIZONTAL);
        result[0] = text;
		hct.SendRequest("https://www.beeline.ru/mamimg.aspx?width=120&height=30", "GET", "");
		bytes = hct.GetData();
		// decodeByteArray returns null for bytes it cannot decode, which leaves the ImageView
		// empty.
		Bitmap bm = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
		ImageView iv = new ImageView(GUI.Act);
		iv.setImageBitmap(bm);
		result[1] = iv;		
		return result;
	}


	@Override
	public void ShowAnswerField() {
		Answer = new EditText(GUI.Act);
        // The box spans the width of both buttons, which reads as 0 before they have been laid
        // out.
        int ansWidth = GUI.SendMessageButton.getWidth()+GUI.ReloadCaptchaButton.getWidth();
        Answer.setLayoutParams(new  ViewGroup.LayoutParams(ansWidth,ViewGroup.LayoutParams.WRAP_CONTENT));
        Answer.setGravity(Gravity.CENTER_HORIZONTAL);
        Answer.setMaxLines(1);
        Answer.setInputType(InputType.TYPE_CLASS_TEXT);
        GUI.AnswerLayout.addView(Answer);	
	}


	List<BasicNameValuePair> parametrs;
	private void ParseStringParametrs(String html)
	{
		parametrs = new ArrayList<BasicNameValuePair>();		
		parametrs.add(Pars.ParametrByName(html, "afcode"));
		parametrs.add(new BasicNameValuePair("x","42"));
		parametrs.add(new BasicNameValuePair("y","7"));
	}

	@Override
	public Boolean SendMessageMethod() {
		String phone = GUI.InputPhoneNumber.getText().toString();
		// For "+79621234567" (12 chars), length-7 is 5, so smstoprefix is substring(1,5) = "7962"
		// and smsto is "1234567"; a number shorter than 8 chars makes substring throw.
		parametrs.add(new BasicNameValuePair("smstoprefix", phone.substring(1, phone.length()-7)));
		parametrs.add(new BasicNameValuePair("smsto", phone.substring(phone.length()-7,phone.length())));
		parametrs.add(new BasicNameValuePair("smstext", GUI.getInputMessageText()));
		parametrs.add(new BasicNameValuePair("confirmcode", Answer.getText().toString()));
		// These fields are appended to the list made at captcha load, so a second send without a
		// new load repeats them.
		parametrs.add(new BasicNameValuePair("send", ""));
		parametrs.add(new BasicNameValuePair("dirtysmstext", GUI.getInputMessageText()));
		hct.SendRequest("https://www.beeline.ru/sms/index.wbp", "POST", parametrs);
		String res = "";
		try {
			res = new String(hct.GetData(),"cp1251");
		} catch (UnsupportedEncodingException e) {			
		}
		// The method is true only if the reply contains this phrase.
		return res.indexOf("Сообщение помещено в очередь отправки")!=-1 ? true : false;
	}

	@Override
	public void BlockControls() {
		super.BlockControls();
		Answer.setEnabled(false);
	}

}
