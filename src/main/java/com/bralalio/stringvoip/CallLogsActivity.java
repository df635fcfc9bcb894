/*
 * Turns the two record lists from the starting Intent into list rows that follow the mode buttons,
 * the delete toggle and the search text. showLogs alone fills listShown and recordOf, and it
 * rebuilds both from records on each change so that positions, beans and source strings stay in
 * step. deleteLog finds a row by its position, drops the row's source string, rewrites that mode's
 * stored keys and then calls showLogs again. onCreate must assign search before its first showLogs
 * call, because showLogs reads it.
 */
package com.bralalio.stringvoip;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Shows the call logs handed over under "OUT_CALL" and "IN_CALL" (records
 * "MODE,name,number,date,time,duration"), rows drawn by CallLogsAdapter. A picked row returns
 * Constants.CALL_LOG_RET_OK with its number under "ph" and its name under "name". A deleted row
 * also leaves the stored log, kept as MainActivity.writeList keeps it.
 */
public class CallLogsActivity extends Activity {

	/**
	 * Both keys are present once onCreate has run. deleteLog uses a record's first field as the
	 * key, so that field must name the list the record sits in.
	 */
	private Map<String, ArrayList<String>> records = new HashMap<String, ArrayList<String>>();
	/**
	 * Maps each shown bean to the exact string it was parsed from. deleteLog removes by that
	 * string, so when two records are identical, the first equal one is removed.
	 */
	private Map<CallLogsBean, String> recordOf = new HashMap<CallLogsBean, String>();
	private List<CallLogsBean> listShown = new ArrayList<CallLogsBean>();
	private String strCallMode = Constants.ALL_CALL;
	private boolean bDelButtonVisible = false;
	private CallLogsAdapter adapter;
	private EditText search;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.calllogs_listview);

		// A missing extra becomes an empty list, so records.get(mode) never needs a null check
		// later.
		for (String mode : new String[] { Constants.OUT_CALL, Constants.IN_CALL }) {
			ArrayList<String> list = getIntent().getStringArrayListExtra(mode);
			records.put(mode, list != null ? list : new ArrayList<String>());
		}
		adapter = new CallLogsAdapter(this, R.layout.calllogs_row, listShown, getIntent().getIntExtra(Constants.SCREEN_HEIGHT, 0));
		final ListView list = (ListView) findViewById(R.id.calllog_list);
		list.setAdapter(adapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent data = new Intent();
				// The position indexes listShown, which showLogs fills in the adapter's order.
				data.putExtra("ph", listShown.get(position).getPhoneNo());
				data.putExtra("name", listShown.get(position).getName());
				setResult(Constants.CALL_LOG_RET_OK, data);
				finish();
			}
		});

		View.OnClickListener modeListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (v.getId() == R.id.calllog_out_button)
					strCallMode = Constants.OUT_CALL;
				else if (v.getId() == R.id.calllog_in_button)
					strCallMode = Constants.IN_CALL;
				else
					strCallMode = Constants.ALL_CALL;
				showLogs();
			}
		};
		findViewById(R.id.calllog_out_button).setOnClickListener(modeListener);
		findViewById(R.id.calllog_in_button).setOnClickListener(modeListener);
		findViewById(R.id.calllog_all_button).setOnClickListener(modeListener);

		findViewById(R.id.deleteLogsSelected).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				bDelButtonVisible = !bDelButtonVisible;
				showLogs();
			}
		});

		search = (EditText) findViewById(R.id.calllogs_input_search);
		search.setHint(Constants.SEARCH_NAMES);
		search.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				showLogs();
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		// The search is still empty here, so an empty list means there are no calls at all.
		showLogs();
		if (listShown.isEmpty())
			Toast.makeText(this, Constants.CALL_LOGS_LIST_EMPTY, Toast.LENGTH_SHORT).show();
	}

	/** The rows of the chosen mode whose name or number holds the search text. */
	private void showLogs() {
		// An empty search matches every record, since contains("") is true.
		String typed = search.getText().toString().trim().toLowerCase();
		listShown.clear();
		recordOf.clear();
		// IN_CALL comes first, so in ALL_CALL mode incoming rows are listed before outgoing ones,
		// each in stored order.
		for (String mode : new String[] { Constants.IN_CALL, Constants.OUT_CALL }) {
			if (!strCallMode.equals(Constants.ALL_CALL) && !strCallMode.equals(mode))
				continue;
			for (String record : records.get(mode)) {
				// A record has six fields: "OUT_CALL,name,5551234,date,time,0 min 2 s" gives mode,
				// name, number, date, time and duration. A comma inside a field would start a new
				// field.
				String[] items = record.split(",");
				// The name is matched without regard to case and the number as typed, so "2222"
				// keeps a record whose number is 5552222.
				if (!items[1].toLowerCase().contains(typed) && !items[2].contains(typed))
					continue;
				CallLogsBean bean = new CallLogsBean();
				bean.setCallLogIconImg(items[0]);
				bean.setName(items[1]);
				bean.setPhoneNo(items[2]);
				bean.setDate(items[3]);
				bean.setTime(items[4]);
				bean.setDuration(items[5]);
				bean.setDelButtonVisibility(bDelButtonVisible);
				listShown.add(bean);
				recordOf.put(bean, record);
			}
		}
		adapter.notifyDataSetChanged();
	}

	/** The row's delete button (android:onClick in calllogs_row). */
	public void deleteLog(View v) {
		// Finds the row that holds the tapped button; its position indexes listShown.
		CallLogsBean bean = listShown.get(((ListView) findViewById(R.id.calllog_list)).getPositionForView(v));
		String mode = bean.getCallLogIconImg();
		ArrayList<String> list = records.get(mode);
		list.remove(recordOf.get(bean));

		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(getApplication());
		SharedPreferences.Editor editor = pref.edit();
		// With three stored records and one deleted, keys _0 to _2 are removed, _0 and _1 are
		// rewritten and the size becomes 2. An editor applies its removals before its puts, so the
		// rewritten keys survive.
		int size = pref.getInt(mode + "_size", 0);
		for (int i = 0; i < size; i++)
			editor.remove(mode + "_" + i);
		for (int i = 0; i < list.size(); i++)
			editor.putString(mode + "_" + i, list.get(i));
		editor.putInt(mode + "_size", list.size());
		editor.commit();

		showLogs();
	}
}
