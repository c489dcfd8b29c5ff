package ru.dralania.pa.operators;

import android.os.AsyncTask;
import android.view.View;
import android.widget.TextView;

import ru.dralania.pa.GUI;

/**
 * Loads an operator's captcha off the main thread with AsyncTask, then adds each returned view on
 * the UI thread: exact TextViews go to the question area and all other views to the captcha area.
 * The constructor executes the task at once.
 */
public class CapchaLoader extends AsyncTask<OperatorClass, Void, View[]> {

	public CapchaLoader(OperatorClass operator) {
		super();
		execute(operator);
	}
	@Override
	protected View[] doInBackground(OperatorClass... params) {
		return params[0].ShowOperatorCapcha();
	}

	@Override
	protected void onPostExecute(View[] result) {
		super.onPostExecute(result);
		for(int i=0;i<result.length;i++)
		{
			// Class names are compared exactly, so a TextView subclass such as EditText goes to
			// the captcha area.
			if(result[i].getClass().getName().equals(TextView.class.getName()))
				GUI.questionLayout.addView(result[i]);
			else
				GUI.CapchaLayout.addView(result[i]);
		}
	}

}
