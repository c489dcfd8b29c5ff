/*
 * Sends an SMS through the Tele2 web form using a typed image code. ShowOperatorCapcha loads the
 * form page as cp1251, reads the single-quoted public_key into a new parametrs list, and downloads
 * the captcha image for that key. ShowAnswerField adds a numeric text field. SendMessageMethod
 * appends the split phone number, the message under two names and the typed code as private_key,
 * then posts to the form page.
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

import ru.dralania.pa.GUI;

public class TELE2 extends OperatorClass{
	private EditText Answer;
	List<BasicNameValuePair> parametrs;

	public TELE2(){
		super();
		Name="Теле2";
		Codes=new int[]{7902,7904,7908,7950,7952,7951,7953};
		maxENchars=140;
		maxRUchars=140;
	}
	
	public View[] ShowOperatorCapcha(){
		// The prompt text goes at index 0 and the image at index 1.
		View[] result = new View[2];
		hct= new HttpConnect();
		hct.SetEncoding("cp1251");
		hct.SendRequest("http://www.ru.tele2.ru/send_sms.html", "GET", "");
		
		
		byte [] bytes = hct.GetData();
		String res = new String(bytes);
		parametrs = new ArrayList<BasicNameValuePair>();
		parametrs.add(Pars.ParametrByNameInSingleQuote(res, "public_key"));
		// public_key stays as the first entry so that it is posted back together with the answer.
		String public_key=parametrs.get(0).getValue();
		
		TextView text = new TextView(GUI.Act); //Создаём надпись
		text.setText("Введите код картинки");//Кладем туда нашу надпись
		text.setGravity(Gravity.CENTER_HORIZONTAL); //центр по горизонтали
		result[0]=text;
		
		hct.SendRequest("http://new.tools.tele2.ru/get_rni.php?public_key=", "GET", public_key);
		bytes = hct.GetData();
		Bitmap bm = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
		// Scaled by 1.5, so a 120x40 image becomes 180x60.
		bm=Bitmap.createScaledBitmap(bm, (int)(bm.getWidth()*1.5), (int)(bm.getHeight()*1.5), true);
		ImageView iv = new ImageView(GUI.Act);
		iv.setImageBitmap(bm);
		
		result[1]=iv;
		
		return result;
	}
	
	public void ShowAnswerField(){
		Answer = new EditText(GUI.Act);
		// The field is as wide as the send and reload buttons together.
		int ansWidth=GUI.SendMessageButton.getWidth()+GUI.ReloadCaptchaButton.getWidth();
		Answer.setLayoutParams(new ViewGroup.LayoutParams(ansWidth, ViewGroup.LayoutParams.WRAP_CONTENT));
		Answer.setGravity(Gravity.CENTER_HORIZONTAL);
		Answer.setMaxLines(1);
		Answer.setInputType(InputType.TYPE_CLASS_NUMBER);
		GUI.AnswerLayout.addView(Answer);
	}
	
	public void BlockControls(){
		super.BlockControls();
		Answer.setEnabled(false);
	}
	
	public Boolean SendMessageMethod(){
		String str=GUI.InputPhoneNumber.getText().toString();
		parametrs.add(new BasicNameValuePair("do", "send"));
		// The last seven digits go to number and the rest, after the first character, to
		// phone_code: "79021234567" gives "902" and "1234567".
		parametrs.add(new BasicNameValuePair("phone_code", str.substring(1, str.length()-7)));
		parametrs.add(new BasicNameValuePair("number", str.substring(str.length()-7, str.length())));
		parametrs.add(new BasicNameValuePair("smstext", GUI.getInputMessageText()));
		parametrs.add(new BasicNameValuePair("sms_text", GUI.getInputMessageText()));
		parametrs.add(new BasicNameValuePair("private_key", Answer.getText().toString()));
		hct.SendRequest("http://www.ru.tele2.ru/send_sms.html", "POST", parametrs);
		// Success is judged only by the acceptance phrase appearing in the reply.
		if ((new String(hct.GetData())).indexOf("Ваше сообщение принято")!=-1) return true;
		return false;
	}
	
}
