package ru.dralania.pa;

import android.app.Activity;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Holds the main screen's views; the constructor must run after the layout is set and before
 * Logic, which dereferences these fields.
 */
public class GUI {
	//здесь хранятся элементы интерфейса формы в статике, чтобы к ним можно было удобно обращаться из разных частей программы
	/**
	 * Reference to the activity
	 */
	public static Activity Act;
	/**
	 * Quick access to field input Phone Number
	 */
	public static EditText InputPhoneNumber;
	/**
	 * Quick access to field Phone Number label
	 */
	public static TextView InputPhoneNumberLabel;
	/**
	 * Quick access to button Select Phone Number
	 */
	public static Button SelectNumberButton;
	/** 
	 * Quick access to field label Operator
	 */
	public static TextView OperatorLabel;
	/**
	 * Quick access to button Send Message
	 */
	public static Button SendMessageButton;
	/**
	 * Quick access to field input Message
	 */
	public static EditText InputMessage;
	/**
	 * Quick access to area capcha
	 */
	public static LinearLayout CapchaLayout;
	/**
	 * Quick access to area of captcha question
	 */
	public static LinearLayout questionLayout;
	/**
	 * Quick access to area for input answer to captcha question
	 */
	public static LinearLayout AnswerLayout;
	/**
	 * Кнопка для обновления капчи
	 */
	public static Button ReloadCaptchaButton;
	/**
	 * Label showing how many chars are used
	 */
	public static TextView UsedChars;

	/**
	 * Each construction rebinds every field to the given activity, replacing views from any
	 * earlier one; ids missing from its layout leave null.
	 */
	public GUI(Activity act){
		Act = act;
		GUI.InputPhoneNumber = (EditText) Act.findViewById(R.id.editText1);
		GUI.InputPhoneNumberLabel = (TextView) Act.findViewById(R.id.textView1);
		GUI.SelectNumberButton = (Button) Act.findViewById(R.id.button1);
		GUI.OperatorLabel = (TextView) Act.findViewById(R.id.Operator);
		GUI.SendMessageButton = (Button) Act.findViewById(R.id.SendMessage);
		GUI.InputMessage = (EditText) Act.findViewById(R.id.Message);
		GUI.CapchaLayout = (LinearLayout) Act.findViewById(R.id.capchaLayout);
		GUI.questionLayout = (LinearLayout) Act.findViewById(R.id.questionLayout);
		GUI.AnswerLayout = (LinearLayout) Act.findViewById(R.id.AnswerLayout);
		GUI.ReloadCaptchaButton = (Button) Act.findViewById(R.id.reloadButton);
		GUI.UsedChars = (TextView) Act.findViewById(R.id.UsedChars);
	}
	
	/**
	 * Возвращает текст сообщения представляющий собой текст поля ввода сообщения + SIGN, если таковой Вам нужен
	 * @return сообщение для отправки на номер
	 */
	public static String getInputMessageText(){
		// The signature is appended exactly as MessInputListener counts it, so the shown limit
		// matches what is sent; needSign must be non-null.
		String msg = GUI.InputMessage.getText().toString();
		if(DATA.needSign)msg+=DATA.Sign;
		return msg;
	}

}
