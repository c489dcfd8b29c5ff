/*
 * Runs an operator's send request on a background thread and reports the outcome through a
 * Handler. The constructor disables the controls and starts the thread, so creating the object is
 * enough to send. run calls SendMessageMethod off the creating thread, then posts Ready, which is
 * used only as a Runnable that calls ShowResult.
 */
package ru.dralania.pa.operators;

import android.content.ContentValues;
import android.net.Uri;
import android.os.Handler;
import android.widget.Toast;

import ru.dralania.pa.DATA;
import ru.dralania.pa.GUI;
import ru.dralania.pa.Statistic;

public class MessageSender extends Thread{
	private OperatorClass operator;
	/**
	 * The Handler is created while the constructor runs, so Ready runs on the thread that created
	 * this sender.
	 */
	private Handler handler=new Handler();
	private Boolean res;
	
	public MessageSender(OperatorClass _operator){
		operator=_operator;
		operator.BlockControls();
		this.start();
	}
	
	public void run(){
		res=operator.SendMessageMethod();
		handler.post(new Ready());
	}
	
	private class Ready extends Thread{
		public void run(){
			ShowResult();
		}
	}
	
	private void ShowResult(){
		// Null is what the base SendMessageMethod returns; in that case the controls are
		// re-enabled without a toast or a captcha reload.
		if (res!=null){
			if (res){
				String number="+"+GUI.InputPhoneNumber.getText().toString();
				if (DATA.needSave) SaveMessage(number, GUI.InputMessage.getText().toString());
				if (DATA.needStatistic) Statistic.incForNumber(number);
				Toast.makeText(GUI.Act.getApplicationContext(), "Сообщение отправлено!", Toast.LENGTH_SHORT).show();
				GUI.InputMessage.setText("");
			} else Toast.makeText(GUI.Act.getApplicationContext(), "Ошибка при отправке, попробуйте еще раз", Toast.LENGTH_SHORT).show();
			// Both success and failure reload the captcha, which discards the loader and starts a
			// fresh download.
			operator.ReloadCapcha();
		}
		operator.ActivateControls();
	}
	
	/**
	 * Inserts the message into the system sent-SMS provider, with a fixed marker appended to the
	 * body.
	 */
	public void SaveMessage(String number, String text) {
	    ContentValues values = new ContentValues();
	    values.put("address", number);
	    values.put("body", text+"[Quick Message]");
	    GUI.Act.getContentResolver().insert(Uri.parse("content://sms/sent"), values);
	}
	
}
