/*
 * Builds an offer-history screen in code. A title bar sits at the top, and below it a ScrollView
 * holds a vertical LinearLayout. That layout holds a TableLayout, which gets a header row and then
 * a data row plus a separator row for each history item; when more items exist, a load-more image
 * button follows the table. Only the DeviceScreenSize constructor builds these children, so with
 * the other constructors `table` stays null and loadHistory does nothing. Each loadHistory call
 * tears down and rebuilds the table, and release drops the views. The inner classes read this
 * view's drawables, sizes and listener, so those must be set before the inner classes are
 * constructed.
 */
package com.nativex.monetization.ui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.nativex.common.Log;
import com.nativex.monetization.business.GetOfferHistoryResponseData;
import com.nativex.monetization.custom.views.ScrollingTextView;
import com.nativex.monetization.enums.StringResources;
import com.nativex.monetization.interfaces.IHistoryList;
import com.nativex.monetization.manager.HistoryManager;
import com.nativex.monetization.manager.ImageService;
import com.nativex.monetization.manager.ItemManager;
import com.nativex.monetization.manager.StringsManager;
import com.nativex.monetization.theme.ThemeElementTypes;
import com.nativex.monetization.theme.ThemeManager;
import com.nativex.monetization.util.Unbinder;

/**
 * Implements IHistoryList so a caller can drive it through loadHistory, setOnLoadMore and release
 * without knowing the view tree.
 */
public class HistoryTable extends RelativeLayout implements IHistoryList
{
	public static final int ID_MAIN_LAYOUT = 1000;
	public static final int ID_SCROLL_VIEW = 100;
	public static final int ID_TITLE = 102;
	public static final int ID_HEADER = 103;
	public static final int ID_TABLE = 104;
	public static final int ID_TABLE_ROW_NAME = 105;
	public static final int ID_TABLE_ROW_DATE = 106;
	public static final int ID_TABLE_ROW_REWARD = 107;
	public static final int ID_TABLE_ROW_STATUS = 108;
	public static final int ID_TABLE_HEADER_NAME = 4546;
	public static final int ID_TABLE_HEADER_DATE = 4547;
	public static final int ID_TABLE_HEADER_REWARD = 4548;
	public static final int ID_TABLE_HEADER_STATUS = 4549;
	
	public static final int ID_HEADER_TEXT = 1031;
	public static final int ID_HEADER_SEPARATOR = 1032;
	public static final int ID_LOADMORE_BUTTON = 1033;
	
	/**
	 * Declared here but not read by any code in this class; row margins are set with literal
	 * values in HistoryTableRow.setupViews.
	 */
	private static final int MARGIN_ROW_LEFT = 5;
	private static final int MARGIN_ROW_RIGHT = 5;
	
	/**
	 * Both colors read the same theme element once, when the class loads, so every title, header
	 * cell and data cell created afterwards shares that value.
	 */
	private static int historyTextColor = ThemeManager.getColor(ThemeElementTypes.OFFERWALL_HISTORYLIST_ITEM_PENDING_TITLE_TEXT_COLOR);
	private static int historyHeaderColumnTextColor = ThemeManager.getColor(ThemeElementTypes.OFFERWALL_HISTORYLIST_ITEM_PENDING_TITLE_TEXT_COLOR);
	
	private TextView title = null;
	private TableLayout table = null;
	private HistoryHeader header = null;
	private ScrollView scroller = null;
	private LinearLayout scrollContainer = null;
	private LoadMore loadMore = null;
	private OnClickListener loadMoreListener = null;
	
	private Drawable devider = null;
	private Drawable loadMoreBackground = null;
	
	/**
	 * Each size passes the same number in all four constructor arguments; the `size` field that
	 * the inner views read is filled in by ScreenDependendSize.setScreensizes in the code-building
	 * constructor.
	 */
	private ScreenDependendSize loadMoreHeight = new ScreenDependendSize(30, 30, 30, 30);
	private ScreenDependendSize loadMoreWidth = new ScreenDependendSize(100, 100, 100, 100);
	private ScreenDependendSize headerHeight = new ScreenDependendSize(25, 25, 25, 25);
	private ScreenDependendSize loadMoreTopMargin = new ScreenDependendSize(10, 10, 10, 10);
	
	public HistoryTable(Context context)
	{
		super(context);
	}

	/**
	 * Leaves every child null, so the view stays empty unless the DeviceScreenSize constructor is
	 * used instead.
	 */
	public HistoryTable(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public HistoryTable(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
	}
	
	/**
	 * Used to initialize table via code
	 * @param context
	 * @param screenSize
	 */
	public HistoryTable(Context context, DeviceScreenSize screenSize)
	{
		// The order matters. Sizes and drawables must exist before any inner view reads them. The
		// title must exist before the scroll view, which is placed BELOW ID_TITLE. createTable
		// must run after createScrollView because it adds the table to scrollContainer.
		super(context);
		
		// setup the generic size variables
		ScreenDependendSize.setScreensizes(screenSize, loadMoreHeight, loadMoreWidth, headerHeight, loadMoreTopMargin);
		
		// run-time loading of art
		devider = new ImageService().loadDrawableFromAssets(context, "line.png");
		loadMoreBackground = new ImageService().loadDrawableFromAssets(getContext(), "load_more_btn.png");
		
		// constructing all the layouts in runtime
		setupLayout();
		createTitle(context);
		createScrollView(context);
		createTable(context);
	}

	/**
	 * Adds a row to the history table with the provided data.
	 * @param name - Name of the offer.
	 * @param date - Click date.
	 * @param reward - The reward amount and currency.
	 * @param status - The display status.
	 * @return the added row, or null if it could not be added.
	 */
	private HistoryTableRow addRow(String name, String date, String reward, String status)
	{
		// Every data row is followed by its own SeparatorRow. After the header, the table's
		// children therefore alternate row, separator, row, separator.
		HistoryTableRow ret = null;
		try{
			ret = new HistoryTableRow(table.getContext());
			
			ret.setupRow(name, date, reward, status);
			
			table.addView(ret);
			
			SeparatorRow separator = new SeparatorRow(table.getContext());
			table.addView(separator);
		}
		catch (Exception e)
		{
			Log.d("HistoryTable: Unexpected exception caught in addRow().");
			e.printStackTrace();
			// If the separator step throws, the data row is already in the table even though null
			// is returned; loadHistory ignores the return value either way.
			ret = null;
		}
		
		return ret;
	}
	
	/**
	 * Creates the integral ScrollView element & fills it with 
	 * an additional LinearLayout that holds the TableLayout.
	 * @param context
	 */
	private void createScrollView(Context context)
	{
		scroller = new ScrollView(context);
		// FILL_PARENT width with WRAP_CONTENT height; the BELOW rule keeps the scrolled content
		// from overlapping the title.
		LayoutParams layoutParams = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		layoutParams.addRule(RelativeLayout.BELOW, ID_TITLE);
		scroller.setLayoutParams(layoutParams);
		scroller.setId(ID_SCROLL_VIEW);
		scrollContainer = new LinearLayout(context);
		scrollContainer.setOrientation(LinearLayout.VERTICAL);
		// The weight sum of 100 is split as 99.9 for the table and 0.1 for the optional load-more
		// view added in loadHistory.
		scrollContainer.setWeightSum(100f);
		scroller.addView(scrollContainer);
		addView(scroller);
	}
	
	/**
	 * Creates the object of type TableLayout, responsible for holding all the rows.
	 * Adds table to the scroll layout.
	 * @param context
	 */
	private void createTable(Context context)
	{
		table = new TableLayout(context);
		
		// Column 0 holds the offer name, so only that column may shrink when the row is too wide.
		// All columns stretch to share any spare width.
		table.setColumnShrinkable(0, true);
		table.setStretchAllColumns(true);
		table.setId(ID_TABLE);
		
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		layoutParams.weight = 99.9f; 
		table.setLayoutParams(layoutParams);
		scrollContainer.addView(table);
	}
	
	/**
	 * Creates the title text view with proper settings.
	 * @param context
	 */
	private void createTitle(Context context)
	{
		title = new TextView(context);
		LayoutParams layoutParams = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		title.setTextSize(18f);
		title.setTypeface(Typeface.DEFAULT_BOLD);
		title.setText(StringsManager.getString(StringResources.OFFERWALL_HISTORY_TITLE));
		title.setTextColor(historyHeaderColumnTextColor);
		// Same background as HistoryHeader, so the title and the column header read as one band.
		title.setBackgroundColor(Color.parseColor("#f4f7f7"));
		title.setId(ID_TITLE);
		title.setLayoutParams(layoutParams);
		addView(title);
	}
	
	/**
	 * Releases all view that are part of the table.
	 */
	private void releaseTable()
	{
		// Releases each child by its concrete type. HistoryTableRow, HistoryHeader and
		// SeparatorRow are the only kinds loadHistory and addRow put in the table; anything else
		// is skipped by the type checks and only detached by removeAllViews.
		try{
			if (table != null)
			{
				for(int i = 0; i < table.getChildCount(); i++)
				{
					View child = table.getChildAt(i);
					if (child instanceof HistoryTableRow)
					{
						HistoryTableRow record = (HistoryTableRow)child;
						record.release();
						Unbinder.unbindReferences(record);
					}
					else
					if (child instanceof HistoryHeader)
					{
						HistoryHeader header = (HistoryHeader)child;
						header.release();
						Unbinder.unbindReferences(header);
					}
					else
					if (child instanceof SeparatorRow)
					{
						SeparatorRow row = (SeparatorRow)child;
						row.release();
						Unbinder.unbindReferences(row);
					}
				}
				// The load-more view lives in scrollContainer, not in the table, so it is removed
				// separately. Nulling it here stops loadHistory from stacking a second button and
				// stops setOnLoadMore from touching a released instance.
				if (loadMore != null)
				{
					loadMore.release();
					scrollContainer.removeView(loadMore);
					loadMore = null;
				}
				
				table.removeAllViews();
			}
		}
		catch (Exception e)
		{
			Log.d("HistoryTable: Unexpected exception caught in releaseTable().");
			e.printStackTrace();
		}
	}
	
	/**
	 * Used to apply constant parameters to this relative layout. 
	 */
	private void setupLayout()
	{
		setId(ID_MAIN_LAYOUT);
		setBackgroundColor(0xFFFFFFFF);
	}
	
	//////////////////////////////////////////////////////////////////////////
	// ! Implementation of IHistoryList
	//////////////////////////////////////////////////////////////////////////
	
	/**
	 * Will release any memory allocated by this View.
	 * Must be called when View is no longer in use.
	 */
	@Override
	public void release()
	{
		// Drawables are nulled first; inner views already created keep their own references until
		// their own release runs in releaseTable.
		try{
			devider = null;
			loadMoreBackground = null;
			
			title = null;
			
			if (table != null)
			{
				// `table` is nulled after releaseTable, so later loadHistory calls see null and
				// return without doing anything.
				releaseTable();
				table = null;
			}
			if (header != null)
			{
				header.release();
				header = null;
			}
			
			if (scroller != null)
			{
				// Detaches scrollContainer from the ScrollView; removeAllViews below then detaches
				// the title and the ScrollView from this layout.
				scroller.removeAllViews();
				scroller = null;
			}
			
			removeAllViews();
		}
		catch (Exception e)
		{
			Log.d("HistoryTable: Unexpected exception caught in release().");
			e.printStackTrace();
		}
	}
	
	/**
	 * Used to load data into this list
	 * @param historylist The manager holding the history items
	 */
	@Override
	public void loadHistory(ItemManager<GetOfferHistoryResponseData> historylist)
	{
		try {
			if (table != null)
			{
				// Clears the previous rows and any load-more button, so each call shows exactly
				// the items in `historylist` rather than appending to them.
				releaseTable();
				
				// This local shadows the `header` field, which stays null; the header row is
				// released through the HistoryHeader branch of releaseTable instead.
				HistoryHeader header = new HistoryHeader(table.getContext());
				TableLayout.LayoutParams layoutParams = new TableLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
				layoutParams.gravity = Gravity.CENTER_VERTICAL;
				header.setLayoutParams(layoutParams);
				header.setId(ID_HEADER);
				table.addView(header);
				
				// For each history item, the reward cell joins the amount and the currency display
				// name with one space: an amount of 50 and a name of "Coins" gives "50 Coins". The
				// click date is formatted by HistoryManager.calculateDate.
				for (GetOfferHistoryResponseData data : historylist.getItems())
				{
					addRow(data.getDisplayName(), HistoryManager.calculateDate(data.getClickDate()), data.getDevicePayoutCurrency().getAmount() + " " + data.getDevicePayoutCurrency().getDisplayName(), data.getDisplayStatus());
				}
				
				// The button goes after the table inside scrollContainer. LoadMore.setViews
				// attaches any listener already stored by setOnLoadMore, so the listener may be
				// set before or after loading.
				if (historylist.hasMore())
				{
					Log.d("HistoryTable.loadHistory(): HistoryList has more.");
					loadMore = new LoadMore(getContext());
					LinearLayout.LayoutParams loadLayoutParams = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT, 0.1f);
					loadMore.setLayoutParams(loadLayoutParams);
					scrollContainer.addView(loadMore);
				}
				else
				{
					Log.d("HistoryTable.loadHistory(): HistoryList doesn't have more.");
				}
			}
		}
		catch (Exception e)
		{
			Log.d("HistoryTable: Unexpected exception caught in loadHistory().");
			e.printStackTrace();
		}
	}
	
	@Override
	public void setOnLoadMore(OnClickListener listener)
	{
		// Storing the listener lets a LoadMore created by a later loadHistory pick it up; if a
		// button already exists, it is updated at once.
		loadMoreListener = listener;
		if (loadMore != null)
		{
			loadMore.setOnLoadMore(listener);
		}
	}
	
	@Override
	public void showProgress(boolean progress)
	{
	}
	
	@Override
	public void loadMoreFailed()
	{
	}
	
	//////////////////////////////////////////////////////////////////////////
	// ! Helper views
	//////////////////////////////////////////////////////////////////////////
	
	public class HistoryHeader extends TableRow
	{
		private HeaderItem name = null;
		private HeaderItem date = null;
		private HeaderItem reward = null;
		private HeaderItem status = null;
		
		private Drawable separatorImage = null;
		
		public HistoryHeader(Context context)
		{
			super(context);
			// Must be loaded before createControls, because each HeaderItem.setupControls reads
			// separatorImage from this enclosing header.
			separatorImage = new ImageService().loadDrawableFromAssets(context, "menu_line.png");
			setBackgroundColor(Color.parseColor("#f4f7f7"));
			createControls(context);
			addViews();
		}

		private void addViews()
		{
			addView(name);
			addView(date);
			addView(reward);
			addView(status);
		}

		private void createControls(Context context)
		{
			name = new HeaderItem(context);
			date = new HeaderItem(context);
			reward = new HeaderItem(context);
			status = new HeaderItem(context);
			
			name.setText("Name");
			date.setText("Date");
			reward.setText("Reward");
			status.setText("Status");
			
			name.setId(ID_TABLE_HEADER_NAME);
			date.setId(ID_TABLE_HEADER_DATE);
			reward.setId(ID_TABLE_HEADER_REWARD);
			status.setId(ID_TABLE_HEADER_STATUS);
			
			// Every column gets weight 1, so the header cells split any spare row width evenly.
			TableRow.LayoutParams nameLayoutParams = new TableRow.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 1);
			nameLayoutParams.gravity = Gravity.CENTER_VERTICAL;
			name.setLayoutParams(nameLayoutParams);
			
			TableRow.LayoutParams dateLayoutParams = new TableRow.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 1);
			dateLayoutParams.gravity = Gravity.CENTER_VERTICAL;
			date.setLayoutParams(dateLayoutParams);
			
			TableRow.LayoutParams rewardLayoutParams = new TableRow.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 1);
			rewardLayoutParams.gravity = Gravity.CENTER_VERTICAL;
			reward.setLayoutParams(rewardLayoutParams);
			
			TableRow.LayoutParams statusLayoutParams = new TableRow.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 1);
			statusLayoutParams.gravity = Gravity.CENTER_VERTICAL;
			status.setLayoutParams(statusLayoutParams);
			
			// INVISIBLE rather than GONE keeps the separator's width, so the last cell lines up
			// like the others while drawing no line after the final column.
			status.separator.setVisibility(View.INVISIBLE);
		}
		
		public void release()
		{
			// Each cell is released and nulled before removeAllViews. The null checks let release
			// run twice without failing.
			try{
				if (name != null)
				{
					name.release();
					name = null;
				}
				
				if (date != null)
				{
					date.release();
					date = null;
				}
				
				if (reward != null)
				{
					reward.release();
					reward = null;
				}
				
				if (status != null)
				{
					status.release();
					status = null;
				}
				
				separatorImage = null;
				
				removeAllViews();
			}
			catch (Exception e)
			{
				Log.d("HistoryTable: Unexpected exception caught in HistoryHeader.release().");
				e.printStackTrace();
			}
		}

		/**
		 * A column heading: a bold label that fills the remaining width, then a separator image
		 * sized to the outer headerHeight.
		 */
		public class HeaderItem extends LinearLayout
		{
			private TextView text = null;
			private ImageView separator = null;
			
			public HeaderItem(Context context)
			{
				super(context);
				createControls(context);
				setupControls();
				addViews();
			}

			private void addViews()
			{
				addView(text);
				addView(separator);
			}

			private void createControls(Context context)
			{
				text = new TextView(context);
				// The four HeaderItems reuse the same two ids, so a lookup by ID_HEADER_TEXT or
				// ID_HEADER_SEPARATOR only tells cells apart when it starts inside a single item.
				text.setId(ID_HEADER_TEXT);
				separator = new ImageView(context);
				separator.setId(ID_HEADER_SEPARATOR);
			}

			private void setupControls()
			{
				// With width FILL_PARENT and weight 1, the text takes what the fixed-width
				// separator leaves.
				LinearLayout.LayoutParams textParam = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT, 1);
				text.setLayoutParams(textParam);
				text.setTypeface(Typeface.DEFAULT_BOLD);
				text.setTextSize(14f);
				text.setGravity(Gravity.CENTER_VERTICAL);
				text.setTextColor(historyHeaderColumnTextColor);
				text.setId(ID_HEADER_TEXT);
				
				// The separator keeps its drawable's natural width, is headerHeight.size tall, and
				// has 3 units of space on each side.
				LinearLayout.LayoutParams separatorParam = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, headerHeight.size);
				separatorParam.setMargins(3, 0, 3, 0);
				separator.setLayoutParams(separatorParam);
				separator.setBackgroundDrawable(separatorImage);
				separator.setId(ID_HEADER_SEPARATOR);
			}
			
			public void release()
			{
				try{
					// The text view is nulled without clearing it; setText checks for null, so
					// calls after release do nothing.
					text = null;
					
					if (separator != null)
					{
						separator.setBackgroundDrawable(null);
						separator = null;
					}
					
					removeAllViews();
				}
				catch (Exception e)
				{
					Log.d("HistoryTable: Unexpected exception caught in HeaderItem.release().");
					e.printStackTrace();
				}
			}
			
			public void setText(String value)
			{
				// Guarded so that setting a label after release is ignored instead of throwing.
				if (text != null)
					text.setText(value);
			}
		}
		
	}
	
	/**
	 * A centered image button whose size, top margin and background come from the enclosing
	 * table's fields, so ScreenDependendSize.setScreensizes must already have run.
	 */
	public class LoadMore extends RelativeLayout
	{
		private ImageView button = null;
		
		public LoadMore(Context context)
		{
			super(context);
			createControls(context);
			setViews();
		}
		
		private void createControls(Context context)
		{
			button = new ImageView(context);
			button.setId(ID_LOADMORE_BUTTON);
			addView(button);
		}
		
		private void setViews()
		{
			// For example, with loadMoreWidth 100, loadMoreHeight 30 and loadMoreTopMargin 10, the
			// button is 100 by 30 with 10 units of space above it.
			LayoutParams layoutParams = new LayoutParams(loadMoreWidth.size, loadMoreHeight.size);
			layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
			layoutParams.setMargins(0, loadMoreTopMargin.size, 0, 0);
			button.setLayoutParams(layoutParams);
			button.setBackgroundDrawable(loadMoreBackground);
			// A listener is attached only if setOnLoadMore stored one before this view was built;
			// otherwise the outer setOnLoadMore attaches it later.
			if (loadMoreListener != null)
				button.setOnClickListener(loadMoreListener);
		}
		
		public void release()
		{
			if (button != null)
			{
				button.setBackgroundDrawable(null);
				// Clearing the listener and background drops references to the outer listener and
				// drawable before the button is discarded.
				button.setOnClickListener(null);
				button = null;
			}
			
			removeAllViews();
		}

		public void setOnLoadMore(OnClickListener listener)
		{
			// Relies on `button` being non-null; the outer class only calls this while its
			// `loadMore` field is set, and it nulls that field right after release.
			button.setOnClickListener(listener);
		}
	}
	
	/**
	 * A full-width row drawing the outer `devider` drawable between data rows.
	 */
	public class SeparatorRow extends TableRow
	{
		private ImageView separator = null;
		
		public SeparatorRow(Context context)
		{
			super(context);
			setLayoutParams(new TableLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
			createSeparator(context);
		}
		
		private void createSeparator(Context context)
		{
			TableRow.LayoutParams layoutParams = new TableRow.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
			separator = new ImageView(context);
			// Spanning all 4 columns lets one image run across the whole row instead of sitting in
			// the name column only.
			layoutParams.span = 4;
			separator.setLayoutParams(layoutParams);
			separator.setBackgroundDrawable(devider);
			addView(separator);
		}
		
		public void release()
		{
			try{
				if (separator != null)
				{
					separator.setBackgroundDrawable(null);
					separator = null;
				}
				
				removeAllViews();
			}
			catch (Exception e)
			{
				Log.d("HistoryTable: Unexpected exception caught in SeparatorRow.release().");
				e.printStackTrace();
			}
		}
	}
	
	public class HistoryTableRow extends TableRow
	{
		private TextView name = null;
		private TextView date = null;
		private TextView reward = null;
		private TextView status = null;
		
		/**
		 * Private, so rows are only created by the enclosing table through addRow, which fills
		 * them with setupRow.
		 */
		private HistoryTableRow(Context context)
		{
			super(context);
			// 5 units of padding above and below separate the text from the separator rows.
			setPadding(0, 5, 0, 5);
			createViews(context);
			setupViews();
			addViews();
		}

		private void addViews()
		{
			addView(name);
			addView(date);
			addView(reward);
			addView(status);
		}

		private void createViews(Context context)
		{
			// Only the name cell uses ScrollingTextView; the other three are plain TextViews.
			name = new ScrollingTextView(context);
			date = new TextView(context);
			reward = new TextView(context);
			status = new TextView(context);
		}

		private void setupViews()
		{
			// One LayoutParams instance is shared by all four cells, so changing it later would
			// affect every column of this row.
			TableRow.LayoutParams layoutParams = new TableRow.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.FILL_PARENT);
			layoutParams.setMargins(5, 0, 5, 0);
			name.setLayoutParams(layoutParams);
			date.setLayoutParams(layoutParams);
			reward.setLayoutParams(layoutParams);
			status.setLayoutParams(layoutParams);

			name.setId(ID_TABLE_ROW_NAME);
			date.setId(ID_TABLE_ROW_DATE);
			reward.setId(ID_TABLE_ROW_REWARD);
			status.setId(ID_TABLE_ROW_STATUS);
			
			name.setTextSize(11f);
			date.setTextSize(11f);
			reward.setTextSize(11f);
			status.setTextSize(11f);
			
			name.setTextColor(historyTextColor);
			date.setTextColor(historyTextColor);
			reward.setTextColor(historyTextColor);
			status.setTextColor(historyTextColor);
			
			name.setGravity(Gravity.LEFT);
			date.setGravity(Gravity.LEFT);
			reward.setGravity(Gravity.LEFT);
			// Status is right-aligned as the last column, while the other three are left-aligned.
			status.setGravity(Gravity.RIGHT);
		}

		public void release()
		{
			try{
				// The cells are nulled before being detached, so setupRow must not be called after
				// release.
				name = null;
				date = null;
				status = null;
				reward = null;
				
				removeAllViews();
			}
			catch (Exception e)
			{
				Log.d("HistoryTable: Unexpected exception caught in HistoryTableRow.release().");
				e.printStackTrace();
			}
		}
		
		/**
		 * Fills the four cells in column order. Called by addRow before the row is attached to the
		 * table.
		 */
		public void setupRow(String name, String date, String reward, String status)
		{
			this.name.setText(name);
			this.date.setText(date);
			this.reward.setText(reward);
			this.status.setText(status);
		}
	}
}
