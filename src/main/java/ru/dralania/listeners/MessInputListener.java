/*
 * Refreshes the character counter under the message field on every edit, showing the current
 * length against the operator's limit. The text is tested for Cyrillic letters, with the signature
 * appended when enabled, to choose the RU or EN limit. The counter turns red when the length is
 * over the limit, and shows "???" in gray while no operator is known.
 */
package ru.dralania.listeners;

import android.graphics.Color;
import android.text.Editable;
import android.text.TextWatcher;

import ru.dralania.pa.DATA;
import ru.dralania.pa.GUI;
import ru.dralania.pa.R;

public class MessInputListener implements TextWatcher{
	
	Boolean RUS = false;
	
	public void afterTextChanged(Editable s) {
	}

	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}

	public void onTextChanged(CharSequence s, int start, int before, int count) {
		//если нужна подпись, дописываем её в конец текста для определения языка
		RUS = (DATA.needSign) ? (s.toString()+DATA.Sign).matches(".*[а-яА-Я].*") : s.toString().matches(".*[а-яА-Я].*");
		GUI.UsedChars.setText(R.string.usedChars);
		GUI.UsedChars.append(" "+s.length() + "/");
		int CharCount = -1;
		int TextColor = Color.GRAY;
		if(DATA.CurrentOperator != null){
			// The signature is sent with the message, so its length comes off the limit: if
			// maxRUchars were 70 and Sign had 10 characters, the counter would show 60.
			CharCount = (RUS) ? 
						( (DATA.needSign) ? DATA.CurrentOperator.maxRUchars-DATA.Sign.length() : DATA.CurrentOperator.maxRUchars) : 
				(DATA.needSign) ? DATA.CurrentOperator.maxENchars-DATA.Sign.length() : DATA.CurrentOperator.maxENchars;
			if(s.length()>CharCount)TextColor = Color.RED;
		}
		String t = (CharCount<0) ? "??? " : CharCount+" ";
		GUI.UsedChars.append(t);
		GUI.UsedChars.setTextColor(TextColor);
	}

}
