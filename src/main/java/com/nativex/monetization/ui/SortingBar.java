/*
 * Builds a horizontal bar of two labelled, theme-styled drop-downs: one picks a SortOrder and the
 * other picks a VirtualCurrency from SelectedCurrencyManager. The listener-taking constructor runs
 * initializeLayout to create and nest the views, then attaches selection handlers that forward
 * choices to a SortByListener. The currency handler also stores the chosen index back into
 * SelectedCurrencyManager. notifyCurrenciesChanged reloads the list from that manager and
 * reselects its stored index. release detaches the handlers and empties the adapters and layouts,
 * so the spinner-based methods must not be called after it.
 */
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
import com.nativex.monetization.manager.DensityManager;
import com.nativex.monetization.manager.SelectedCurrencyManager;
import com.nativex.monetization.theme.ThemeElementTypes;
import com.nativex.monetization.theme.ThemeManager;

import java.util.List;

public class SortingBar extends RelativeLayout
{
    /**
     * Adapter attached to currencySelectSpinner. It is replaced by each setCurrencyAdapter call
     * and nulled by release(), which notifyCurrenciesChanged checks before touching it.
     */
    private CustomCurrencySpinnerAdapter currencyAdapter;

    private Spinner                     currencySelectSpinner;
    /**
     * Fixed view IDs that initializeLayout gives to the labels and spinners.
     */
    public  static final int            ID_CURRENCY_LABEL = 436;
    public  static final int            ID_CURRENCY_SPINNER = 437;

    /**
     * Counts selection callbacks from the sort spinner so the first one can be skipped. It is
     * never reset, so after that first callback every later one reaches the listener.
     */
    private int                         spinnerlock       = 0;
    
    private LinearLayout                currencyLayout    = null;
    private LinearLayout                mainLayout        = null;
    private LinearLayout                sortByLayout      = null;
    private TextView                    currencyLabel     = null;

    public  static final int            ID_SORT_LABEL     = 434;
    public  static final int            ID_SORT_SPINNER   = 435;
    
                                                          
    private TextView                    sortByLabel              = null;
    private Spinner                     sortByTypeSpinner        = null;
    private CustomSortBySpinnerAdapter  sortByTypeSpinnerAdapter = null;

    /**
     * May be null. Both selection handlers check it before calling it.
     */
    private SortByListener              sortListener;

    public SortingBar(Context context)
    {
        // This constructor and the next two only call super, so the spinners stay null and the
        // other methods need the three-argument constructor instead.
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
     * Main constructor. initializeLayout must run first because it creates the spinners the
     * handlers below are attached to.
     */
    public SortingBar(Context context, SortByListener listener, DeviceScreenSize screenSize)
    {
        super(context);
        sortListener = listener;
        initializeLayout(context, screenSize);

        sortByTypeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
        {

            public void onItemSelected(AdapterView<?> parentView,
            							View selectedItemView,
            							int position,
            							long id)
            {
                // The first selection is the spinner's initial one and is not reported
                if (sortListener != null && spinnerlock > 0)
                    sortListener.onSortSelectionChange(position);
                // Incremented even when sortListener is null, so the initial selection is consumed
                // either way.
                spinnerlock++;
            }

            public void onNothingSelected(AdapterView<?> parentView)
            {
            }
        });

        // Unlike the sort spinner, this handler has no first-call guard. The spinner's initial
        // selection, for example position 0, is written to the manager and reported through
        // onCurrencyChange.
        currencySelectSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
        {
            public void onItemSelected(	AdapterView<?> parentView,
										View selectedItemView,
										int position,
										long id)
            {
                // The manager is updated before the listener runs, so a listener that reads the
                // manager sees the new index.
                SelectedCurrencyManager.getInstance().setSelectedCurrencyIndex(position);

                if (sortListener != null)
                {
                    sortListener.onCurrencyChange(position);
                }
            }

            public void onNothingSelected(AdapterView<?> parentView)
            {

            }
        });
    }

    /**
     * Moving the selection here leads to the currency handler, which writes the index back to
     * SelectedCurrencyManager and notifies the listener.
     */
    public void setSelectedCurrencyIndex(int index)
    {
        currencySelectSpinner.setSelection(index);
    }

    /**
     * Refreshes the spinner in place without building a new adapter. Any exception is logged and
     * swallowed, so a failed refresh leaves the old list showing.
     */
    public void notifyCurrenciesChanged()
    {
        try
        {
            // The items check means nothing happens after release(), which nulls the adapter's
            // list.
            if (currencyAdapter != null && currencyAdapter.items != null)
            {
            	// Unlike setCurrencyAdapter, no placeholder is added here, so an empty list gives
            	// the spinner no rows.
            	currencyAdapter.items = SelectedCurrencyManager.getInstance().getCurrencies();
            	// Makes the spinner ask the adapter again for getCount and the row views of the
            	// new list.
            	currencyAdapter.notifyDataSetChanged();

            	// Restores the manager's stored index. The selection callback this causes writes
            	// the same index back.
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
     * Creates a fresh adapter from the manager's current list and attaches it, replacing any
     * earlier adapter.
     */
    public void setCurrencyAdapter(Context context)
    {
        List<VirtualCurrency> items = SelectedCurrencyManager.getInstance().getCurrencies();
        
        // An empty list gets one VirtualCurrency with an empty display name, so the spinner always
        // has a row to show. The add goes into the list object that getCurrencies returned.
        if (items.size() == 0)
        {
        	VirtualCurrency pc = new VirtualCurrency();
            pc.setDisplayName("");
            items.add(pc);
        }


        currencyAdapter = new CustomCurrencySpinnerAdapter(context, items);
        currencySelectSpinner.setAdapter(currencyAdapter);
    }

    private void initializeLayout(Context context, DeviceScreenSize screenSize)
    {
        // Builds the view tree: this view holds mainLayout (horizontal), which holds sortByLayout
        // and currencyLayout (vertical), and each of those holds a label above a spinner.
        ThemeManager.setViewBackground(this, ThemeElementTypes.OFFERWALL_SORTINGBAR_BACKGROUND);
        // Ints for formatting.
        int marginDip = 0;

        sortByTypeSpinner = new Spinner(context);
        sortByTypeSpinner.setId(ID_SORT_SPINNER);
        
        currencySelectSpinner = new Spinner(context);
        currencySelectSpinner.setId(ID_CURRENCY_SPINNER);

        // Converts 4 dp to pixels for the current screen. For example, a display density of 2.0
        // gives 8 px, which the cast truncates.
        int bottomMarginDIP = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, this.getContext().getResources().getDisplayMetrics());

        // One LayoutParams object is shared by both spinners, so changing it later would change
        // both. Weight 1.0 lets each spinner fill the space its column leaves after the label.
        LinearLayout.LayoutParams dropDownParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT, 1.0f);
        dropDownParams.gravity = Gravity.LEFT;
        dropDownParams.setMargins(0, 0, 0, bottomMarginDIP);
        
        sortByTypeSpinner.setLayoutParams(dropDownParams);
        currencySelectSpinner.setLayoutParams(dropDownParams);

        // Setup sort order spinner
        SortOrder[] sortOrder = SortOrder.values();
        // values() returns a new array on each call, so the adapter's release() can null its
        // entries without touching the enum.
        sortByTypeSpinnerAdapter = new CustomSortBySpinnerAdapter(context, sortOrder);
        sortByTypeSpinner.setAdapter(sortByTypeSpinnerAdapter);

        ThemeManager.setViewBackground(sortByTypeSpinner, ThemeElementTypes.OFFERWALL_SORTINGBAR_DROPDOWN_BACKGROUND);
        ThemeManager.setViewBackground(currencySelectSpinner, ThemeElementTypes.OFFERWALL_SORTINGBAR_DROPDOWN_BACKGROUND);
        
        int dropdownPaddingLeft = DensityManager.getDIP(getContext(), 7);
        int dropdownPaddingRight = DensityManager.getDIP(getContext(), 20);
        sortByTypeSpinner.setPadding(dropdownPaddingLeft, 0, dropdownPaddingRight, 0);
        currencySelectSpinner.setPadding(dropdownPaddingLeft, 0, dropdownPaddingRight, 0);
       
        List<VirtualCurrency> items = SelectedCurrencyManager.getInstance().getCurrencies();
       
        currencyAdapter = new CustomCurrencySpinnerAdapter(context, items);

        // Builds the adapter the currency spinner actually uses, adding the empty placeholder when
        // the manager has no currencies.
        setCurrencyAdapter(context);


        mainLayout = new LinearLayout(context);
        LinearLayout.LayoutParams mainLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
                LinearLayout.LayoutParams.FILL_PARENT);
        mainLayout.setLayoutParams(mainLayoutParams);
        mainLayout.setOrientation(LinearLayout.HORIZONTAL);

        // 5 dp in pixels, used as the outer margins of both columns.
        marginDip = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, this.getContext().getResources().getDisplayMetrics());
        
        /**
         * Sort By Implementation
         */
        sortByLayout = new LinearLayout(context);
        // Both columns use weight 1.0, so mainLayout splits its width evenly between the sort
        // column and the currency column.
        LinearLayout.LayoutParams sortByLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
            LinearLayout.LayoutParams.FILL_PARENT, 1.0f);
        sortByLayout.setOrientation(LinearLayout.VERTICAL);
        sortByLayout.setId(2000);
        sortByLayoutParams.topMargin = 0;
        sortByLayoutParams.rightMargin = marginDip;
        sortByLayoutParams.bottomMargin = marginDip;
        sortByLayoutParams.leftMargin = marginDip;
        sortByLayout.setLayoutParams(sortByLayoutParams);

        sortByLabel = new TextView(context);

        LayoutParams sortByLabelParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        sortByLabelParams.addRule(RelativeLayout.ABOVE, 1000);
        sortByLabelParams.leftMargin = 4;

        sortByLabel.setText("Sort By");
        sortByLabel.setTextColor(ThemeManager.getColor(ThemeElementTypes.OFFERWALL_SORTINGBAR_LABEL_TEXT_COLOR));
        // setTextSize(float) takes scaled pixels (sp), so the labels scale with the user's font
        // setting.
        sortByLabel.setTextSize(10);
        sortByLabel.setLayoutParams(sortByLabelParams);
        sortByLabel.setId(ID_SORT_LABEL);
        sortByLabel.setTypeface(Typeface.DEFAULT_BOLD);
        sortByLayout.addView(sortByLabel);
        // The label is added first, so in this vertical layout it sits above the spinner.
        sortByLayout.addView(sortByTypeSpinner);

        /**
         * Currency Implementation
         */
        currencyLayout = new LinearLayout(context);
        LinearLayout.LayoutParams currencyLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
            LinearLayout.LayoutParams.FILL_PARENT, 1.0f);
        currencyLayout.setOrientation(LinearLayout.VERTICAL);
        currencyLayout.setId(2001);
        currencyLayoutParams.topMargin = 0;
        currencyLayoutParams.bottomMargin = marginDip;
        currencyLayoutParams.leftMargin = marginDip;
        currencyLayoutParams.rightMargin = marginDip;
        currencyLayout.setLayoutParams(currencyLayoutParams);

        currencyLabel = new TextView(context);
        LayoutParams currencyLabelParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        currencyLabelParams.addRule(RelativeLayout.ABOVE, 1001);
        currencyLabelParams.leftMargin = 4;

        currencyLabel.setText("Currency Type");
        currencyLabel.setTextColor(ThemeManager.getColor(ThemeElementTypes.OFFERWALL_SORTINGBAR_LABEL_TEXT_COLOR));
        currencyLabel.setTextSize(10);
        currencyLabel.setLayoutParams(currencyLabelParams);
        currencyLabel.setId(ID_CURRENCY_LABEL);
        currencyLabel.setTypeface(Typeface.DEFAULT_BOLD);
        currencyLayout.addView(currencyLabel);
        currencyLayout.addView(currencySelectSpinner);

        mainLayout.addView(sortByLayout);
        // Order of addition sets the order on screen: sort column on the left, currency column on
        // the right.
        mainLayout.addView(currencyLayout);

        addView(mainLayout);

    }

    // ~---------------- //
    // Release
    // ~---------------- //
    public void release()
    {
    	try
    	{
	    	if(sortByTypeSpinner != null)
	    	{
	    		sortByTypeSpinner.setOnItemSelectedListener(null);
	    		sortByTypeSpinner.setAdapter(null);
				sortByTypeSpinner.setBackgroundDrawable(null);
	    		sortByTypeSpinner = null;
	    	}
	
	    	if(currencySelectSpinner != null)
	    	{
	    		currencySelectSpinner.setOnItemSelectedListener(null);
	    		currencySelectSpinner.setAdapter(null);
				currencySelectSpinner.setBackgroundDrawable(null);
	    		currencySelectSpinner = null;
	    	}
    	
	        if (currencyAdapter != null)
	        {
	            // Calls clear() on the adapter's list, which is the list object taken from
	            // SelectedCurrencyManager.
	            currencyAdapter.release();
	            currencyAdapter = null;
	        }
        
	        if (sortByTypeSpinnerAdapter != null)
	        {
	        	sortByTypeSpinnerAdapter.release();
	        	sortByTypeSpinnerAdapter = null;
	        }

	        if(mainLayout != null)
	        {
	        	mainLayout.removeAllViews();
	            mainLayout = null;
	        }
	
	        if(currencyLayout != null)
	        {
	        	currencyLayout.removeAllViews();
	            currencyLayout = null;
	        }
	
	        if(sortByLayout != null)
	        {
	            sortByLayout.removeAllViews();
	            sortByLayout = null;
	        }
	        
			// Runs last, after the child layouts are emptied, leaving this view with no background
			// and no children.
			setBackgroundDrawable(null);
			removeAllViews();
    	}
    	catch(Exception e)
    	{
    		Log.d("SortingBar: Unexpected exception caught while releasing.");
    		e.printStackTrace();
    	}
    }

    public SortOrder getSelectedSortOrder()
    {
        // The adapter's getItem returns SortOrder values, so the cast holds. sortByTypeSpinner is
        // null after release() or when the short constructors were used.
        return (SortOrder)sortByTypeSpinner.getSelectedItem();
    }

    // ~---------------- //
    // Custom Spinner Adapter to control the spinner
    // ~---------------- //
    class CustomSortBySpinnerAdapter extends BaseAdapter implements SpinnerAdapter
    {
        /**
         * Array of SortOrder values shown in order; the spinner position equals the array index.
         */
        private SortOrder[] items;
        private Context     context;

        public CustomSortBySpinnerAdapter(Context context, SortOrder[] objects)
        {
            items = objects;
            // Keeps the application context rather than the one passed in. Rows are created with
            // it.
            this.context = context.getApplicationContext();
        }

        public int getCount()
        {
            return items.length;
        }

        public Object getItem(int i)
        {
            return items[i];
        }

        public long getItemId(int i)
        {
            // The ID is just the position, because the array is fixed and has no other key.
            return i;
        }

        /**
         * Builds the collapsed view of the selected item. A recycled convertView is cast to
         * TextView, which holds because this adapter only returns TextViews. The text is 12 sp in
         * the dropdown text colour.
         */
        public View getView(int position, View convertView, ViewGroup parent)
        {
            TextView text;

            if (convertView == null)
            {
                text = new TextView(context);
            }
            else
            {
                text = (TextView)convertView;
            }

            text.setText(items[position].toString());
            text.setTextSize(12);
            text.setTextColor(ThemeManager.getColor(ThemeElementTypes.OFFERWALL_SORTINGBAR_DROPDOWN_TEXT_COLOR));
            
            return text;
        }

        /**
         * Builds one row of the open list: 14 sp text, the selector colour and background, and 10
         * px padding on each side. This makes the rows larger than the collapsed view.
         */
        public View getDropDownView(int position, View convertView, ViewGroup parent)
        {
            TextView text;

            if (convertView == null)
            {
                text = new TextView(context);
            }
            else
            {
                text = (TextView)convertView;
            }

            text.setText(items[position].toString());
            text.setTextSize(14);
            text.setTextColor(ThemeManager.getColor(ThemeElementTypes.OFFERWALL_SORTINGBAR_DROPDOWN_SELECTOR_TEXT_COLOR));
            ThemeManager.setViewBackground(text, ThemeElementTypes.OFFERWALL_SORTINGBAR_DROPDOWN_SELECTOR_BACKGROUND);
            text.setPadding(10, 10, 10, 10);
            
            return text;
        }

        /**
         * Nulls the context and every array slot. After this, getCount and the view methods would
         * fail, so the spinner's adapter is detached first in SortingBar.release().
         */
        public void release()
        {
        	context = null;
        	if(items != null)
        	{
        		for(int i=0; i<items.length; i++)
        		{
        			items[i] = null;
        		}
        		
        		items = null;
        	}
        }
    }

    // ~---------------- //
    // Class to control the Currency Spinner.
    // ~---------------- //
    class CustomCurrencySpinnerAdapter extends BaseAdapter implements SpinnerAdapter
    {
        /**
         * Holds the list reference it was given, which the outer class may swap out directly in
         * notifyCurrenciesChanged.
         */
        private List<VirtualCurrency> items;
        private Context    context;

        public CustomCurrencySpinnerAdapter(Context context, List<VirtualCurrency> objects)
        {
            items = objects;
            this.context = context.getApplicationContext();
        }

        /**
         * clear() empties the list it holds, which is the list from the manager, so that list
         * becomes empty too.
         */
        public void release()
    	{
    		context = null;
    		if(items != null)
    		{
    			items.clear();
    			items = null;
    		}
    	}
        
        public int getCount()
        {
            // Counts the placeholder entry too, so after setCurrencyAdapter an empty manager list
            // still reports 1.
            return items.size();
        }

        public Object getItem(int i)
        {
            return items.get(i);
        }

        public long getItemId(int i)
        {
            return i;
        }

        public View getView(int position, View convertView, ViewGroup parent)
        {
            TextView text;

            if (convertView == null)
            {
                text = new TextView(context);
            }
            else
            {
                text = (TextView)convertView;
            }

            // Shows the currency's display name. The placeholder shows as an empty row.
            text.setText(items.get(position).getDisplayName());
            text.setTextSize(12);
            text.setTextColor(ThemeManager.getColor(ThemeElementTypes.OFFERWALL_SORTINGBAR_DROPDOWN_TEXT_COLOR));
            
            return text;
        }

        /**
         * Same styling as the sort adapter's drop-down rows, so both menus look alike.
         */
        public View getDropDownView(int position, View convertView, ViewGroup parent)
        {
            TextView text;

            if (convertView == null)
            {
                text = new TextView(context);
            }
            else
            {
                text = (TextView)convertView;
            }

            text.setText(items.get(position).getDisplayName());
            text.setTextSize(14);
            text.setTextColor(ThemeManager.getColor(ThemeElementTypes.OFFERWALL_SORTINGBAR_DROPDOWN_SELECTOR_TEXT_COLOR));
            ThemeManager.setViewBackground(text, ThemeElementTypes.OFFERWALL_SORTINGBAR_DROPDOWN_SELECTOR_BACKGROUND);
            text.setPadding(10, 10, 10, 10);
            return text;
        }

    }
}
