/*
 * Holds the display strings and the delete-control flag for one call-log row. CallLogsAdapter
 * reads each getter when it binds a row.
 */
package com.bralalio.stringvoip;

public class CallLogsBean {
	
	private String calllog_name;
	private String calllog_number; 
    private String calllog_date; 
    private String calllog_time; 
    private String calllog_duration;
    /**
     * Expected to hold Constants.IN_CALL, OUT_CALL or ALL_CALL. The adapter compares this string
     * with those values to choose an icon and does not load it as a file.
     */
    private String calllog_iconImg;
    /**
     * Defaults to false, so the delete control stays hidden until set.
     */
    private boolean delButtonVisibility;
    
    public String getName() {
        return calllog_name;
    }
    public void setName(String name) {
    	calllog_name = name;
    }
    public String getPhoneNo() {
        return calllog_number;
    }
    public void setPhoneNo(String phoneNo) {
    	calllog_number = phoneNo;
    }
    public String getDate() {
        return calllog_date;
    }
    public void setDate(String date) {
    	calllog_date = date;
    }
    public String getTime() {
        return calllog_time;
    }
    public void setTime(String time) {
    	calllog_time = time;
    }
    public String getDuration() {
        return calllog_duration;
    }
    public void setDuration(String duration) {
    	calllog_duration = duration;
    }
    public String getCallLogIconImg() {
        return calllog_iconImg;
    }
    public void setCallLogIconImg(String filename) {
    	calllog_iconImg = filename;
    }
    public boolean getDelButtonVisibility() {
        return delButtonVisibility;
    }
    public void setDelButtonVisibility(boolean bVisible) {
    	delButtonVisibility = bVisible;
    }
    
}
