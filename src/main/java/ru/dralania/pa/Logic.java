package ru.dralania.pa;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import ru.dralania.listeners.MessInputListener;
import ru.dralania.listeners.PhNumbListener;
import ru.dralania.pa.operators.BEELINE;
import ru.dralania.pa.operators.MEGAFON;
import ru.dralania.pa.operators.MTS;
import ru.dralania.pa.operators.OperatorClass;
import ru.dralania.pa.operators.TELE2;

/**
 * Wires the main screen's inputs to operator detection and maps button clicks to the current
 * operator.
 */
public class Logic implements PhNumbListener, View.OnClickListener{
	private Activity act;
	private List<OperatorClass> resultOperators;
	//список классов для работы с операторами
	private OperatorClass[] Operators = { new BEELINE(), new MTS(), new MEGAFON(), new TELE2() };
	
	/**
	 * Requires GUI to be constructed first, since every field used here is read from it.
	 */
	public Logic(Activity _act){
		act = _act;
		
		//устанавиливаем обработчики пользовательского ввода
		GUI.InputPhoneNumber.addTextChangedListener(new PhoneNumberInput(this));
		GUI.InputMessage.addTextChangedListener(new MessInputListener());
		//назначаем кнопки на обработчик клика
		GUI.SelectNumberButton.setOnClickListener(this);
		GUI.SendMessageButton.setOnClickListener(this);
		//кнопка обновления капчи
		GUI.ReloadCaptchaButton.setOnClickListener(this);
		// Starts disabled; PhoneNumberInput disables it again whenever the number is shorter than
		// 11 characters.
		GUI.ReloadCaptchaButton.setEnabled(false);
	}
	
	public void InputComplete(int countryop, int number) {
		// Cleared first so an unmatched code leaves no operator from the previous number; the
		// order of Operators decides which match wins.
		DATA.CurrentOperator = null;
		resultOperators = new ArrayList<OperatorClass>();
		/*
		 * Определяем оператора полученного номера
		 */
		for(OperatorClass op : Operators){
			if(op.HasThisCode(countryop))resultOperators.add(op);
		}
		GUI.OperatorLabel.setText(R.string.Operator);
		if(resultOperators!=null && resultOperators.size()>0 )DATA.CurrentOperator = resultOperators.get(0);
		
		//неизвестный код показываем как неизвестного оператора и убираем капчу
		OperatorClass shownOperator = (DATA.CurrentOperator!= null) ? DATA.CurrentOperator : new OperatorClass();
		GUI.OperatorLabel.append(" "+shownOperator.Name);
		shownOperator.ShowCapcha();
			
		//вызываем обработчик ввода текста для изменения лэйбла количества введенных символов
		GUI.InputMessage.setText(GUI.InputMessage.getText().toString());
	}
	
	private void GetPhoneContacts(){
		/*
		 * Создаем и запускаем окно выбора телефона
		 */
		Intent i = new Intent(act, PhoneBookActivity.class);
		act.startActivity(i);
	}

	//реагируем на нажатие по объектам на форме приложения
	public void onClick(View v) {
		// Send and reload do nothing while no operator is detected.
		switch (v.getId()) {
		case R.id.button1:{
			//открываем список контактов
			GetPhoneContacts();
			break;
		}
		case R.id.SendMessage:{
			//вызываем функцию отправки сообщения
			if(DATA.CurrentOperator!=null)DATA.CurrentOperator.SendMessage();
			break;
		}
		case R.id.reloadButton:{
			//вызываем функцию обновления капчи
			if(DATA.CurrentOperator != null)DATA.CurrentOperator.ReloadCapcha();
			break;
		}
		}
		
	}
	
}
