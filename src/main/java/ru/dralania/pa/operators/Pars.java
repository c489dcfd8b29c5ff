/*
 * Cuts attribute values out of raw HTML with plain indexOf searches rather than a parser. Each
 * method finds a marker such as name="x", then takes the text between a value prefix and the
 * closing quote. The ParametrBy methods wrap that text in a BasicNameValuePair named after the
 * field.
 */
package ru.dralania.pa.operators;

import ch.boye.httpclientandroidlib.message.BasicNameValuePair;

public class Pars{
	//Парсит строку src, ищет строку tag в которой находит значение key, а после вычленяет значение ключа которое заключенно в кавычки
	public static String ByTagAndKey(String src, String tag, String key){
		int start = src.indexOf(tag);
		// The key is searched from the tag onward. With src <input name="a" value="42">, tag
		// name="a" and key value=", start lands on 4 and the next quote ends the value, giving
		// "42".
		start = src.indexOf(key, start)+key.length();
		int stop = src.indexOf("\"", start);
		return src.substring(start, stop);
	}
	//То же самое, но значение заканчивается на outkey
	public static String ByTagAndKey(String src, String tag, String key, String outkey){
		int start = src.indexOf(tag);
		start = src.indexOf(key, start)+key.length();
		int stop = src.indexOf(outkey, start);
		return src.substring(start, stop);
	}
	
	//Возвращает пару ключ-значение, согласно строке src и ищет в ней name (значение name)
	public static BasicNameValuePair ParametrByName(String src, String name){
		String tag="name=\""+name+"\"";
		String key="value=\"";
		return new BasicNameValuePair(name, ByTagAndKey(src, tag, key));
	}
	//Ищет value в теге, содержащем name="..." (в двойных кавычках)
	public static BasicNameValuePair ParametrByNameLeft(String src, String name){
		int cursor = src.indexOf("name=\""+name+"\"");
		// The search is bounded to the enclosing tag, from the last "<" before the marker to the
		// next ">", so value may come before or after name.
		int start = src.lastIndexOf("<", cursor);
		int stop = src.indexOf(">", cursor);
		String str = src.substring(start, stop);
		start = str.indexOf("value=\"")+"value=\"".length();
		stop = str.indexOf("\"", start);
		return new BasicNameValuePair(name, str.substring(start, stop));
	}
	//То же самое только в одинарных кавычках
	public static BasicNameValuePair ParametrByNameInSingleQuote(String src, String name){
		int cursor = src.indexOf("name='"+name+"'");
		int start = src.lastIndexOf("<", cursor);
		int stop = src.indexOf(">", cursor);
		String str = src.substring(start, stop);
		start = str.indexOf("value='")+"value='".length();
		stop = str.indexOf("'", start);
		return new BasicNameValuePair(name, str.substring(start, stop));
	}
	//Парсит выбранный вариант в select
	public static BasicNameValuePair ParametrByNameSelected(String src, String name){
		int cursor = src.indexOf("name=\""+name+"\"");
		int start = src.lastIndexOf("<", cursor);
		// The slice runs to </select>; the first "selected>" inside it picks the option tag, so
		// the option must end exactly with "selected>".
		int stop = src.indexOf("</select>", cursor);
		String str = src.substring(start, stop);
		cursor = str.indexOf("selected>");
		start = str.lastIndexOf("<", cursor);
		stop = str.indexOf(">", cursor);
		str = str.substring(start, stop);
		start = str.indexOf("value=\"")+"value=\"".length();
		stop = str.indexOf("\"", start);
		return new BasicNameValuePair(name, str.substring(start, stop));
	}
	
}
