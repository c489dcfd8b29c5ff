/*
 * Base class for each mobile operator. It holds the operator's name, the number prefixes it
 * serves, the HTTP connection, the captcha loader and the message length limits. ShowCapcha clears
 * the three GUI layouts; for a known operator it either starts a CapchaLoader2 behind a progress
 * bar or asks the existing loader to show its result. SendMessage starts a MessageSender only once
 * the loader reports ready, and ReloadCapcha drops the loader so that the next ShowCapcha
 * downloads anew. Subclasses override ShowOperatorCapcha, ShowAnswerField and SendMessageMethod,
 * whose defaults return null or do nothing.
 */
package ru.dralania.pa.operators;

import android.view.View;
import android.widget.ProgressBar;

import net.HttpConnect;

import ru.dralania.pa.GUI;

public class OperatorClass {
	public String Name; //название оператора
	/**
	 * HasThisCode compares against these exactly; when this is null, no number matches.
	 */
	protected int[] Codes; //коды
	protected HttpConnect hct;
	protected CapchaLoader2 loader=null;
	public int maxENchars, maxRUchars; //Количество доступных символов

	public boolean HasThisCode(int code){
		if (Codes!=null){
			for (int val: Codes){
				if (val==code) return true;
			}
			return false;
		} else return false;
	}
	
	public OperatorClass(){
		// This name marks an unknown operator; ShowCapcha compares against it, ignoring case, and
		// then shows nothing.
		Name="Неизвестен";
	}
	
	public View[] ShowOperatorCapcha(){
		return null;
	}
	
	public void ShowAnswerField(){}
	
	public void SendMessage(){
		if (loader!=null&&loader.isReady()){
			new MessageSender(this);
		}
	}
	
	public Boolean SendMessageMethod(){
		return null;
	}
	
	public void ReloadCapcha(){
		ClearSettings();
		ShowCapcha();
	}
	
	public void ShowCapcha(){
		GUI.CapchaLayout.removeAllViews();//Если что удаляем все виды из Layout
		GUI.questionLayout.removeAllViews();
		GUI.AnswerLayout.removeAllViews();
		if (!Name.equalsIgnoreCase("Неизвестен"))
		{
			if (loader==null){
				ProgressBar load=new ProgressBar(GUI.Act); //Создаем ProgessBar
				GUI.CapchaLayout.addView(load);//Добавляем Progress в Capcha
				loader=new CapchaLoader2(this); //Начинаем скачивание
			} else loader.ShowResult(); //Показать результат
		}
	}
	
	public void BlockControls(){
		GUI.InputMessage.setEnabled(false);//Блочим контролы
		GUI.InputPhoneNumber.setEnabled(false);
		GUI.SendMessageButton.setEnabled(false);
		GUI.SelectNumberButton.setEnabled(false);
		GUI.ReloadCaptchaButton.setEnabled(false);
	}
	
	public void ActivateControls(){
		GUI.InputMessage.setEnabled(true);//АКТИВАЦИЯ КОНТРОЛОВ
		GUI.InputPhoneNumber.setEnabled(true);
		GUI.SendMessageButton.setEnabled(true);
		GUI.SelectNumberButton.setEnabled(true);
	}
	
	/**
	 * Clearing loader is what makes the next ShowCapcha create a new CapchaLoader2.
	 */
	public void ClearSettings(){ //может сносить параметры формы (если они будут, пока их нет)
		loader=null;
	}

}
