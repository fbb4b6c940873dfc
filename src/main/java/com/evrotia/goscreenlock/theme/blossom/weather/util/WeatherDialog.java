/*
 * Builds and shows a themed dialog whose title, body and bottom buttons are set through a chained
 * Builder and applied in one pass by create(). create() inflates one of two layouts, fixes the
 * window width, then shows or hides the title, tips, body and buttons from the Builder's fields.
 * It picks the body by mode: nothing, a message, a single- or multi-choice list, or a custom view.
 * The list adapters and item click listeners read and write the same Builder fields (items,
 * checkedItem, checkedItems), so a click updates that state and the next redraw shows it. Touches
 * that no view consumes cancel the dialog until it has stopped.
 */
package com.evrotia.goscreenlock.theme.blossom.weather.util;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.evrotia.goscreenlock.theme.blossom.R;

public class WeatherDialog extends Dialog {
	
	/**
	 * Set by onStop and never cleared, so once the dialog has stopped, later touches no longer
	 * cancel it.
	 */
	private boolean stopped = false;
	
	protected WeatherDialog(Context context, int theme) {
		super(context, theme);
	}
	
	/**
	 * Dialog calls this for touches that no view in the window handled, such as taps outside or on
	 * empty space. Each one cancels the dialog before the default handling runs.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!stopped) {			
			cancel();
		}
		return super.onTouchEvent(event);
	}
	
	@Override
	public void onStop() {
		stopped = true;
		super.onStop();
	}
	
	public static class Builder {
		
		private static final int MODE_TITLE = 0; // 只显示title
		private static final int MODE_MESSAGE = 1; // 显示title、message
		private static final int MODE_SINGLE_CHOICE = 2; // 显示title、单选列表
		private static final int MODE_MULTI_CHOICE = 3; // 显示title、多选列表
		private static final int MODE_VIEW = 4; // 显示title、自定义view
		
		private Context context;
		private Resources resources;
		
		private String title;
		private String message;
		private String positiveText;
		private String negativeText;
		private String neutralText;
		private String singleButtonText;
		private String tips;
		
		private CharSequence[] items;
		/**
		 * Per-row checked state for the multi-choice list, indexed like items and changed in place
		 * by clicks, so it needs at least items.length entries.
		 */
		private boolean[] checkedItems;
		/**
		 * Row count above which the list's height is capped to this many rows. A list with no more
		 * items than this keeps its layout height.
		 */
		private int visibleItems;
		/**
		 * Index of the selected row in single-choice mode. The item click listener writes it and
		 * SingleChoiceAdapter reads it to check one radio button.
		 */
		private int checkedItem;
		
		/**
		 * Layout size given to customView in MODE_VIEW; both default to WRAP_CONTENT.
		 */
		private int width = ViewGroup.LayoutParams.WRAP_CONTENT;
		private int height = ViewGroup.LayoutParams.WRAP_CONTENT;
		private boolean scrollable = false;
		
		private View customView;
		
		private OnClickListener singleButtonListener;
		private OnClickListener positiveListener;
		private OnClickListener negativeListener;
		private OnClickListener neutralListener;
		private OnClickListener singleChoiceListener;
		private OnMultiChoiceClickListener multiChoiceListener;
		
		/**
		 * Selects the body in create(). As an int field it starts at 0, MODE_TITLE, which shows no
		 * body.
		 */
		private int mode;
		
		public Builder(Context context) {
			this.context = context;
			resources = context.getResources();
		}
		
		/**
		 * The text resource must be plain, since the CharSequence from getText is cast to String.
		 */
		public Builder setTitle(int titleId) {
			return setTitle((String)context.getText(titleId));
		}
		
		public Builder setTitle(String title) {
			this.title = title;
			return this;
		}
		
		public Builder setTips(String tips) {
			this.tips = tips;
			return this;
		}
		
		public Builder setPositiveButton(int textId, OnClickListener listener) {
			return setPositiveButton((String)context.getText(textId),
					listener);
		}
		
		public Builder setPositiveButton(String text, OnClickListener listener) {
			positiveText = text;
			positiveListener = listener;
			return this;
		}
		
		public Builder setNegativeButton(int textId, OnClickListener listener) {
			return setNegativeButton((String)context.getText(textId),
					listener);
		}
		
		public Builder setNegativeButton(String text, OnClickListener listener) {
			negativeText = text;
			negativeListener = listener;
			return this;
		}
		
		/**
		 * Builds a new dialog from the current fields on each call; nothing is shown until the
		 * caller shows it.
		 */
		public WeatherDialog create() {
			final WeatherDialog dialog = new WeatherDialog(context,
					R.style.dialog);
			LayoutInflater inflater = (LayoutInflater)context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View content;
			if (scrollable) {
				content = inflater.inflate(R.layout.weather_go_weather_ex_dialog_scrollable,
						null);
			} else {
				content = inflater.inflate(R.layout.weather_go_weather_ex_dialog, null);
			}
			// The content fills the width and wraps its height; the window width set next then
			// limits it.
			dialog.addContentView(content, new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT));
			
			// 手动定义Dialog的宽度
			int displayWidth = resources.getDisplayMetrics().widthPixels;
			int padding = (int)resources
					.getDimension(R.dimen.dialog_padding);
			WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
			// Leaves the padding on both sides: for a 1080 px wide display and a 24 px
			// dialog_padding the window is 1032 px wide.
			lp.width = displayWidth - padding * 2;
			dialog.getWindow().setAttributes(lp);
			
			// 设置标题
			TextView titleText = (TextView)content
					.findViewById(R.id.dialog_title_text);
			LinearLayout titleLayout = (LinearLayout)content
					.findViewById(R.id.dialog_title_layout);
			// A null title hides the whole title row, while an empty string keeps it shown.
			if (title != null) {
				titleLayout.setVisibility(View.VISIBLE);
				titleText.setText(title);
			} else {
				titleLayout.setVisibility(View.GONE);
			}
			
			// 设置内容
			LinearLayout container = (LinearLayout)content
					.findViewById(R.id.dialog_container);
			TextView messageText = (TextView)content
					.findViewById(R.id.dialog_message);
			final ListView listView = (ListView)content
					.findViewById(R.id.dialog_list);
			
			final View listDivider = content.findViewById(R.id.list_divider);
			// Only the message and list cases set the message and list visibility. MODE_VIEW
			// replaces the container's children, and the default hides the container.
			switch (mode) {
				case MODE_MESSAGE : {
					listDivider.setVisibility(View.GONE);
					container.setVisibility(View.VISIBLE);
					messageText.setVisibility(View.VISIBLE);
					listView.setVisibility(View.GONE);
					messageText.setText(message);
					break;
				}
				case MODE_SINGLE_CHOICE : {
					listDivider.setVisibility(View.VISIBLE);
					container.setVisibility(View.VISIBLE);
					messageText.setVisibility(View.GONE);
					listView.setVisibility(View.VISIBLE);
					// Caps the list at visibleItems rows when there are more items. The cast
					// applies to getDimension before the multiply, so a 48.6 px item height and 5
					// visible rows give 48 * 5 = 240 px.
					if (items.length > visibleItems) {
						android.view.ViewGroup.LayoutParams listParams = listView
								.getLayoutParams();
						listParams.height = (int)context
								.getResources()
								.getDimension(
										R.dimen.dialog_list_item_height) * visibleItems;
						listView.setLayoutParams(listParams);
					}
					final SingleChoiceAdapter adapter = new SingleChoiceAdapter(
							dialog);
					listView.setAdapter(adapter);
					listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						
						@Override
						public void onItemClick(AdapterView<?> parent,
								View view, final int position, long id) {
							// Stores the choice before notifying, so the adapter redraws with only
							// this row's radio button checked. singleChoiceListener is called
							// without a null check, so it must be set for this mode.
							checkedItem = position;
							adapter.notifyDataSetChanged();
							singleChoiceListener.onClick(dialog, checkedItem);
						}
					});
					break;
				}
				case MODE_MULTI_CHOICE : {
					listDivider.setVisibility(View.VISIBLE);
					container.setVisibility(View.VISIBLE);
					messageText.setVisibility(View.GONE);
					listView.setVisibility(View.VISIBLE);
					if (items.length > visibleItems) {
						android.view.ViewGroup.LayoutParams listParams = listView
								.getLayoutParams();
						listParams.height = (int)context
								.getResources()
								.getDimension(
										R.dimen.dialog_list_item_height) * visibleItems;
						listView.setLayoutParams(listParams);
					}
					listView.setAdapter(new MultiChoiceAdapter(dialog));
					listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						
						@Override
						public void onItemClick(AdapterView<?> parent,
								View view, int position, long id) {
							CheckBox checkBox = (CheckBox)view
									.findViewById(R.id.multi_item_checkbox);
							// The new state is the inverse of what the row's checkbox shows. It is
							// written to checkedItems first so a redraw of the row matches, then
							// reported with its position; multiChoiceListener must be set for this
							// mode.
							checkedItems[position] = !checkBox.isChecked();
							checkBox.setChecked(checkedItems[position]);
							multiChoiceListener.onClick(dialog, position,
									checkedItems[position]);
						}
					});
					break;
				}
				case MODE_VIEW : {
					listDivider.setVisibility(View.GONE);
					container.setVisibility(View.VISIBLE);
					// Drops whatever the layout put in the container, so customView is its only
					// child, sized by width and height.
					container.removeAllViews();
					container.addView(customView, new ViewGroup.LayoutParams(
							width, height));
					dialog.setContentView(content);
					break;
				}
				case MODE_TITLE :
				// MODE_TITLE and any unknown mode show no body, leaving only the title, tips and
				// buttons.
				default : {
					listDivider.setVisibility(View.GONE);
					container.setVisibility(View.GONE);
					break;
				}
			}
			
			// 设置Tips
			TextView tipsText = (TextView)content
					.findViewById(R.id.dialog_tips);
			if (tips != null) {
				tipsText.setVisibility(View.VISIBLE);
				tipsText.setText(tips);
			} else {
				tipsText.setVisibility(View.GONE);
			}
			
			// 设置底部按钮
			Button singleButton = (Button)content
					.findViewById(R.id.dialog_single_button);
			Button positiveButton = (Button)content
					.findViewById(R.id.dialog_positive_button);
			Button neutralButton = (Button)content
					.findViewById(R.id.dialog_neutral_button);
			Button negativeButton = (Button)content
					.findViewById(R.id.dialog_negative_button);
			// A single button takes precedence: when its text is set, the positive, neutral and
			// negative settings are ignored. Buttons not set here keep the visibility from the
			// layout.
			if (singleButtonText != null) {
				singleButton.setVisibility(View.VISIBLE);
				singleButton.setText(singleButtonText);
				singleButton.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View arg0) {
						if (singleButtonListener != null) {
							// The single button reports BUTTON_POSITIVE. Its listener is optional,
							// and the dialog is dismissed after it runs either way.
							singleButtonListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
						}
						dialog.dismiss();
					}
				});
			} else {
				
				if (positiveText != null) {
					positiveButton.setVisibility(View.VISIBLE);
					positiveButton.setText(positiveText);
					positiveButton.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View arg0) {
							if (positiveListener != null) {
								positiveListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
							}
							dialog.dismiss();
						}
					});
				}
				
				if (neutralText != null) {
					neutralButton.setVisibility(View.VISIBLE);
					neutralButton.setText(neutralText);
					neutralButton.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View arg0) {
							if (neutralListener != null) {
								neutralListener.onClick(dialog, DialogInterface.BUTTON_NEUTRAL);
							}
							dialog.dismiss();
						}
					});
				}
				
				if (negativeText != null) {
					negativeButton.setVisibility(View.VISIBLE);
					negativeButton.setText(negativeText);
					negativeButton.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View arg0) {
							if (negativeListener != null) {
								negativeListener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
							}
							dialog.dismiss();
						}
					});
				}
			}
			return dialog;
		}
		
		/**
		 * Draws each item with a radio button checked only at checkedItem. It reads the Builder's
		 * items and checkedItem at draw time, so notifyDataSetChanged reflects a new choice.
		 */
		class SingleChoiceAdapter extends BaseAdapter {
			private LayoutInflater inflater;
			
			public SingleChoiceAdapter(WeatherDialog dialog) {
				inflater = dialog.getLayoutInflater();
			}
			
			@Override
			public int getCount() {
				return items.length;
			}
			
			@Override
			public Object getItem(int position) {
				// No item objects or ids are given; the click listeners work from the position
				// alone.
				return null;
			}
			
			@Override
			public long getItemId(int position) {
				return 0;
			}
			
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				if (convertView == null) {
					convertView = inflater.inflate(
							R.layout.weather_dialog_single_choice_item, null);
				}
				TextView textView = (TextView)convertView
						.findViewById(R.id.single_item_text);
				RadioButton radioButton = (RadioButton)convertView
						.findViewById(R.id.single_item_ratiobutton);
				textView.setText(items[position]);
				if (position == checkedItem) {
					radioButton.setChecked(true);
				} else {
					radioButton.setChecked(false);
				}
				return convertView;
			}
		}
		
		/**
		 * Draws each item with its checkbox set from checkedItems, which must be at least as long
		 * as items.
		 */
		class MultiChoiceAdapter extends BaseAdapter {
			private LayoutInflater inflater;
			WeatherDialog dialog;
			
			public MultiChoiceAdapter(WeatherDialog dialog) {
				this.dialog = dialog;
				inflater = dialog.getLayoutInflater();
			}
			
			@Override
			public int getCount() {
				return items.length;
			}
			
			@Override
			public Object getItem(int position) {
				return null;
			}
			
			@Override
			public long getItemId(int position) {
				return 0;
			}
			
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				if (convertView == null) {
					convertView = inflater.inflate(
							R.layout.weather_dialog_multi_choice_item, null);
				}
				
				TextView textView = (TextView)convertView
						.findViewById(R.id.multi_item_text);
				CheckBox checkBox = (CheckBox)convertView
						.findViewById(R.id.multi_item_checkbox);
				textView.setText(items[position]);
				checkBox.setChecked(checkedItems[position]);
				return convertView;
			}
		}
		
		/**
		 * Builds a new dialog with create() and shows it at once; the dialog is not returned.
		 */
		public void show() {
			create().show();
		}
		
	}
}
