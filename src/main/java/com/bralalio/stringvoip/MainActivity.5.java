package com.bralalio.stringvoip;

import android.app.Activity;
import android.content.ContentProviderOperation;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.hardware.SensorEventListener;
import android.os.Build;
import android.preference.PreferenceManager;
import android.provider.ContactsContract;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.widget.EditText;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import org.abtollc.sdk.AbtoPhone;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.ParseException;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

public class MainActivity extends Activity  implements SensorEventListener {

	//Handles the actual call on the phone
	private AbtoPhone abtoPhone;	

    //Strings for sip identity
    private String user;
    private String pass;
    private String domain;

    private boolean bAutoLogin = false;
    private boolean bLoggedOut = false;

    private long stTime = 0L;

    UITimer timer = null;

    public MyRunnable runMethod = new MyRunnable();

    public String currPersonToCall = "";
    public String currNoToCall = "";

    private List<CallLogsBean> list = new ArrayList<CallLogsBean>();

    public RegisterDialog regDialog = null;	

    // Order of the entries: user, pass, domain, remember, auto login, logged out,
    // called number, called person, seconds elapsed.
    public void applyUserCredentialsToSession(ArrayList<String> userCredentials)
    {
		try
		{			
			if (userCredentials != null)
			{				
				if (userCredentials.size() <= 10)
				{
					user = userCredentials.get(0).toString();
	    			pass = userCredentials.get(1).toString();
	    			domain = userCredentials.get(2).toString();
	    			
	    			if (userCredentials.get(3).toString().equals("Y"))
	    			{
	    				regDialog.bRemember = true;    				
	    			}  
	    			else
	    			{
	    				regDialog.bRemember = false;    				
	    			}
	    			
	    			if (userCredentials.get(4).toString().equals("Y"))
	    			{
	    				bAutoLogin = true;	  
	    			}  
	    			else
	    			{
	    				bAutoLogin = false;	    			
	    			}
	    			
	    			if (userCredentials.get(5).toString().equals("Y"))
	    			{
	    				bLoggedOut = true;	  
	    			}  
	    			else
	    			{
	    				bLoggedOut = false;	    			
	    			}
	    			
	    			currNoToCall = userCredentials.get(6).toString();
	    			currPersonToCall = userCredentials.get(7).toString();
	    			
	    			stTime = Long.parseLong(userCredentials.get(8).toString());
				}      	
			}
		}
		catch(Exception ex)
		{
		}	
		finally
		{
			if (userCredentials != null)
			{
				if (userCredentials.size() == 0)
				{
					bLoggedOut = true;
				}
				userCredentials.clear();
			}	
			else
			{
				bLoggedOut = true;
			}	
		}    	
    }
    
    // Returns the stored non-empty values, or null when nothing is stored.
    public ArrayList<String> readUserCredentials()
    {
    	ArrayList<String> data = new ArrayList<String>();	

		try
		{
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this.getApplication());			
			String restoredText = "";
			
			restoredText = prefs.getString("sip_user", "");
			if (restoredText.length() > 0)
				data.add(restoredText);
			
			
			restoredText = prefs.getString("sip_pass", "");
			if (restoredText.length() > 0)
				data.add(restoredText);
			
			restoredText = prefs.getString("sip_domain", "");
			if (restoredText.length() > 0)
				data.add(restoredText);
			
			restoredText = prefs.getString("sip_remember", "");
			if (restoredText.length() > 0)
				data.add(restoredText);
			
			restoredText = prefs.getString("sip_autoLogin", "");
			if (restoredText.length() > 0)
				data.add(restoredText);
			
			restoredText = prefs.getString("sip_loggedOut", "");
			if (restoredText.length() > 0)
				data.add(restoredText);
			
			restoredText = prefs.getString("sip_called_number", "");
			if (restoredText.length() > 0)
				data.add(restoredText);
			
			restoredText = prefs.getString("sip_called_person", "");
			if (restoredText.length() > 0)
				data.add(restoredText);
			
			restoredText = prefs.getString("sip_secs_elapsed", "");
			if (restoredText.length() > 0)
				data.add(restoredText);
			
		}
		catch(Exception ex)
		{
		}

		if (data.size() > 0)
			return data;
		else
			return null;
    }
      
    public void writeUserCredentials(String user, String pass, String domain, boolean bRemember, boolean bAutoLogin, boolean bLoggedOut)
    {
		try
		{
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this.getApplication());
			SharedPreferences.Editor editor = prefs.edit();
			editor.putString("sip_user", user);
			editor.putString("sip_pass", pass);
			editor.putString("sip_domain", domain);
			editor.putString("sip_remember", bRemember ? "Y" : "N");
			editor.putString("sip_autoLogin", bAutoLogin ? "Y" : "N");
			editor.putString("sip_loggedOut", bLoggedOut ? "Y" : "N");	
			
			editor.putString("sip_called_number", currNoToCall);
			editor.putString("sip_called_person", currPersonToCall);
			editor.putString("sip_secs_elapsed", Long.toString(stTime));
			
			editor.putString("sip_port", Integer.toString(abtoPhone.getConfig().getSipPort()));
			
			editor.commit();
		}
		catch(Exception ex)
		{
		}		
    }


    // Reads the stored call log entries for the given key ("ALL_CALL" reads incoming and outgoing),
    // fills the call log bean list and returns the raw comma separated records.
	public ArrayList<String> readList(Context context, String strRW) {
		ArrayList<String> list;

		try 
		{
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this.getApplication());
			
		    list = new ArrayList<String>();
			int size;
			String strKey = strRW.toString();
			
			if (strRW.equals("ALL_CALL".toString())) 
			{
				strKey = "IN_CALL".toString();				
				size = prefs.getInt(strKey + "_size", 0);	
				if (this.list.size() > 0)
				{
					this.list.clear();
				}
								
				for (int i = 0; i < size; i++) 
				{
					String restoredText = prefs.getString(strKey + "_" + i, "");

			        if (restoredText.length() > 0)
			        {			
			        	String[] items = restoredText.split(",");
			        	CallLogsBean objContact = new CallLogsBean();
			        	objContact.setCallLogIconImg(items[0]);			        	
			        	objContact.setName(items[1]);			        	
			        	objContact.setPhoneNo(items[2]);
			        	objContact.setDate(items[3]);
			        	objContact.setTime(items[4]);
			        	objContact.setDuration(items[5]);	
			        	
			        	this.list.add(objContact);
			        	
			        	String strOneSet = "";
			        	for(int j=0; j<items.length; j++)
			        	{
			        		if (j < items.length-1)
			        		{
			        			strOneSet = strOneSet + items[j] + ",";
			        		}
			        		else
			        		{
			        			strOneSet = strOneSet + items[j];
			        		}			        		
			        	}
			        	
			        	list.add(strOneSet);
			        }
				}
				strKey = "OUT_CALL".toString();				
				size = prefs.getInt(strKey + "_size", 0);	
								
				for (int i = 0; i < size; i++) 
				{
					String restoredText = prefs.getString(strKey + "_" + i, "");

			        if (restoredText.length() > 0)
			        {			
			        	String[] items = restoredText.split(",");
			        	CallLogsBean objContact = new CallLogsBean();
			        	objContact.setCallLogIconImg(items[0]);			        	
			        	objContact.setName(items[1]);			        	
			        	objContact.setPhoneNo(items[2]);
			        	objContact.setDate(items[3]);
			        	objContact.setTime(items[4]);
			        	objContact.setDuration(items[5]);	
			        	
			        	this.list.add(objContact);
			        	
			        	String strOneSet = "";
			        	for(int j=0; j<items.length; j++)
			        	{
			        		if (j < items.length-1)
			        		{
			        			strOneSet = strOneSet + items[j] + ",";
			        		}
			        		else
			        		{
			        			strOneSet = strOneSet + items[j];
			        		}			        		
			        	}
			        	
			        	list.add(strOneSet);
			        }
				}
			}
			else
			{				
				size = prefs.getInt(strKey + "_size", 0);	
				if (this.list.size() > 0)
				{
					this.list.clear();
				}
								
				for (int i = 0; i < size; i++) 
				{
					String restoredText = prefs.getString(strKey + "_" + i, "");

			        if (restoredText.length() > 0)
			        {			
			        	String[] items = restoredText.split(",");
			        	CallLogsBean objContact = new CallLogsBean();
			        	objContact.setCallLogIconImg(items[0]);			        	
			        	objContact.setName(items[1]);			        	
			        	objContact.setPhoneNo(items[2]);
			        	objContact.setDate(items[3]);
			        	objContact.setTime(items[4]);
			        	objContact.setDuration(items[5]);
			        	
			        	this.list.add(objContact);
			        	
			        	String strOneSet = "";
			        	for(int j=0; j<items.length; j++)
			        	{
			        		if (j < items.length-1)
			        		{
			        			strOneSet = strOneSet + items[j] + ",";
			        		}
			        		else
			        		{
			        			strOneSet = strOneSet + items[j];
			        		}			        		
			        	}
			        	
			        	list.add(strOneSet);
			        }
				}
			}
			
			return list;
		} 
		catch (Exception ex) 
		{
			list = null;
		} 
		
		return null;
	} 
      
  	public void addNewContact(String strContactName, String strContactPhoneNo)
  	{
		try
		{
			ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
			
			ops.add(ContentProviderOperation.newInsert(ContactsContract.RawContacts.CONTENT_URI)
					.withValue(ContactsContract.RawContacts.ACCOUNT_TYPE, null)
					.withValue(ContactsContract.RawContacts.ACCOUNT_NAME, null).build());
			
			if (currPersonToCall != null)
			{
				ops.add(ContentProviderOperation
						.newInsert(
								android.provider.ContactsContract.Data.CONTENT_URI)
						.withValueBackReference(
								ContactsContract.CommonDataKinds.StructuredName.RAW_CONTACT_ID, 0)
						.withValue(
								ContactsContract.Data.MIMETYPE,
								ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE)
						.withValue(
								ContactsContract.CommonDataKinds.StructuredName.DISPLAY_NAME,
								strContactName).build());
			}	
			
			if (currNoToCall != null)
			{
				ops.add(ContentProviderOperation
						.newInsert(android.provider.ContactsContract.Data.CONTENT_URI)
						.withValueBackReference(
								ContactsContract.CommonDataKinds.Phone.RAW_CONTACT_ID, 0)
						.withValue(
								ContactsContract.Data.MIMETYPE,
								ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE)
						.withValue(ContactsContract.CommonDataKinds.Phone.NUMBER,
								strContactPhoneNo)
						.withValue(ContactsContract.CommonDataKinds.Phone.TYPE,
								ContactsContract.CommonDataKinds.Phone.TYPE_HOME).build());
			}				
			
			
			getContentResolver().applyBatch(ContactsContract.AUTHORITY, ops);
			
			if (listContacts != null)
				if (listContacts.size() > 0)
					listContacts.clear();
		}
		catch(Exception ex)
		{
		}		
  	}

    public String getMyPhoneNo() 
    {           
         TelephonyManager telemamanger = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
         String getSimNumber = telemamanger.getLine1Number();
         return getSimNumber;
    }

    List<ContactBean> listContacts = new ArrayList<ContactBean>();
    
    private int addressBookListSize = 0;

    // Looks the number up in the address book (loaded once, merged with the local call log)
    // and returns the matching name; also sets currNoToCall to the matching number.
    public  String getContactNameForThisNumber(String phoneNo)
    {
    	String strName = "";    
    	
    	try
    	{
    		if (phoneNo.length() != 0)
    		{
    			currNoToCall = "";
    			
    			if (listContacts.size() == 0)
				{
					Cursor phones = getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,null,null,null, null);
			        			        
			        String phoneNumber = "";
			        
			        while (phones.moveToNext()) 
			        {  
			      		phoneNumber = phones.getString(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
			     		
			     		ContactBean cb = new ContactBean();
			     		cb.setName(phones.getString(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME)));
			     		cb.setPhoneNo(phones.getString(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER)));
			     	
			    		listContacts.add(cb);
			    		
				        phoneNumber = safeSipNumber(phoneNumber);
				        if (phoneNumber.contains(safeSipNumber(phoneNo)))
				        {
				        	strName = phones.getString(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));
				        }
			   		} 		

			        ArrayList<String> rdList1 = null;
			        rdList1 = readList(getApplicationContext(), "OUT_CALL".toString());
			        
					CallLogsBean beanLocalCallLog = null;
					String strNameToCompare = "";
			        
			        addressBookListSize = listContacts.size();
					if (list.size() > 0)
					{
						// Add call log entries that are not in the address book yet
						for(int k=0; k<list.size(); k++)
						{
							beanLocalCallLog = (CallLogsBean) list.get(k);
							strNameToCompare = beanLocalCallLog.getName().toString();
							int j = 0;
							for(j=0; j<listContacts.size(); j++)
							{
								ContactBean beanAddressBook = (ContactBean) listContacts.get(j);
								if (strNameToCompare.equals(beanAddressBook.getName().toString()) && beanLocalCallLog.getPhoneNo().toString().equals(beanAddressBook.getPhoneNo().toString()))
								{										
									break;
								}
							}
							
							if (j == listContacts.size())
							{
								ContactBean cb = new ContactBean();
								cb.setName(beanLocalCallLog.getName().toString());
								cb.setPhoneNo(beanLocalCallLog.getPhoneNo().toString());
								listContacts.add(cb);
							}									
						}
					}
					rdList1.clear();
			        
		        	phones.close();
		        }
    			
		        if (listContacts.size() > 0)
		        {
		        	for(int k=0; k<listContacts.size(); k++)
		        	{
		        		String str = "";
		        		str = listContacts.get(k).getPhoneNo();
		        		str = safeSipNumber(str);		        		
		        		if (str.contains(safeSipNumber(phoneNo)))
		        		{
		        			strName = listContacts.get(k).getName();
		        			currNoToCall = safeSipNumber(listContacts.get(k).getPhoneNo());
		        			break;
		        		}		        		
		        	}
		        }        
    		}    		
	    }
	    catch (Exception ex) 
	    {
	    } 
    	
		return strName;
    }
    
    // Returns the screen height in pixels.
    public int getScreenInfo()
    {
    	int screenWidth = 0;
    	
		try
		{    
			int screenHeight = 0;
			
			DisplayMetrics metrics = new DisplayMetrics();
			
			getWindowManager().getDefaultDisplay().getMetrics(metrics);
			
			screenHeight = metrics.heightPixels;
			
			screenWidth = metrics.widthPixels;
			
			float densityInfo = metrics.density;			
			int densityDpiInfo = metrics.densityDpi;
					
			switch(metrics.densityDpi)
			{
				case DisplayMetrics.DENSITY_LOW:
					break;
				case DisplayMetrics.DENSITY_HIGH:
					break;
				case DisplayMetrics.DENSITY_MEDIUM:
					break;
				case DisplayMetrics.DENSITY_TV:
					break;
			}
			
			return screenHeight;
		}
		catch(Exception ex)
		{
		}
		
		return screenWidth;
	}

    public  int getScreenWidth()
    {
    	int screenWidth = 0;
    	
		try
		{
			DisplayMetrics metrics = new DisplayMetrics();
			
			getWindowManager().getDefaultDisplay().getMetrics(metrics);
					
			screenWidth = metrics.widthPixels;
		}
		catch(Exception ex)
		{
		}
		
		return screenWidth;
	}

    public  static String getDeviceName() {
		String manufacturer = Build.MANUFACTURER;
		String model = Build.MODEL;
		if (model.startsWith(manufacturer)) {
			return capitalize(model);
		} else {
			return capitalize(manufacturer) + " " + model;
		}
	}

	private static String getAndroidVersion() {
		return android.os.Build.VERSION.RELEASE;
	}

	private static String capitalize(String s) {
		if (s == null || s.length() == 0) 
		{
			return "";
		}
		char first = s.charAt(0);
		if (Character.isUpperCase(first)) 
		{
			return s;
		} 
		else 
		{
			return Character.toUpperCase(first) + s.substring(1);
		}
	}

	private static String sendSubscriberDetails(String username) throws Exception {
		HttpPost httppost = new HttpPost("http://voip-service.example/vs/AddASubscriber.php");		
			        
		int nNumPairs = 4;	
		
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(
				nNumPairs);
		nameValuePairs.add(new BasicNameValuePair("UserID", username));
		nameValuePairs.add(new BasicNameValuePair("DeviceID", getDeviceName()));
		nameValuePairs.add(new BasicNameValuePair("OSID", "2"));
		nameValuePairs.add(new BasicNameValuePair("OSVersion",
				getAndroidVersion()));

		try {
			httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}

		HttpClient httpclient = new DefaultHttpClient();		
		HttpResponse response = null;

		if (httpclient != null) {
			try {
				response = httpclient.execute(httppost);
			} catch (ClientProtocolException e) {
				
			} catch (IOException e) {
				throw new Exception(e.getMessage());
			} catch (Exception e) {
				
			}
		}

		HttpEntity entity = response.getEntity();
		String result = "";
		try {
			// Convert response to string
			result = EntityUtils.toString(entity);
		} catch (ParseException e) {

		} catch (IOException e) {

		}
		
		return result;
	}
	
	private static String getUserBalance(String username) throws Exception
	{
		HttpPost httppost = new HttpPost(
				"https://secure.myvoipaccounts.com/VSServices/Export.ashx?");

		int nNumPairs = 2;

		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(
				nNumPairs);

		nameValuePairs.add(new BasicNameValuePair("f", "GetClientBalance"));
		nameValuePairs.add(new BasicNameValuePair("pin", username));
		

		try {
			httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}

		HttpClient httpclient = new DefaultHttpClient();

		// Execute HTTP Post Request
		HttpResponse response = null;

		if (httpclient != null) {
			try {
				response = httpclient.execute(httppost);
			} catch (ClientProtocolException e) {
				
			} catch (IOException e) {
				throw new Exception(e.getMessage());
			} catch (Exception e) {
				
			}
		}

		HttpEntity entity = response.getEntity();

		String result = "";
		
		String strEURO = "\u20AC";
		
		try 
		{
			result = EntityUtils.toString(entity);
			
			// restrict to two decimal places
			
			int roundingDecimalDigits = 2;
			
			if (result.length() > 0)
			{
				short présentDecimalDigits = 0;
				
				int startOfDot = result.indexOf(".");
				if (startOfDot >= 0)
				{
					présentDecimalDigits = (short) (result.length() - (startOfDot + 1));
				}
				
				if (startOfDot >= 0 && result.length() > startOfDot + 1 + roundingDecimalDigits)
				{
					result = result.substring(0, startOfDot + 1 + roundingDecimalDigits);
				}
				
				if (présentDecimalDigits < roundingDecimalDigits)
				{
					short cntr = présentDecimalDigits;
					
					if (présentDecimalDigits == 0)
					{
						result = result + ".";
					}
					
					do
					{
						result = result + "0";
						++cntr;
					}
					while(cntr < roundingDecimalDigits);
				}				
			}
		} 
		catch (ParseException e) 
		{

		} 
		catch (IOException e) 
		{

		}

		return strEURO + " " + result;
	}

	// Left-pads the number with zeros when it is shorter than roundingDecimalDigits.
	private String formatToDecimalPlaces(int number, short roundingDecimalDigits)
	{
		String strAfterDecimal = Integer.toString(number);
		
		String strOut = "";
		
		if (strAfterDecimal.length() < roundingDecimalDigits)
		{
			short cntr = 0;
			
			do
			{
				strOut = strOut + "0";
				++cntr;
			}
			while(cntr < roundingDecimalDigits - 1);
		}
		
		return strOut + strAfterDecimal;
	}
	
	private void stopAutoScrollingTimers()
	{
		if (timer != null)
		{			
			if (timer.isEnabled() && runMethod.mode == 3)
			{
				timer.stop();
			}
		}
	}
	
	private void autoScrollTextIfRequired(EditText edtView)
	{
		runMethod.limitX = shallAccomodateText(edtView);
		if (runMethod.limitX > 0)
		{
			runMethod.setData(this, (short)3);
			
			timer.setInterval(100, false);
			timer.start();			
		}		
		else
		{
			stopAutoScrollingTimers();
		}		
	}
	
	
}
