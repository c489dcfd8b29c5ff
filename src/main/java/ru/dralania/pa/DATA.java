/*
 * Keeps app-wide state in static fields: the signature, save and statistic settings, the
 * phone-book contacts, favorites, the detected operator and statistic counts. RenderListPeoples
 * reads the device contacts through GUI.Act, so GUI must be constructed first. It builds a new
 * list and only publishes it when finished, which lets code waiting for a non-null listPeoples
 * read it whole.
 */
package ru.dralania.pa;

import android.content.ContentResolver;
import android.database.Cursor;
import android.provider.ContactsContract;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import ru.dralania.pa.operators.OperatorClass;
import ru.dralania.struct.People;

public class DATA {
	
	/*Здесь хранятся интересующие нас данные*/
	
	public static Boolean needSign;
	public static Boolean needSave;
	public static Boolean needStatistic;
	public static String Sign;
	public static int StatisticCount;
	/**
	 * Список всех контактов из телефонной книги
	 */
	public static volatile List<People> listPeoples = null;
	/**
	 * Список избранных номеров
	 */
	public static List<String> listFavorites;
	/**
	 * Текущий оператор, null если оператор не определён
	 */
	public static OperatorClass CurrentOperator = null;
	/**
	 * Статистика
	 */
	public static HashMap<String,Integer> Statistic = new HashMap<String,Integer>();
	/**
	 * Метод заполняет Массив listPeoples записями из телефонной книги
	 */
	public static void RenderListPeoples(){
		List<People> temp_listPeoples = new ArrayList<People>();
    	 /*
         * Читаем телефонную книгу
    	 */
        ContentResolver cr = GUI.Act.getContentResolver();
        // Contacts are sorted by display name ascending, so the list keeps that order.
        Cursor cur = cr.query(ContactsContract.Contacts.CONTENT_URI,
                null, null, null, "display_name ASC");
        while (cur.moveToNext())
        {
        	People np;
            String id = cur.getString(cur.getColumnIndex(ContactsContract.Contacts._ID));
            // Only contacts flagged "1" for having a phone number are kept; each kept contact gets
            // a second query for all of its numbers.
            if (cur.getString(cur.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER)).equals("1"))
            {
                Cursor pCur = cr.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                                null,
                                ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = " + id, null, null);
                np = new People();
                while (pCur.moveToNext())
                {
                	String phoneNo = pCur.getString(pCur.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                	np.numbers.add(phoneNo);
                }
                pCur.close();
                np.name = cur.getString(cur.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
                temp_listPeoples.add(np);
            }
        }
        cur.close();
        // Assigned once, after every contact is read; the field is volatile, so another thread
        // polling for non-null sees the complete list.
        DATA.listPeoples = temp_listPeoples;
	}
}
