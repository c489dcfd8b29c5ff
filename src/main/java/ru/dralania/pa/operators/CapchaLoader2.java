/*
 * Loads an operator's captcha on its own thread, then posts Ready to a Handler so that ShowResult
 * runs on the UI thread. ShowResult places the views and adds the answer field, or after a failure
 * shows a toast and an error image. The reload button stays disabled from construction until one
 * of those two branches runs.
 */
package ru.dralania.pa.operators;

import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import ru.dralania.pa.DATA;
import ru.dralania.pa.GUI;
import ru.dralania.pa.R;

public class CapchaLoader2 extends Thread {
	
	private OperatorClass operator;
	private View[] res = null;
	/**
	 * A Handler made during construction binds to the creating thread's Looper, so the object must
	 * be created on the UI thread.
	 */
	private Handler handler = new Handler();
	private Boolean errors;
	
	// Shows the result only if the user has not switched to another operator meanwhile
	private class Ready extends Thread
	{
		@Override
		public void run() {
			// Ready is posted, not started, so this run executes on the handler's thread.
			if(DATA.CurrentOperator == operator) 
				ShowResult();
		}		
	}

	public CapchaLoader2(OperatorClass _operator) {
		super();
		GUI.ReloadCaptchaButton.setEnabled(false);
		operator = _operator;
		start();
	}
	
	@Override
	public void run() {
		try {
			errors = false;
			res = operator.ShowOperatorCapcha();			
		}
		catch (Exception e) {
			res = null;
			errors = true;
		}
		// errors and res are set before posting, so ShowResult sees the final values.
		handler.post(new Ready());
	}
	
	public void ShowResult(){
		if(res!=null){
			GUI.CapchaLayout.removeAllViews();
			for(int i=0;i<res.length;i++)
			{
				// Only exact TextView and ImageView classes are placed; views of any other class
				// are dropped.
				if(res[i].getClass().getName().equals(TextView.class.getName()))
					GUI.questionLayout.addView(res[i]);
				else if(res[i].getClass().getName().equals(ImageView.class.getName()))
					GUI.CapchaLayout.addView(res[i]);
			}
			operator.ShowAnswerField();
			GUI.ReloadCaptchaButton.setEnabled(true);
		}
		else if(errors)
		{
			GUI.CapchaLayout.removeAllViews();
			Toast.makeText(GUI.Act.getApplicationContext(), "Ошибка при загрузке. Проверьте подключение.", Toast.LENGTH_LONG).show();
			ImageView error = new ImageView(GUI.Act);
			error.setImageResource(R.drawable.error_loading);
			GUI.CapchaLayout.addView(error);		
			GUI.ReloadCaptchaButton.setEnabled(true);
		}		
	}
	
	public Boolean isReady()
	{
		// True once a captcha has loaded; after a failure res stays null.
		return res!=null ? true : false;
	}

}
