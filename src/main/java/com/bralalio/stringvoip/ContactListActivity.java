/*
 * Reads every phone row of the contacts provider once into listContacts, then shows listShown, a
 * filtered copy that the adapter draws. Each edit of the search refills listShown from
 * listContacts and notifies the adapter. A tap indexes listShown by position and returns that
 * entry to the caller.
 */
package com.bralalio.stringvoip;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;
import java.util.ArrayList;
import java.util.List;

/**
 * Lists the phone's contacts, filtered by the search field. A picked contact returns
 * Constants.ADDRESS_BOOK_RET_OK with its number under "ph" and its name under "name"; Back returns
 * Constants.ADDRESS_BOOK_RET_CANCELLED.
 */
public class ContactListActivity extends Activity {

	/**
	 * The full list, read once in onCreate; the search never changes it.
	 */
	private List<ContactBean> listContacts = new ArrayList<ContactBean>();
	/**
	 * The filtered subset in display order, which backs the adapter.
	 */
	private List<ContactBean> listShown = new ArrayList<ContactBean>();
	private ArrayAdapter<ContactBean> adapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.contact_listview);

		// The query yields one row per phone number, so a contact with two numbers gives two
		// entries. A null cursor leaves the list empty.
		Cursor phones = getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, null, null, null);
		if (phones != null) {
			while (phones.moveToNext()) {
				ContactBean cb = new ContactBean();
				cb.setName(phones.getString(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME)));
				cb.setPhoneNo(phones.getString(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER)));
				listContacts.add(cb);
			}
			// Closed once every row has been copied out.
			phones.close();
		}
		if (listContacts.isEmpty())
			Toast.makeText(this, Constants.ADDRESS_BOOK_EMPTY, Toast.LENGTH_SHORT).show();
		// Before any search, every contact is shown.
		listShown.addAll(listContacts);

		adapter = new ArrayAdapter<ContactBean>(this, R.layout.all_user_row, listShown) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				// Reuses a recycled row view when one is passed in.
				View view = convertView != null ? convertView : getLayoutInflater().inflate(R.layout.all_user_row, parent, false);
				((TextView) view.findViewById(R.id.tvname)).setText(getItem(position).getName());
				((TextView) view.findViewById(R.id.tvphone)).setText(getItem(position).getPhoneNo());
				return view;
			}
		};
		ListView list = (ListView) findViewById(R.id.list);
		list.setAdapter(adapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent data = new Intent();
				// The position indexes the filtered listShown, not listContacts.
				data.putExtra("ph", listShown.get(position).getPhoneNo());
				data.putExtra("name", listShown.get(position).getName());
				setResult(Constants.ADDRESS_BOOK_RET_OK, data);
				finish();
			}
		});

		EditText search = (EditText) findViewById(R.id.input_search);
		search.setHint(Constants.SEARCH_NAMES);
		search.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// The name is matched without regard to case and the number as stored. An empty
				// search restores the whole list, since contains("") is true.
				String typed = s.toString().trim().toLowerCase();
				listShown.clear();
				for (ContactBean cb : listContacts) {
					if (cb.getName().toLowerCase().contains(typed) || cb.getPhoneNo().contains(typed))
						listShown.add(cb);
				}
				adapter.notifyDataSetChanged();
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
	}

	@Override
	public void onBackPressed() {
		// A separate result code lets the caller tell Back apart from a pick.
		setResult(Constants.ADDRESS_BOOK_RET_CANCELLED);
		finish();
	}
}
