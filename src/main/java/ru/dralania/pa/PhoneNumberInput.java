package ru.dralania.pa;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;

import ru.dralania.listeners.PhNumbListener;
import ru.dralania.pa.operators.OperatorClass;

/**
 * Runs detection on every edit, so each keystroke at or past 11 characters calls InputComplete
 * again.
 */
public class PhoneNumberInput implements TextWatcher {
	private PhNumbListener logic;
	private OperatorClass undefinedOp = new OperatorClass();
	
	public PhoneNumberInput(PhNumbListener _logic)
	{
		logic = _logic;
	}
	public void afterTextChanged(Editable s) {
	}

	public void beforeTextChanged(CharSequence s, int start, int count,int after) {
	}

	public void onTextChanged(CharSequence s, int start, int before, int count) {
		if(s.length()<11 || !TextUtils.isDigitsOnly(s)){
			//номер ещё не введён полностью или в нём не только цифры: сбрасываем оператора,
			//если он был задан, и обновляем счётчик символов сообщения
			if(DATA.CurrentOperator!=null){
				DATA.CurrentOperator = null;
				GUI.InputMessage.setText(GUI.InputMessage.getText().toString());
			}
			GUI.ReloadCaptchaButton.setEnabled(false);
			GUI.OperatorLabel.setText(R.string.Operator);
			GUI.OperatorLabel.append(" "+undefinedOp.Name);
			undefinedOp.ShowCapcha();
		}else{
			//номер введён, разделяем его на код и последние 7 цифр
			String phone = s.toString();
			// Everything but the last 7 digits is the code: 79161234567 gives 7916 and 1234567.
			logic.InputComplete(Integer.parseInt(phone.substring(0, phone.length()-7)), Integer.parseInt(phone.substring(phone.length()-7, phone.length())));
		}
	}
	

}
