/*
 * Reads the list of recurring services from MPOSService and maps it by hand into RecurringService
 * objects. Each object holds an ID, name, interest rate, note and a RecurringServiceInfo with
 * PrePaid and MonthPaid integer lists and Pros strings. Parsing is all-or-nothing: a JSONException
 * discards everything and yields null, while service errors propagate.
 */
package com.calnorel.mpos.data;

import com.calnorel.mpos.lib.MPOSService;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RecurringServiceRepository {

	/**
	 * Returns an empty list when "list" is absent or null, and null after any JSONException, so a
	 * caller can tell a failed parse from an empty catalogue. Every element must carry ID, Name,
	 * InterestRate, Note and an Info object with PrePaid, MonthPaid and Pros arrays; one missing
	 * key voids the whole result.
	 */
	public static ArrayList<RecurringService> getListRecurringServices() throws IllegalStateException, IOException {
		String recurringServicesJson = MPOSService.getListRecurringServices();
		ArrayList<RecurringService> list = null;
		try {
			list = new ArrayList<RecurringService>();
			JSONObject root = new JSONObject(recurringServicesJson);
			if (!root.isNull("list")) {
				
				JSONArray jsonArray = root.getJSONArray("list");
				for (int i = 0; i < jsonArray.length(); i++) {
					
					JSONObject obj = jsonArray.getJSONObject(i);
					
					// GET items of recurring service object
					int ID = obj.getInt("ID");
					String Name = obj.getString("Name");
					double InterestRate = obj.getDouble("InterestRate");
					String Note = obj.getString("Note");
					
					// GET an single object of Info child
					JSONObject jsonRecurringServiceInfo = obj.getJSONObject("Info");
					
					// GET all objects of PrePaid, MonthPaid and Pros
					JSONArray jsonPrePaid = jsonRecurringServiceInfo.getJSONArray("PrePaid");
					JSONArray jsonMonthPaid = jsonRecurringServiceInfo.getJSONArray("MonthPaid");
					JSONArray jsonPros = jsonRecurringServiceInfo.getJSONArray("Pros");
					
					// PrePaid object
					List<Integer> PrePaid = new ArrayList<Integer>();
					for(int j=0; j<jsonPrePaid.length(); j++){
						// getInt reads each element as an integer; an entry that cannot be read as
						// a number throws and nulls the whole result, and the MonthPaid loop below
						// works the same way.
						PrePaid.add(jsonPrePaid.getInt(j));
					}
					
					// MonthPaid object
					List<Integer> MonthPaid = new ArrayList<Integer>();
					for(int k=0; k<jsonMonthPaid.length(); k++){
						MonthPaid.add(jsonMonthPaid.getInt(k));
					}

					// Pros object
					List<String> Pros = new ArrayList<String>();
					for(int m=0; m<jsonPros.length(); m++){
						Pros.add(jsonPros.getString(m));
					}
					
					// CREATE a RecurringServiceInfo object and SET values to
					RecurringServiceInfo recurringServiceInfoObject = new RecurringServiceInfo();
					// The three lists are handed over by reference; the setters store them as
					// given.
					recurringServiceInfoObject.setPrePaid(PrePaid);
					recurringServiceInfoObject.setMonthPaid(MonthPaid);
					recurringServiceInfoObject.setPros(Pros);
					
					// CREATE a RecurringService object and SET values to
					RecurringService recurringServiceObject = new RecurringService();
					recurringServiceObject.setID(ID);
					recurringServiceObject.setName(Name);
					recurringServiceObject.setInterestRate(InterestRate);
					recurringServiceObject.setNote(Note);
					recurringServiceObject.setInfo(recurringServiceInfoObject);
					
					// ADD RecurringService object to an ArrayList<RecurringService>
					list.add(recurringServiceObject);
				}
				
			}
		} catch (JSONException e) {
			e.printStackTrace();
			// Dropping the partly built list keeps callers from receiving some services while
			// others were lost.
			list = null;
		}
		
		return list;
	}
	
	/**
	 * One recurring service as built by getListRecurringServices; Info is null until setInfo runs.
	 */
	public static class RecurringService implements Serializable{
		
		private static final long serialVersionUID = 1L;
		private int ID;
		private String Name;
		private double InterestRate;
		private String Note;
		private RecurringServiceInfo Info;
		
		public int getID() {
			return ID;
		}
		public void setID(int iD) {
			ID = iD;
		}
		public String getName() {
			return Name;
		}
		public void setName(String name) {
			Name = name;
		}
		public double getInterestRate() {
			return InterestRate;
		}
		public void setInterestRate(double interestRate) {
			InterestRate = interestRate;
		}
		public String getNote() {
			return Note;
		}
		public void setNote(String note) {
			Note = note;
		}
		public RecurringServiceInfo getInfo() {
			return Info;
		}
		public void setInfo(RecurringServiceInfo info) {
			Info = info;
		}
		
	}
	
	/**
	 * Payment options and selling points of a recurring service. The getters return the stored
	 * lists themselves, so changing a list obtained through a getter changes this object's data.
	 */
	public static class RecurringServiceInfo implements Serializable{
		
		private static final long serialVersionUID = 1L;
		private List<Integer> PrePaid;
		private List<Integer> MonthPaid;
		private List<String> Pros;
		
		public List<Integer> getPrePaid() {
			return PrePaid;
		}
		public void setPrePaid(List<Integer> prePaid) {
			PrePaid = prePaid;
		}
		public List<Integer> getMonthPaid() {
			return MonthPaid;
		}
		public void setMonthPaid(List<Integer> monthPaid) {
			MonthPaid = monthPaid;
		}
		public List<String> getPros() {
			return Pros;
		}
		public void setPros(List<String> pros) {
			Pros = pros;
		}
		
	}

}
