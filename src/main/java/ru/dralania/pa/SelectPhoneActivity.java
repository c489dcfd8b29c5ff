package ru.dralania.pa;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import ru.dralania.struct.People;

/**
 * Lists the phone book or favorites, writes the picked number into the main screen's phone field
 * and closes.
 */
public class SelectPhoneActivity extends Activity implements AdapterView.OnItemClickListener, DialogInterface.OnClickListener, DialogInterface.OnCancelListener, TextWatcher{
	/*
	 * Окно выбора телефона из адресной книги
	 */

	private ListView PhonesList;
	private final int IDD_SELECT_ONE = 0;
	/**
	 * Maps a list row to an index in DATA.listPeoples, or a negative index into notInBook; every
	 * GetNamesByList rebuilds it to match the adapter it feeds.
	 */
	private List<Integer> syncTab;
	/**
	 * Contact index kept between onItemClick and the number dialog, and across a restart of the
	 * screen that restores the dialog.
	 */
	private int SELECTED_INDEX = -1;
	private LinearLayout searchLayout;
	private EditText search;
	private Boolean SEARCH_ACTIVATED = false;
	/**
	 * Режим отображения: если 0, то показывается вся адресная книга,
	 * если 1, то избранные контакты
	 */
	private int mode;
	//Избранные номера, которых нет в адресной книге.
	//Для них в syncTab хранится отрицательный индекс в этом списке,
	//при выборе такого пункта в GUI вставляется номер из этого списка
	private List<String> notInBook;

	/**
	 * The starting intent must carry extras; an absent "mode" key reads as 0, the full book.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.phonebook);
		if(savedInstanceState != null) SELECTED_INDEX = savedInstanceState.getInt("SELECTED_INDEX");
		//получаем режим отображения
		mode = getIntent().getExtras().getInt("mode");
		//получаем ссылки на основную часть экрана
		PhonesList = (ListView) findViewById(R.id.listView1);
		searchLayout = (LinearLayout) findViewById(R.id.searchLayout);
		
		/*Установка параметров поиска*/
		search = new EditText(this);
		search.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT));
		//поле поиска в одну строку
		search.setMaxLines(1);
		//подсказка в поле поиска
		search.setHint(R.string.hintContactName);
		//добавляем слушателя для поиска
		search.addTextChangedListener(this);
		//обрабатываем нажатие по пунктам в списке контактов
		PhonesList.setOnItemClickListener(this);
		//ждем пока загрузится DATA.listPeoples
		while(DATA.listPeoples == null){}
		//смотрим в каком режиме нам нужно показывать информацию
		switch (mode) {
		case 0:{
			//показываем полную телефонную книгу
			ShowAllContacts();
			break;
		}
		case 1:{
			//показываем избранные контакты
			ShowFavoriteContacts();
			break;
		}
		}
	}
	
	/*
	 * Показываем все контакты
	 */
	public void ShowAllContacts(){
		PhonesList.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, GetNamesByList(DATA.listPeoples)));
	}
	
	
	public void ShowFavoriteContacts(){
		PhonesList.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, GetNamesByList(DATA.listPeoples,DATA.listFavorites)));
	}

	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		//по позиции в списке находим индекс контакта
		//если у контакта только один номер, устанавливаем этот номер
		//иначе создаем окно для выбора номера
		
		int index = syncTab.get(position);
		// Negative entries point into notInBook: -2 reads notInBook.get(2).
		if(index <0 ){
			SetNumberAndFinish(notInBook.get(-index));
		}else{
			// Several numbers open a chooser; otherwise the only number is taken directly.
			if(DATA.listPeoples.get(index).numbers.size()>1){
				SELECTED_INDEX = index;
				showDialog(IDD_SELECT_ONE);
			}else  SetNumberAndFinish(DATA.listPeoples.get(index).numbers.get(0));
		}
	}

	public void onClick(DialogInterface dialog, int which) {
		//Нажатие по одному из номеров в окне выбора
		//записываем номер и закрываем текущую форму
		SetNumberAndFinish(DATA.listPeoples.get(SELECTED_INDEX).numbers.get(which));
	}
	
	public void SetNumberAndFinish(String number){
			
		//оставляем только цифры, ведущую 8 в 11-значном номере заменяем на 7
		String phone = number.replaceAll("[^0-9]", "");
		// Example: "8 (916) 123-45-67" becomes 89161234567, then 79161234567; other lengths are
		// kept as digits only.
		if(phone.length() == 11 &&  Integer.parseInt(phone.substring(0,1))==8)phone = "7"+phone.substring(1, phone.length());
		// Setting the text fires PhoneNumberInput, so operator detection runs before this screen
		// closes.
		GUI.InputPhoneNumber.setText(phone);
		finish();
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt("SELECTED_INDEX", SELECTED_INDEX);
	}
	
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
		case IDD_SELECT_ONE:
			//показываем номера в виде диалога
			AlertDialog.Builder adb = new AlertDialog.Builder(this);
			adb.setTitle(R.string.SelectOne);
			// Items are fixed when the dialog is first built; onCancel removes it so the next
			// contact gets a fresh list.
			adb.setItems(DATA.listPeoples.get(SELECTED_INDEX).getStringOfNumbers(), this);
			dialog = adb.create();
			dialog.setOnCancelListener(this);
			break;
		default:
			break;
		}
		return dialog;
	}
	
	/*
	 * Метод для преобразования массива контактов в массив строк
	 */
	private String[] GetNamesByList(List<People> _peoples){
		String[] res = null;
		syncTab = new ArrayList<Integer>();
		if (_peoples != null){
    		res = new String[_peoples.size()];
    		for(int i=0;i<_peoples.size();i++){
    			res[i]=_peoples.get(i).name;
    			syncTab.add(i);
    		}
    	}
    	return res;
	}
	
	/*
	 * Метод для преобразования массива контактов в массив строк
	 * Оставляет только контакты, имя которых содержит искомую подстроку
	 * без учёта регистра
	 */
	private String[] GetNamesByList(List<People> _peoples, String findName){
		syncTab = new ArrayList<Integer>();
		List<String> res = new ArrayList<String>();
		if (_peoples != null){
    		for(int i=0;i<_peoples.size();i++){
    			// An empty search string matches every contact, since indexOf of an empty string
    			// is 0.
    			if(_peoples.get(i).name.toUpperCase().indexOf(findName.toUpperCase())!=-1){
    				res.add(_peoples.get(i).name);
    				syncTab.add(i);
    			}
    		}
    	}
    	return res.toArray(new String[res.size()]);
	}
	
	/*
	 * Метод для преобразования списка избранных номеров в массив строк
	 * Для каждого избранного номера ищем контакт в телефонной книге
	 * если нашли, то добавляем имя контакта
	 * если нет, то добавляем сам номер
	 */
	private String[] GetNamesByList(List<People> _peoples,List<String> _listFavorites){
		syncTab = new ArrayList<Integer>();
		notInBook = new ArrayList<String>();
		// Slot 0 is a placeholder so no stray favorite gets index 0, which could not be told apart
		// from contact 0.
		notInBook.add(null);
		List<String> res = new ArrayList<String>();
		// With no phone book loaded no favorites are shown at all; listFavorites must be non-null
		// otherwise.
		if (_peoples != null){
			for(int i=0; i<_listFavorites.size(); i++){
				Boolean hasInBook = false;
				//ищем в телефонном справочнике контакт для этого favorite номера
				for (int j=0; j<_peoples.size(); j++){
					Boolean founded = false;
					//просматриваем все номера j-го контакта
					for(int n=0; n<_peoples.get(j).numbers.size();n++){
						//если нужный нам номер найден
						if(_peoples.get(j).numbers.get(n).equalsIgnoreCase(_listFavorites.get(i))){
							founded = true;
							break;
						}
					}
					//если нужный номер нашли
					if(founded){
						hasInBook=true;
						//добавляем контакт, если его ещё нет в списке
						if(syncTab.indexOf(j)==-1){
							res.add(_peoples.get(j).name);
							syncTab.add(j);
						}
						// Stops at the first contact holding this number, so later contacts with
						// the same number are never listed for it.
						break;
					}
				}
				//если в телефонной книге такого контакта нет,
				//то добавляем номер как есть
				if(!hasInBook){
					//элемент 0 в notInBook занят null, поэтому отрицательные индексы начинаются с -1
					notInBook.add(_listFavorites.get(i));
					res.add(_listFavorites.get(i));
					syncTab.add(-(notInBook.size()-1));
				}
			}
    	}
    	return res.toArray(new String[res.size()]);
	}

	public void onCancel(DialogInterface dialog) {
		removeDialog(IDD_SELECT_ONE);
	}
	
	/*
	 * По кнопке поиска показываем или скрываем панель поиска
	 */
	@Override 
	public boolean onSearchRequested(){
		//если список избранных, то отображать search box не будем
		if(mode==0){
			if(!SEARCH_ACTIVATED){
				//показываем SearchPanel
				ShowSearchPanel();
			}else {
				//убираем SearchPanel
				HideSearchPanel();
			}
		}
		return true;
	}
	
	/*
	 * Если SearchPanel активировано, то нажатие кнопки назад будет закрывать панель
	 * Иначе штатное поведение
	 */
	@Override
	public void onBackPressed() {
		if(SEARCH_ACTIVATED) HideSearchPanel();
		else super.onBackPressed();
	}
	
	
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		if(mode==0)getMenuInflater().inflate(R.menu.menu_selectphone,menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		//обрабатываем нажатие по кнопке поиск
			//реализация аналогична onSearchRequested()
		case R.id.MenuSelectPhone_search:{
			if(!SEARCH_ACTIVATED){
				//показываем SearchPanel
				ShowSearchPanel();
			}else {
				//убираем SearchPanel
				HideSearchPanel();
			}
			break;
		}
		
		}
		return true;
	}

	/*
	 * Показываем полосу для поиска
	 */
	private void ShowSearchPanel(){
		//включаем search edit в search Layout
		searchLayout.addView(search);
		//Ставим фокус на поле ввода
		search.requestFocus();
		//меняем флаг, указывающий на то, что окно поиска активировано
		SEARCH_ACTIVATED = true;
	}
	
	/*
	 * Скрываем панель поиска
	 */
	private void HideSearchPanel(){
		searchLayout.removeView(search);
		// Clearing the text fires onTextChanged with an empty string, which restores the full list
		// and its syncTab.
		search.setText("");
		SEARCH_ACTIVATED = false;
	}

	private void ShowFindContacts(String string) {
		//отображаем все контакты удовлетворяющие условию поиска
		PhonesList.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, GetNamesByList(DATA.listPeoples, string)));
	}

	//методы для работы с текстовым полем поиска
	public void afterTextChanged(Editable s) {
	}

	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}

	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// Every keystroke rebuilds the adapter and syncTab together, so row positions stay aligned
		// with the visible rows.
		ShowFindContacts(s.toString());
	}
	
}
