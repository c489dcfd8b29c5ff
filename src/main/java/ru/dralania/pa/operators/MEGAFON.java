/*
 * Sends an SMS through another network's web form, protected by reCAPTCHA. ShowOperatorCapcha
 * loads the form page, collects its hidden and selected fields, finds the site key, asks the
 * reCAPTCHA service for a challenge and loads its image. SendMessageMethod posts the form as
 * multipart with number, text and the typed words. Parameters and the hct session carry over
 * between the two calls, so a send must follow a captcha load.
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

import java.util.ArrayList;
import java.util.List;

import net.HttpConnect;

import org.json.JSONException;
import org.json.JSONObject;

import ru.dralania.pa.GUI;

public class MEGAFON extends OperatorClass {
	
	private EditText Answer;
	
	public MEGAFON() {
		super();
		Name = "Мегафон";
		Codes = new int[]{7926,7925,7985,7921,7812,7928,7920,7923,7922,7929,7924,7927,7930,7931,7932,7933,7937};
		maxENchars = 150;
		maxRUchars = 150;
	}
	
	@Override
	public View[] ShowOperatorCapcha() {		
		hct = new HttpConnect();
		hct.SetReferer("https://sendsms.megafon.ru/");
		hct.SendRequest("https://sendsms.megafon.ru/", "GET", "");	
		byte[] bytes = hct.GetData();
		// The page is decoded with the platform default charset.
		String res = new String(bytes);
        ParseStringParametrs(res);
        
        // The site key is the text after "k=" in the tag that links the challenge script; it is
        // passed as request data of the next GET.
        String key = Pars.ByTagAndKey(res, "www.google.com/recaptcha/api/challenge", "k=");
        hct.SendRequest("http://api.recaptcha.net/challenge?k=", "GET", key);
        bytes = hct.GetData();
        String challengeScript = new String(bytes);
        // The RecaptchaState object is cut from the script and wrapped in braces so JSONObject can
        // parse it; on a parse failure challengeKey stays empty and is still sent.
        String objstr = "{"+Pars.ByTagAndKey(challengeScript, "var RecaptchaState", "{", "}")+"}";
        String challengeKey = "";
		try {
			challengeKey = new JSONObject(objstr).getString("challenge");
		} catch (JSONException e) {}
        // This must come after ParseStringParametrs, which creates a new list and would drop the
        // field.
        parametrs.add(new BasicNameValuePair("recaptcha_challenge_field", challengeKey));

        View[] result = new View[2];
        TextView text = new TextView(GUI.Act);
        text.setText("Введите слова с картинки");
        text.setGravity(Gravity.CENTER_HORIZONTAL);
        result[0] = text;
		hct.SendRequest("http://api.recaptcha.net/image?c=", "GET", challengeKey);
		bytes = hct.GetData();
		Bitmap bm = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
		ImageView iv = new ImageView(GUI.Act);
		iv.setImageBitmap(bm);
		int ansWidth = GUI.SendMessageButton.getWidth()+GUI.ReloadCaptchaButton.getWidth();
        // The image is 6 px narrower than the answer box below it, whose width is the two buttons
        // together.
        iv.setLayoutParams(new  ViewGroup.LayoutParams(ansWidth-6,ViewGroup.LayoutParams.WRAP_CONTENT));
		result[1] = iv;
		return result;
	}


	List<BasicNameValuePair> parametrs;
	private void ParseStringParametrs(String html)
	{
		parametrs = new ArrayList<BasicNameValuePair>();		
		// Values are taken from the page so the post repeats the form's own hidden fields and
		// current date selection.
		parametrs.add(Pars.ParametrByNameLeft(html, "charcheck"));
		parametrs.add(Pars.ParametrByNameLeft(html, "lang"));
		parametrs.add(Pars.ParametrByNameSelected(html, "send_day"));
		parametrs.add(Pars.ParametrByNameSelected(html, "send_month"));
		parametrs.add(Pars.ParametrByNameSelected(html, "send_hour"));
		parametrs.add(Pars.ParametrByNameSelected(html, "send_minute"));
		parametrs.add(Pars.ParametrByNameLeft(html, "send_year"));
	}


	@Override
	public void ShowAnswerField() {
		Answer = new EditText(GUI.Act);
        int ansWidth = GUI.SendMessageButton.getWidth()+GUI.ReloadCaptchaButton.getWidth();
        Answer.setLayoutParams(new  ViewGroup.LayoutParams(ansWidth,ViewGroup.LayoutParams.WRAP_CONTENT));
        Answer.setGravity(Gravity.CENTER_HORIZONTAL);
        Answer.setMaxLines(1);
        Answer.setInputType(InputType.TYPE_CLASS_TEXT);
        GUI.AnswerLayout.addView(Answer);	
	}

	@Override
	public void BlockControls() {
		super.BlockControls();
		Answer.setEnabled(false);
	}

	@Override
	public Boolean SendMessageMethod() {
		String phone = GUI.InputPhoneNumber.getText().toString();
		// For "79261234567" (11 chars), length-7 is 4, so prefix is "7926" and addr is "1234567";
		// unlike BEELINE the first char is kept.
		parametrs.add(new BasicNameValuePair("prefix", phone.substring(0, phone.length()-7)));
		parametrs.add(new BasicNameValuePair("addr", phone.substring(phone.length()-7,phone.length())));
		parametrs.add(new BasicNameValuePair("message", GUI.getInputMessageText()));
		parametrs.add(new BasicNameValuePair("recaptcha_response_field", Answer.getText().toString()));
		hct.SendRequest("https://sendsms.megafon.ru/sms.action", "MULTIPART_POST", parametrs);
		String res = new String(hct.GetData());
		// The method is true only if the reply page contains this phrase.
		return res.indexOf("Проверить статус")!=-1 ? true : false;
	}

}
