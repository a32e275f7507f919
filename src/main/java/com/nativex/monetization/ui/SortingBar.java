package com.nativex.monetization.ui;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import com.nativex.common.Log;
import com.nativex.monetization.business.VirtualCurrency;
import com.nativex.monetization.enums.SortOrder;
import com.nativex.monetization.enums.StringResources;
import com.nativex.monetization.manager.DensityManager;
import com.nativex.monetization.manager.SelectedCurrencyManager;
import com.nativex.monetization.manager.StringsManager;
import com.nativex.monetization.theme.ThemeElementTypes;
import com.nativex.monetization.theme.ThemeManager;

import java.util.List;

/**
 * Offer-wall bar with two side-by-side columns, each a bold label above a spinner. The left column
 * picks a SortOrder and the right column picks a currency. Selections go to SortByListener and to
 * SelectedCurrencyManager.
 */
public class SortingBar extends RelativeLayout
{
	private Spinner sortByTypeSpinner;
	private Spinner currencySelectSpinner;
	private CustomCurrencySpinnerAdapter currencyAdapter;
	private SortByListener sortListener;
	/**
	 * Counts sort selection events. The first event is not forwarded, because a Spinner reports
	 * its initial position 0 once it is laid out, before the user has chosen anything.
	 */
	private int spinnerlock= 0;
	/**
	 * The same for currency selection events, so the first does not reset the currency the
	 * manager already holds.
	 */
	private int currencySpinnerlock= 0;
	private LinearLayout currencyLayout = null;
	private LinearLayout mainLayout = null;
	private LinearLayout sortByLayout = null;
	private TextView currencyLabel = null;
	private TextView sortByLabel = null;
	private CustomSortBySpinnerAdapter sortByTypeSpinnerAdapter = null;
	
	// IDs
	public static final int ID_SORT_LABEL = 434;
	public static final int ID_SORT_SPINNER = 435;
	public static final int ID_CURRENCY_LABEL = 436;
	public static final int ID_CURRENCY_SPINNER = 437;

	/**
	 * These three constructors only call super and never build the child views. The spinners stay
	 * null, so the public methods other than release() need the four-argument constructor.
	 */
	public SortingBar(Context context) 
	{
		super(context);
	}

	public SortingBar(Context context, AttributeSet attrs) 
	{
		super(context, attrs);
	}

	public SortingBar(Context context, AttributeSet attrs, int defStyle) 
	{
		super(context, attrs, defStyle);
	}
	
	/**
	 * This is the only constructor that builds the layout. initializeLayout must run before the
	 * listeners are attached, because it creates both spinners.
	 */
	public SortingBar(Context context, SortByListener sortListener, DeviceScreenSize deviceScreenSize)
	{
		super(context);
		
		this.sortListener = sortListener;
		
		initializeLayout(context, deviceScreenSize);
		
		//Add change listener for the sort by selection
		sortByTypeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
		{
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) 
			{
				//If a sort listener was provided, notify it of the selection change (the first selection event is skipped).
				if(sortListener != null && spinnerlock > 0)
				{
					sortListener.onSortSelectionChange(pos);
				}
				
				spinnerlock++;
			}
			
			@Override
			public void onNothingSelected(AdapterView<?> parent) 
			{
				// Nothing to do here
			}
		});
		
		//Add change listener for the currency selection
		currencySelectSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
		{
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) 
			{	
				if(currencySpinnerlock++ == 0)
				{
					return;
				}
				// Switch the currently selected currency
				SelectedCurrencyManager.getInstance().setSelectedCurrencyIndex(pos);
				
				//If a sort listener was provided, notify it of the currency change.
				if(sortListener != null)
				{
					sortListener.onCurrencyChange(pos);
				}			
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent)
			{
				// Nothing to do here
			}
		});
	}
	
	/**
	 * Builds the whole view tree. Spinners get 4dp bottom margins and the columns get 5dp outer
	 * margins. Each column has weight 1 with MATCH_PARENT width, so the two columns split the bar
	 * width equally.
	 */
	private void initializeLayout(Context context, DeviceScreenSize deviceScreenSize)
	{	
		//Set the background of the sorting bar
		ThemeManager.setViewBackground(this, ThemeElementTypes.OFFERWALL_SORTINGBAR_BACKGROUND);
		
		//Create the sort by type spinner and currency selection spinner
		sortByTypeSpinner = new Spinner(context);
		sortByTypeSpinner.setId(ID_SORT_SPINNER);
		currencySelectSpinner = new Spinner(context);
		currencySelectSpinner.setId(ID_CURRENCY_SPINNER);
		
		// Bottom margin for the spinners
		int margin = (int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, 4, getContext().getResources()
				.getDisplayMetrics());
		
		LinearLayout.LayoutParams spinnerParams = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, 1);
		spinnerParams.gravity=Gravity.LEFT;
		spinnerParams.setMargins(0, 0, 0, margin);
		
		// Both spinners share one LayoutParams instance, so changing it later changes both.
		sortByTypeSpinner.setLayoutParams(spinnerParams);
		currencySelectSpinner.setLayoutParams(spinnerParams);
		
		//Initialize the adapters for the sort by and currency spinners
		SortOrder[] items = SortOrder.values();
		sortByTypeSpinnerAdapter = new CustomSortBySpinnerAdapter(context, items);
		sortByTypeSpinner.setAdapter(sortByTypeSpinnerAdapter);
		
		//Initialize background drawables for sort and currency spiners
		ThemeManager.setViewBackground(sortByTypeSpinner,ThemeElementTypes.OFFERWALL_SORTINGBAR_DROPDOWN_BACKGROUND);
		ThemeManager.setViewBackground(currencySelectSpinner, ThemeElementTypes.OFFERWALL_SORTINGBAR_DROPDOWN_BACKGROUND);
		
		//Sets left and right padding for sort by and currency spinners
		int leftpadding = DensityManager.getDIP(getContext(), 7);
		int toppadding = 0;
		int rightPadding = DensityManager.getDIP(getContext(), 20);
		sortByTypeSpinner.setPadding(leftpadding, toppadding, rightPadding, 0);
		currencySelectSpinner.setPadding(leftpadding, toppadding, rightPadding, 0);
		
		//Initialize the adapter for the currency spinner
		List<VirtualCurrency> currencies = SelectedCurrencyManager.getInstance().getCurrencies();
		currencyAdapter = new CustomCurrencySpinnerAdapter(context, currencies);
		// This replaces the adapter built on the previous line with one that holds at least one
		// entry.
		setCurrencyAdapter(context);
		
		//Create a linear layout to contain the two containers with layout params
		mainLayout = new LinearLayout(context);
		LinearLayout.LayoutParams mainLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		mainLayout.setLayoutParams(mainLayoutParams);
		mainLayout.setOrientation(LinearLayout.HORIZONTAL);
		
		margin = (int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, 5, getContext().getResources()
				.getDisplayMetrics());
		
		//Create sort by layout container
		sortByLayout = new LinearLayout(context);
		LinearLayout.LayoutParams sortByLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, 1);
		sortByLayout.setOrientation(LinearLayout.VERTICAL);
		sortByLayout.setId(2000);
		
		sortByLayoutParams.rightMargin=margin;
		sortByLayoutParams.bottomMargin=margin;
		sortByLayoutParams.leftMargin=margin;
		

		sortByLayout.setLayoutParams(sortByLayoutParams);
		
		//Add label and spinner to sort by layout
		sortByLabel = new TextView(context);
		RelativeLayout.LayoutParams sortByLabelParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		sortByLabelParams.addRule(RelativeLayout.ABOVE, 1000);
		sortByLabelParams.leftMargin=4;
		
		sortByLabel.setText(StringsManager.getString(StringResources.OFFERWALL_SORTING_BAR_SORT_BY));
		sortByLabel.setTextColor(ThemeManager.getColor(ThemeElementTypes.OFFERWALL_SORTINGBAR_LABEL_TEXT_COLOR));
		sortByLabel.setTextSize(10);
		sortByLabel.setLayoutParams(sortByLabelParams);
		sortByLabel.setId(ID_SORT_LABEL);
		sortByLabel.setTypeface(Typeface.DEFAULT_BOLD);
		
		sortByLayout.addView(sortByLabel);
		sortByLayout.addView(sortByTypeSpinner);
		
		//Create currency layout container
		currencyLayout = new LinearLayout(context);
		LinearLayout.LayoutParams currencyLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, 1);
		currencyLayout.setOrientation(LinearLayout.VERTICAL);
		currencyLayout.setId(2001);
		
		currencyLayoutParams.bottomMargin=margin;
		currencyLayoutParams.leftMargin=margin;
		currencyLayoutParams.rightMargin=margin;
		
		currencyLayout.setLayoutParams(currencyLayoutParams);
			
		//Add label and spinner to currency layout
		currencyLabel = new TextView(context);
		RelativeLayout.LayoutParams currencyLabelParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		currencyLabelParams.addRule(RelativeLayout.ABOVE, 1001);
		currencyLabelParams.leftMargin=4;
		
		currencyLabel.setText(StringsManager.getString(StringResources.OFFERWALL_SORTING_BAR_CURRENCY_TYPE));
		currencyLabel.setTextColor(ThemeManager.getColor(ThemeElementTypes.OFFERWALL_SORTINGBAR_LABEL_TEXT_COLOR));
		currencyLabel.setTextSize(10);
		currencyLabel.setLayoutParams(currencyLabelParams);
		currencyLabel.setId(ID_CURRENCY_LABEL);
		currencyLabel.setTypeface(Typeface.DEFAULT_BOLD);
		
		currencyLayout.addView(currencyLabel);
		currencyLayout.addView(currencySelectSpinner);
		
		//Add the currency and sort by layouts to the main layout
		mainLayout.addView(sortByLayout);
		mainLayout.addView(currencyLayout);
		
		this.addView(mainLayout);
	}
	
	//Gets the currently selected sort order
	public SortOrder getSelectedSortOrder()
	{
		// The cast holds because the sort adapter only holds SortOrder values. Returns null if
		// nothing is selected.
		return (SortOrder)sortByTypeSpinner.getSelectedItem();
	}
	
	/**
	 * Notifies sort bar that currencies have been updated
	 */
	public void notifyCurrenciesChanged()
	{
		//Update currency list
		try
		{
			// Skipped after release(), which sets the adapter to null. Any exception is logged and
			// swallowed, so the bar keeps its old list rather than crashing the caller.
			if(this.currencyAdapter != null && this.currencyAdapter.items != null )
			{
				this.currencyAdapter.items = SelectedCurrencyManager.getInstance().getCurrencies();
				this.currencyAdapter.notifyDataSetChanged();
				// Reapplies the manager's index after the data changes, so the spinner shows the
				// same selection the manager holds.
				setSelectedCurrencyIndex(SelectedCurrencyManager.getInstance().getSelectedCurrencyIndex());
			}
		}
		catch(Exception e)
		{
			Log.d("SortingBar: Unexpected exception caught in notifyCurrenciesChanged().");
			e.printStackTrace();
		}
	}
	
	/**
	 * Cleans up the resources used by this object
	 */
	public void release()
	{
		// Detaches each listener before the adapter is cleared, so no selection callback reaches
		// sortListener or SelectedCurrencyManager during teardown. Fields are nulled as they go,
		// so a second call does nothing beyond resetting this view. Exceptions are logged, not
		// thrown.
		try
		{
			// Clean up the sort by spinner
			if( sortByTypeSpinner != null )
			{
				sortByTypeSpinner.setOnItemSelectedListener(null);
				sortByTypeSpinner.setAdapter(null);
				
				sortByTypeSpinner.setBackgroundDrawable(null);
				sortByTypeSpinner = null;
			}
			
			// Clean up the currency selection spinner
			if( currencySelectSpinner != null )
			{
				currencySelectSpinner.setOnItemSelectedListener(null);
				currencySelectSpinner.setAdapter(null);
					
				currencySelectSpinner.setBackgroundDrawable(null);
				currencySelectSpinner = null;
			}
			
			// Clean up the currency adapter.
			if( currencyAdapter != null )
			{
				// This empties the list the adapter holds, which is the list obtained from
				// SelectedCurrencyManager.getCurrencies().
				currencyAdapter.release();
				currencyAdapter = null;
			}
			
			// Clean up the sort by type spinner adapter
			if( sortByTypeSpinnerAdapter != null )
			{
				sortByTypeSpinnerAdapter.release();
				sortByTypeSpinnerAdapter = null;
			}
			
			// Clean up any layouts that were created
			if( mainLayout != null )
			{
				mainLayout.removeAllViews();
				mainLayout = null;
			}
			if( currencyLayout != null )
			{
				currencyLayout.removeAllViews();
				currencyLayout = null;
			}
			if( sortByLayout != null )
			{
				sortByLayout.removeAllViews();
				sortByLayout = null;
			}
			
			// Clean up this
			setBackgroundDrawable(null);
			removeAllViews();
		}
		catch(Exception e)
		{
			Log.d("SortingBar: Unexpected exception caught while releasing.");
			e.printStackTrace();
		}
	}
	
	/**
	 * Updates the currency adapter
	 * @param context
	 */
	public void setCurrencyAdapter(Context context) 
	{
		// If there are no currencies, one VirtualCurrency with an empty display name is added to
		// the returned list itself. That gives the spinner one blank row instead of none, so a
		// selection at position 0 exists.
		List<VirtualCurrency> currencies = SelectedCurrencyManager.getInstance().getCurrencies();
		
		if (currencies.size() == 0) { //if there are none, its blank
			VirtualCurrency v = new VirtualCurrency();
			v.setDisplayName("");
			currencies.add(v);
		}
		
		currencyAdapter = new CustomCurrencySpinnerAdapter(context, currencies);
		currencySelectSpinner.setAdapter(currencyAdapter);
	}

	//Sets the currently selected currency
	public void setSelectedCurrencyIndex(int index) 
	{
		// The index must be within the currency adapter's count. The spinner then fires its
		// item-selected callback, which writes the index back to the manager.
		currencySelectSpinner.setSelection(index);
	}
	
	/**
	 * Custom Adapter for the Sort By Type Spinner.
	 */
	class CustomSortBySpinnerAdapter extends BaseAdapter implements SpinnerAdapter
	{
		private Context context;
		private SortOrder[] items;

		public CustomSortBySpinnerAdapter(final Context context, final SortOrder[] items) 
		{
			this.items = items;
			// Keeps the application context, so the adapter does not keep an Activity alive after
			// the bar is gone.
			this.context = context.getApplicationContext();
		}

		@Override
		public int getCount() 
		{
			return items.length;
		}

		@Override
		public View getDropDownView(int position, View convertView, ViewGroup parent)
		{
			TextView txtView;
			if (convertView == null) 
			{
				txtView = new TextView(context);
			} else 
			{
				// Views are recycled with a cast, which holds because this adapter only ever
				// returns TextViews.
				txtView = (TextView) convertView;
			}

			txtView.setText(items[position].toString());
			txtView.setTextSize(14);
			txtView.setTextColor(ThemeManager.getColor(ThemeElementTypes.OFFERWALL_SORTINGBAR_DROPDOWN_SELECTOR_TEXT_COLOR));
			ThemeManager.setViewBackground(txtView, ThemeElementTypes.OFFERWALL_SORTINGBAR_DROPDOWN_SELECTOR_BACKGROUND);
			txtView.setPadding(10, 10, 10, 10);

			return txtView;
		}

		@Override
		public Object getItem(int position) 
		{
			return items[position];
		}

		@Override
		public long getItemId(int position) 
		{
			// The position doubles as the id, so ids are stable only while the item order is
			// unchanged.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) 
		{
			TextView txtView;
			if (convertView == null) 
			{
				txtView = new TextView(context);
			} 
			else 
			{
				txtView = (TextView) convertView;
			}
			
			txtView.setText(items[position].toString());
			txtView.setTextSize(12);
			txtView.setTextColor(ThemeManager.getColor(ThemeElementTypes.OFFERWALL_SORTINGBAR_DROPDOWN_TEXT_COLOR));

			return txtView;
		}
		
		/**
		 * Cleans up the resources used by this object
		 */
		public void release()
		{
			// Clean up the context
			context = null;
			
			// Clean up the items
			if( items != null )
			{
				// Nulls the entries of the array passed in, which here is the array returned by
				// SortOrder.values().
				for( int x = 0; x < items.length; x++ )
				{
					items[x] = null;
				}
				
				items = null;
			}
		}
	}
	
	/**
	 * Custom Adapter for the Currency Selection Spinner.
	 */
	class CustomCurrencySpinnerAdapter extends BaseAdapter implements SpinnerAdapter 
	{
		private Context context;
		private List<VirtualCurrency> items;

		public CustomCurrencySpinnerAdapter(final Context context, final List<VirtualCurrency> items)
		{
			this.items = items;
			// Application context, for the same reason as the sort adapter.
			this.context = context.getApplicationContext();
		}

		@Override
		public int getCount() 
		{
			// getCount must stay in step with the list, so any change to the list must be followed
			// by notifyDataSetChanged() before the spinner lays out again.
			return items.size();
		}

		@Override
		public View getDropDownView(int position, View convertView, ViewGroup parent) 
		{
			TextView txtView;
			if (convertView == null) 
			{
				txtView = new TextView(context);
			} 
			else 
			{
				txtView = (TextView) convertView;
			}

			txtView.setText(items.get(position).getDisplayName());
			txtView.setTextSize(14);
			txtView.setTextColor(ThemeManager.getColor(ThemeElementTypes.OFFERWALL_SORTINGBAR_DROPDOWN_SELECTOR_TEXT_COLOR));
			ThemeManager.setViewBackground(txtView, ThemeElementTypes.OFFERWALL_SORTINGBAR_DROPDOWN_SELECTOR_BACKGROUND);
			txtView.setPadding(10, 10, 10, 10);

			return txtView;
		}

		@Override
		public Object getItem(int position) 
		{
			return items.get(position);
		}

		@Override
		public long getItemId(int position) 
		{
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) 
		{
			TextView txtView;
			if (convertView == null) 
			{
				txtView = new TextView(context);
			} 
			else 
			{
				txtView = (TextView) convertView;
			}

			txtView.setText(items.get(position).getDisplayName());
			txtView.setTextSize(12);
			txtView.setTextColor(ThemeManager.getColor(ThemeElementTypes.OFFERWALL_SORTINGBAR_DROPDOWN_TEXT_COLOR));

			return txtView;
		}
		
		/**
		 * Cleans up the resources used by this object
		 */
		public void release()
		{
			// Clean up the context
			context = null;
			
			// Clean up the items
			if( items != null )
			{
				// clear() empties the list object itself, not just this adapter's reference to it.
				items.clear();
				items = null;
			}
		}
	}
}
