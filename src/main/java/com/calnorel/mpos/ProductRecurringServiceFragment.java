/*
 * Shows installment plans for one product. It has a spinner of plans loaded in the background and,
 * for the chosen plan, spinners of loan terms and down-payment percentages, an HTML list of the
 * plan's advantages, and the computed down payment and monthly payment. onResume fetches the plan
 * list on a worker thread and posts back to the main thread, where showRecurringServices fills the
 * plan spinner and records the first plan's name and interest rate. Picking a plan runs
 * showDetailsRecurringService, which refills the two option spinners and recomputes both amounts;
 * changing either option spinner recomputes them from the current selections. prePaymentMoney and
 * paymentMonthlyMoney only produce non-zero results for plans named ACS, PPF or FE, ignoring case.
 */
package com.calnorel.mpos;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.calnorel.mpos.data.Product;
import com.calnorel.mpos.data.RecurringServiceRepository;
import com.calnorel.mpos.data.RecurringServiceRepository.RecurringService;
import com.calnorel.mpos2.R;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class ProductRecurringServiceFragment extends Fragment{
	
	/**
	 * Plans as loaded by RecurringServiceRepository. The worker thread in onResume writes this
	 * list and the main thread reads it, and its order must match the plan spinner's entries
	 * because the plan listener indexes it by position.
	 */
	ArrayList<RecurringServiceRepository.RecurringService> recurringArray;
	
	TextView notifyTextView;
	Spinner loanTimeSpinner;				//Số tháng vay
	Spinner prePercentSpinner;				//Phần trăm trả trước
	TextView prePaidTextView;				//Tiền trả trước
	TextView paymentmonthlyTextView;		//Tiền trả hàng tháng
	
	/**
	 * The plan currently picked in the plan spinner, set by that spinner's listener.
	 */
	RecurringService recurringServiceObject;
	Spinner recurringServiceSpinner;
	LinearLayout recurringServiceGroupLinearLayout;
	WebView prosWebView;
	
	List<SpinnerRecurringServiceObject> spinnerObjectList;
	
	/**
	 * Name and interest rate of the chosen plan. The name selects the formula in prePaymentMoney
	 * and paymentMonthlyMoney, and the rate is applied there as a percentage per month; both must
	 * be set, by showRecurringServices or the plan listener, before any amount is computed.
	 */
	String RECURRING_SERVICE_NAME;
	double RECURRING_SERVICE_INTEREST;
	
	/**
	 * Groups thousands and rounds to a whole number, so 1929375.0 is shown as 1,929,375 with the
	 * default locale's grouping separator.
	 */
	DecimalFormat df = new DecimalFormat("#,###");
	
	Product product;
	
	/**
	 * Plan spinner entry pairing a plan's ID with its name.
	 */
	public class SpinnerRecurringServiceObject{
		
		private int id;
		private String value;
		
		public SpinnerRecurringServiceObject (int id, String value) {
			this.id = id;
			this.value = value;
		}
		
		public int getId() {
			return id;
		}
		
		public String getValue() {
			return value;
		}
		
		/**
		 * ArrayAdapter renders items through toString, so the spinner shows the plan name.
		 */
		public String toString() {
			return value;
		}
	}
	
	/**
	 * The framework recreates the fragment through this constructor and hands the arguments
	 * back; onCreate takes the product from them.
	 */
	public ProductRecurringServiceFragment() {
	}

	/**
	 * Also stores the product in the arguments under the key "product", which is the key onCreate
	 * reads.
	 */
	public ProductRecurringServiceFragment(Product _product) {
		this.product = _product;
		Bundle arguments = new Bundle();
		arguments.putSerializable("product", _product);
		setArguments(arguments);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Reads the product back from the arguments, so the field is restored even when the
		// fragment is rebuilt through the empty constructor.
		product = (Product) getArguments().getSerializable("product");
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_product_recurring_service, container, false);
		
		notifyTextView = (TextView) view.findViewById(R.id.fragment_product_recurring_service_tv_notify);
		
		prePaidTextView = (TextView) view.findViewById(R.id.fragment_product_recurring_service_tv_pre_paid);
		paymentmonthlyTextView = (TextView) view.findViewById(R.id.fragment_product_recurring_service_tv_month_paid);
		
		//Bind spinner
		recurringServiceSpinner = (Spinner) view.findViewById(R.id.fragment_product_recurring_service_spinner);
		
		loanTimeSpinner = (Spinner) view.findViewById(R.id.fragment_product_recurring_service_spinner_loan_time);
		prePercentSpinner = (Spinner) view.findViewById(R.id.fragment_product_recurring_service_spinner_pre_percent);
		recurringServiceGroupLinearLayout = (LinearLayout) view.findViewById(R.id.fragment_product_recurring_service_LinearLayout_recurring_service_group);
		//Bind webview
		prosWebView = (WebView) view.findViewById(R.id.fragment_product_recurring_service_wv_pros);
		
		// The spinner position equals the index in recurringArray because showRecurringServices
		// adds one entry per plan in list order.
		recurringServiceSpinner.setOnItemSelectedListener(new OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int index,
					long id) {
				
				recurringServiceObject = recurringArray.get(index);
				RECURRING_SERVICE_NAME = recurringServiceObject.getName();
				RECURRING_SERVICE_INTEREST = recurringServiceObject.getInterestRate();
				
				
				showDetailsRecurringService(product, recurringServiceObject);
				
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				
			}
		});
		
		// Recomputes both amounts from the product price and the current percentage and term
		// whenever the percentage changes; the spinner items are Integers, parsed back from their
		// text.
		prePercentSpinner.setOnItemSelectedListener(new OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position,
					long id) {
				
				prePaidTextView.setText(df.format(prePaymentMoney(product.getHeader().getPrice(), Integer.parseInt(prePercentSpinner.getSelectedItem().toString()),RECURRING_SERVICE_NAME)) + "Đ");
				
				double PaymentMonthly = paymentMonthlyMoney(product.getHeader().getPrice(), Integer.parseInt(prePercentSpinner.getSelectedItem().toString()), Integer.parseInt(loanTimeSpinner.getSelectedItem().toString()), RECURRING_SERVICE_INTEREST, RECURRING_SERVICE_NAME);
				paymentmonthlyTextView.setText(df.format(PaymentMonthly)  + "Đ");
				
			
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				
			}
		});
		
		// Same recomputation as the percentage listener, triggered by a change of loan term.
		loanTimeSpinner.setOnItemSelectedListener(new OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position,
					long id) {
				
				prePaidTextView.setText(df.format(prePaymentMoney(product.getHeader().getPrice(), Integer.parseInt(prePercentSpinner.getSelectedItem().toString()),RECURRING_SERVICE_NAME)) + "Đ");
				
				double PaymentMonthly = paymentMonthlyMoney(product.getHeader().getPrice(), Integer.parseInt(prePercentSpinner.getSelectedItem().toString()), Integer.parseInt(loanTimeSpinner.getSelectedItem().toString()),RECURRING_SERVICE_INTEREST,RECURRING_SERVICE_NAME);
				paymentmonthlyTextView.setText(df.format(PaymentMonthly) + "Đ");
			
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				
			}
		});
		
		
		
		return view;
	}
	
	/**
	 * Refills the term and percentage spinners from the plan's info, renders its advantages as
	 * HTML in the web view and computes both amounts. The amounts are read right after setAdapter,
	 * which selects an adapter's first item, so with terms [6, 12] and percentages [20, 30] they
	 * are computed for 6 months and 20 percent.
	 */
	public void showDetailsRecurringService(Product product, RecurringService recurringServiceObject) {
		
		//Bind spinner loan Month
		ArrayAdapter<Integer> loanTimeAdapter = new ArrayAdapter<Integer>(getActivity().getApplicationContext(), R.layout.spinner_list_item, recurringServiceObject.getInfo().getMonthPaid());
		loanTimeAdapter.setDropDownViewResource(R.layout.spinner_list_item);
		loanTimeSpinner.setAdapter(loanTimeAdapter);
		
				
		ArrayAdapter<Integer> prePercentAdapter = new ArrayAdapter<Integer>(getActivity().getApplicationContext(), R.layout.spinner_list_item, recurringServiceObject.getInfo().getPrePaid());
		prePercentAdapter.setDropDownViewResource(R.layout.spinner_list_item);
		prePercentSpinner.setAdapter(prePercentAdapter);
		
		String prosHTML = UIHelper.generateRecurringServiceProsHTML(recurringServiceObject.getInfo().getPros());
		UIHelper.showWebView(prosWebView, prosHTML);
			
		
			//Tiền trả trước
			prePaidTextView.setText(df.format(prePaymentMoney(product.getHeader().getPrice(), Integer.parseInt(prePercentSpinner.getSelectedItem().toString()),RECURRING_SERVICE_NAME)) + "Đ");
			
			//Tiền trả hàng tháng
			double PaymentMonthly = paymentMonthlyMoney(product.getHeader().getPrice(), Integer.parseInt(prePercentSpinner.getSelectedItem().toString()), Integer.parseInt(loanTimeSpinner.getSelectedItem().toString()), RECURRING_SERVICE_INTEREST,RECURRING_SERVICE_NAME);
			paymentmonthlyTextView.setText(df.format(PaymentMonthly)  + "Đ");
			
		}
		
	/*
	 * Tiền trả trước
	 */
	@SuppressLint("DefaultLocale")
	public double prePaymentMoney(double price, int prePaidPercent, String recurringServiceName) {
		// The down payment is prePaidPercent percent of price for ACS, PPF and FE alike; any other
		// name leaves 0. For example, a price of 10,000,000 at 30 gives 3,000,000, and the name is
		// upper-cased first, so "ppf" matches too.
		double PrePayment = 0;
		if(recurringServiceName.toUpperCase().compareTo("ACS") == 0) {
			 PrePayment = prePaidPercent*price/100;
		}
		
		if(recurringServiceName.toUpperCase().compareTo("PPF") == 0) {
			 PrePayment = prePaidPercent*price/100;
		}
		
		if(recurringServiceName.toUpperCase().compareTo("FE") == 0) {
			 PrePayment = prePaidPercent*price/100;
		}
		
		return PrePayment;
	}
	
	/*
	 * Tiền trả mỗi tháng (khách hàng phải trả)
	 */
	@SuppressLint("DefaultLocale")
	public double paymentMonthlyMoney(double price, int prePaidPercent, int NumberMonth, double interest, String recurringServiceName) {
		// Stays 0 for a plan name other than ACS, PPF or FE.
		double PaymentMonthly = 0;
		
		// ACS uses flat interest: the financed part is repaid in equal shares plus a fixed monthly
		// interest on the whole financed amount. Example: price 10,000,000, 30 percent down, 10
		// months, interest 2 gives 7,000,000 financed, so 700,000 + 140,000 = 840,000 per month.
		if(recurringServiceName.toUpperCase().compareTo("ACS") == 0) {
			
			//Số tiền được trả trước 
			double prePaidMoneyACS = prePaidPercent*price/100;
			
			//Số tiền trả góp
			double LoanACS = price - prePaidMoneyACS;
			
			//Tổng số tiền lãi trong này tháng với số tiền vay
			double TotalInterestACS = LoanACS*interest*NumberMonth;
			/*
			 *Tiền trả mỗi tháng 
			 *PaymentMonthly = tiền vay/ số tháng + (Tiền vay * lãi suất)/100
			*/				
			PaymentMonthly = LoanACS/NumberMonth + (LoanACS*interest)/100;
		}
		
		// PPF finances the remainder after the down payment plus 5 percent of it. Interest is
		// charged on the declining balance, the first month on the full loan and each later month
		// on the loan minus the principal already repaid, and the total interest plus the loan is
		// then spread evenly over all months.
		if(recurringServiceName.toUpperCase().compareTo("PPF") == 0) {
			//Số tiền được trả trước 
			double prePaidMoneyPPF = prePaidPercent*price/100;
			
			//Số tiền trả gói không bao gồm phần bảo hiểm
			double loanNoInsurancePPF = price - prePaidMoneyPPF;
			
			//Số tiền bảo hiểm của gói khi mua trả góp 
			double insurancePPF = (5*loanNoInsurancePPF/100);
			
			//Số tiền vay thực tế
			double LoanPPF = loanNoInsurancePPF + insurancePPF;
			
			/*
			 * Tiền gốc / tháng
			 * Tổng tiền trả hàng tháng
			 */
			double amountOntheMonthlyAveragePPF = LoanPPF/NumberMonth;
			double MonthlyPaymentPPF = 0;
			//Tổng số tiền thanh toán hàng tháng
			double TotalMonthlyPaymentPPF = 0;
			//Tổng lãi
			double TotalInterestPPF = 0;
			//Tổng số tiền lãi tại mỗi tháng
			double TotalInterestMonthlyPPF = 0;
			
			//Tiền lãi tháng đầu trên toàn bộ số tiền vay
			double InterestPPF = LoanPPF*interest/100;
			
			//Tiền lãi hàng tháng
			double InterestMonthlyPPF = 0;
			
			// Month i+1's interest is on the balance after i equal principal payments, and the
			// totals are rewritten on each pass, so the value after the last pass is the result.
			// With NumberMonth 1 the loop never runs and the payment stays 0. Example: price
			// 10,000,000, 30 percent, 4 months, interest 2 gives a loan of 7,350,000 and interest
			// of 147,000 + 110,250 + 73,500 + 36,750 = 367,500, so (367,500 + 7,350,000) / 4 =
			// 1,929,375.
			for(int i = 1; i < NumberMonth; i++) {
				InterestMonthlyPPF = (LoanPPF - i*amountOntheMonthlyAveragePPF)*interest/100;
				TotalInterestMonthlyPPF = TotalInterestMonthlyPPF + InterestMonthlyPPF;
				TotalInterestPPF = TotalInterestMonthlyPPF + InterestPPF;
				TotalMonthlyPaymentPPF = (TotalInterestPPF + LoanPPF)/NumberMonth;
				MonthlyPaymentPPF = TotalMonthlyPaymentPPF;
			}
			PaymentMonthly = MonthlyPaymentPPF;
		}
		
		// FE uses the same 5 percent charge and declining-balance averaging as PPF, so both give
		// the same payment for equal inputs.
		if(recurringServiceName.toUpperCase().compareTo("FE") == 0){
			//Số tiền được trả trước 
			double prePaidMoneyFE = prePaidPercent*price/100;
			
			//Số tiền trả gói không bao gồm phần bảo hiểm
			double loanNoInsuranceFE = price - prePaidMoneyFE;
			
			//Số tiền bảo hiểm của gói khi mua trả góp 
			double insuranceFE = (5*loanNoInsuranceFE/100);
			
			//Số tiền vay thực tế
			double LoanFE = loanNoInsuranceFE + insuranceFE;
			
			/*
			 * Tiền gốc / tháng
			 * Tổng tiền trả hàng tháng
			 */
			double amountOntheMonthlyAverage = LoanFE/NumberMonth;
			double MonthlyPayFE = 0;
			double TotalMonthlyPayFE = 0;
			double TotalInterestFE = 0;
			double InterestMonthlyFE = 0;
			double TotalInterestMonthlyFE = 0;
			
			double InterestFE = LoanFE*interest/100;
			
			for(int i = 1; i < NumberMonth; i++) {
				InterestMonthlyFE  = (LoanFE - i*amountOntheMonthlyAverage)*interest/100;
				TotalInterestMonthlyFE = TotalInterestMonthlyFE + InterestMonthlyFE;
				TotalInterestFE = TotalInterestMonthlyFE + InterestFE;
				TotalMonthlyPayFE = (TotalInterestFE + LoanFE)/NumberMonth;
				MonthlyPayFE = TotalMonthlyPayFE;
			}
			PaymentMonthly = MonthlyPayFE;
		}
		
		
		return PaymentMonthly;
	}


	@Override
	public void onResume() {
		super.onResume();
		
		// Nothing to show without a product.
		if(product == null) {
			return;
		}
		
		// Only products marked as recurring get plans; others show the notice and hide the plan
		// controls.
		if(product.getHeader().isIsRecurring()) {
			
			notifyTextView.setVisibility(View.GONE);
			
			// Created on the main thread in onResume, so work posted to it runs there, where the
			// views may be changed.
			final android.os.Handler handler = new android.os.Handler();
			
			final Runnable runnable = new Runnable() {

				@Override
				public void run() {
					
					// An empty or missing list leaves the spinners unfilled, and a fragment that was
					// detached meanwhile has nothing to fill.
					if(recurringArray == null || recurringArray.size() == 0 || getActivity() == null) {
						return;
					}
					
					showRecurringServices(recurringArray);
				}
				
			};
			
			// The repository call runs off the main thread, and a new fetch starts on every
			// resume. On failure the exception is logged and the spinners are left as they were.
			Thread t = new Thread(new Runnable() {
				
				@Override
				public void run() {
					try {
						recurringArray = RecurringServiceRepository.getListRecurringServices();
						// Posting only after the list is assigned lets the runnable see the
						// fetched list.
						handler.post(runnable);
					}
					catch(Exception ex) {
						ex.printStackTrace();
						Log.e("getRecurringServices", String.valueOf(ex.getMessage()));
					}
					
				}
			});
			t.start();
		}
		else {
			
			notifyTextView.setVisibility(View.VISIBLE);
	
			recurringServiceGroupLinearLayout.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Called on the main thread with a non-empty list, as the runnable checks, because element 0
	 * is read below.
	 */
	public void showRecurringServices(ArrayList<RecurringService> recurringServiceArray) {
		
		//Bind spinner recurring service
		
			spinnerObjectList = new ArrayList<SpinnerRecurringServiceObject>();			
			
			// One entry per plan in list order, keeping spinner positions aligned with
			// recurringArray indexes.
			for(int i = 0; i < recurringServiceArray.size(); i++) {
				int id = recurringServiceArray.get(i).getID();
				String value = recurringServiceArray.get(i).getName();
				spinnerObjectList.add(new SpinnerRecurringServiceObject(id, value));
			}

	
			ArrayAdapter<SpinnerRecurringServiceObject> adapter= new ArrayAdapter<SpinnerRecurringServiceObject>(getActivity().getApplicationContext(), R.layout.spinner_list_item, spinnerObjectList);
			adapter.setDropDownViewResource(R.layout.spinner_list_item);
			
			recurringServiceSpinner.setAdapter(adapter);
			recurringServiceSpinner.setSelection(0);
			// Sets the first plan's name and rate right away, so the option spinners' listeners
			// have a plan name and rate even if they fire before the plan listener.
			RECURRING_SERVICE_NAME = recurringServiceArray.get(0).getName();
			RECURRING_SERVICE_INTEREST = recurringServiceArray.get(0).getInterestRate();
			
	}
	
}
