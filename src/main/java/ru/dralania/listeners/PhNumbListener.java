package ru.dralania.listeners;

/**
 * PhoneNumberInput calls this on every change while the number has at least 11 characters, all
 * of them digits.
 */
public interface PhNumbListener {
	 
	/**
	 * Вызывается, когда введён номер нужной длины
	 * @param countryop код страны и оператора
	 * @param number	номер телефона
	 */
	public void InputComplete(int countryop,int number);
}
