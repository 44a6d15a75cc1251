/*
 * A dialog that inflates one of five layouts, chosen by the resource id passed in, and wires that
 * layout's controls to the activity that opened it. The constructor records whether that host is
 * an Androse or a Desktop. onCreate compares mLayout with each layout id and then does one of
 * three things: it fills the letter grid through LetterAdapter, it shows a tile size or row count
 * with buttons that call back into the host, or it offers add and folder choices that act on the
 * host and dismiss. The size and row methods display whatever number the host returns, so the host
 * owns each count.
 */
package com.zenranix.androse;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.android.home.Androse;
import com.norvelin.androse.R;
import com.zenranix.desktop.Desktop;
import com.zenranix.desktop.DesktopItem;
import com.zenranix.desktop.TaskbarItem;

public class CustomDialog extends Dialog{

		/* Layouts this dialog can show:
		 * 
		 * LETTERS: letter grid for jumping through all apps
		 * DESKTOP_DIALOG: desktop folder/shortcut selector
		 * EDIT_ROWS: row editor
		 * EDIT_TILE_SIZE: tile size editor
		 * ADD_SELECTOR: selector to pin, add to desktop or add to taskbar
		 */
		final int mLayout;
		/**
		 * Layout resource ids that onCreate compares with mLayout. Any other id still gets its
		 * content view and transparent background, but nothing in it is wired.
		 */
		int LETTERS = R.layout.letter_layout;
		int DESKTOP_DIALOG = R.layout.desktop_dialog_selector;
		int EDIT_ROWS = R.layout.edit_rows;
		int EDIT_TILE_SIZE = R.layout.edit_tile_size;
		int ADD_SELECTOR = R.layout.pin_add_selector;
		/**
		 * The constructor sets at most one of mAndrose and mDesktop; the other stays null. Both
		 * stay null if the host is neither type.
		 */
		Androse mAndrose;
		Desktop mDesktop;
		/**
		 * False both for a Desktop host and for any other host, so every else branch below treats
		 * the host as a Desktop.
		 */
		boolean isAndrose;

		View.OnClickListener mListener;
		View.OnTouchListener TextTouchListener;

		public CustomDialog(Activity thisContext, int layout) {
			super(thisContext);
			mLayout = layout;

			if (thisContext instanceof Androse) {
				mAndrose = (Androse)thisContext;
				isAndrose = true;
			} else if (thisContext instanceof Desktop) {
				mDesktop = (Desktop)thisContext;
				isAndrose = false;
			}

		}
		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			// Must come before setContentView, because window features have to be requested before
			// any content is added.
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			setContentView(mLayout);

			// A fully transparent window background, so only the inflated layout's own drawing is
			// visible.
			getWindow().setBackgroundDrawable(new ColorDrawable(0));

			if (mLayout == LETTERS) {

				//Populates letter gridview:

				GridView gridview = (GridView) findViewById(R.id.gridview);
				// The letter grid reads its data from the Androse host, so this layout needs an
				// Androse.
				gridview.setAdapter(new LetterAdapter(mAndrose.getLetterList()));

				gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View v,
							int position, long id) {

						// Scrolls to the left margin stored at the same index in the parameter
						// list, minus 5 pixels. A letter whose margin is 300 scrolls the app list
						// to 295. This relies on the letter list and its parameter list having the
						// same order and length.
						mAndrose.scrollAllApps(mAndrose.getLetterList().getParamList().get(position)
								.leftMargin - 5);

						dismiss();
					}

				});

				// Turns the letter gray while pressed and restores the theme's text color on
				// release. Returning false leaves the event unconsumed, so click handling still
				// runs.
				TextTouchListener = new View.OnTouchListener() {
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						switch (event.getAction())
						{
						case MotionEvent.ACTION_DOWN:
							((TextView)v).setTextColor(mAndrose.getResources().getColor(android.R.color.darker_gray));
							break;
						case MotionEvent.ACTION_UP:
							((TextView)v).setTextColor(mAndrose.mThemeColor.getStartColor());
							break;
						}
						return false;
					}
				};

				mListener = new View.OnClickListener() {

					@Override
					public void onClick(View v) {

					}
				};


			}

			else if (mLayout == EDIT_TILE_SIZE) {
				getWindow().setGravity(Gravity.RIGHT);

				// The starting number is the static tile size on Androse. After that, the text
				// shows what incrementSize and decrementSize return.
				final int size = Androse.tilesize;
				TextView number = (TextView) findViewById(R.id.tile_num);
				number.setText(String.valueOf(size));

				ImageView inc = (ImageView) findViewById(R.id.increment);
				ImageView dec = (ImageView) findViewById(R.id.decrement);

				inc.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						incrementSize();

					}
				});

				dec.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						decrementSize();

					}
				});
			}

			else if (mLayout == EDIT_ROWS) {
				getWindow().setGravity(Gravity.RIGHT);

				final int row;
				
				// An Androse host shows the current screen's row count, and a Desktop host shows
				// its maximum row.
				if (isAndrose) {
					row = mAndrose.getCurrentScreenRow();
				} else {
					row = mDesktop.getMaxRow();
				}

				TextView number = (TextView) findViewById(R.id.row_num);
				number.setText(String.valueOf(row));

				ImageView inc = (ImageView) findViewById(R.id.increment);
				ImageView dec = (ImageView) findViewById(R.id.decrement);

				inc.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						incrementRow();

					}
				});

				dec.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						decrementRow();

					}
				});
			}

			else if (mLayout == ADD_SELECTOR) {
				getWindow().setGravity(Gravity.CENTER);
				RelativeLayout pin = (RelativeLayout) findViewById(R.id.wrapper);
				RelativeLayout desk = (RelativeLayout) findViewById(R.id.wrapper1);
				RelativeLayout task = (RelativeLayout) findViewById(R.id.wrapper2);

				if (isAndrose) {
					pin.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							mAndrose.checkPin(null);
							dismiss();

						}
					});
				} else {
					// Pinning is only offered on the Androse screen
					 ViewGroup parent = ((ViewGroup)pin.getParent());
					 parent.removeView(pin);
				}

				desk.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						
						// Androse performs the add from its own state with a null argument. A
						// Desktop builds a new app item from the info returned by getSavedInfo.
						if (isAndrose) {
							mAndrose.addToDesktop(null);
						} else {
							DesktopItem item = new DesktopItem(mDesktop,DesktopItem.TYPE_APP,mDesktop.getSavedInfo());
							mDesktop.addSingleDesktopItem(item);
						}
						
						// The dialog closes after the add in either host, so each tap adds one
						// item and closes the selector.
						dismiss();
					}
				});

				task.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						
						if (isAndrose) {
							mAndrose.addToTaskbar(null);
						} else {
							TaskbarItem item = new TaskbarItem(mDesktop, TaskbarItem.TYPE_APP, null, mDesktop.getSavedInfo());
							mDesktop.addSingleTaskbarItem(item);
						}
						
						dismiss();
					}
				});
			}

			else if (mLayout == DESKTOP_DIALOG) {
				
				RelativeLayout add_folder = (RelativeLayout) findViewById(R.id.desktop_folder);
				RelativeLayout add_shortcut = (RelativeLayout) findViewById(R.id.desktop_shortcut);
				
				add_folder.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// The folder and shortcut options make the same call on the Desktop host
						// and then close, so this layout relies on mDesktop being set.
						mDesktop.showRateDialog();
						dismiss();
					}
				});
				add_shortcut.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						mDesktop.showRateDialog();
						dismiss();
					}
				});
				
			}
		}

		@Override
		public boolean onOptionsItemSelected(MenuItem item) {
			// The home item is consumed here with no further action; every other item goes to the
			// default handling.
			switch (item.getItemId()) {
			case android.R.id.home:
				return true;
			}
			return super.onOptionsItemSelected(item);
		}

		/**
		 * Shows the size Androse returns rather than computing it here. It calls mAndrose, so it
		 * only works with an Androse host.
		 */
		public void incrementSize() {
			int size = mAndrose.incrementTileSize();
			TextView number = (TextView) findViewById(R.id.tile_num);
			number.setText(String.valueOf(size));
		}

		/**
		 * Like incrementSize, it displays the size returned by Androse instead of changing the
		 * shown number itself.
		 */
		public void decrementSize() {
			int size = mAndrose.decrementTileSize();
			TextView number = (TextView) findViewById(R.id.tile_num);
			number.setText(String.valueOf(size));
		}

		/**
		 * Passes the change to whichever host opened the dialog and displays the row count it
		 * returns, so any limits on the count are left to the host.
		 */
		public void incrementRow() {
			final int row;
			
			if (isAndrose) {
				row = mAndrose.incrementRow();
			} else {
				row = mDesktop.incrementRow();
			}
			TextView number = (TextView) findViewById(R.id.row_num);
			number.setText(String.valueOf(row));
		}

		public void decrementRow() {
			int row;
			
			if (isAndrose) {
				row = mAndrose.decrementRow();
			} else {
				row = mDesktop.decrementRow();
			}
			
			TextView number = (TextView) findViewById(R.id.row_num);
			number.setText(String.valueOf(row));
		}

		/**
		 * Adapts a LetterList to the grid with one letter box per TextView in the list. It copies
		 * each letter's text into the box, not the TextView itself.
		 */
		public class LetterAdapter extends BaseAdapter {
			private LetterList mList;
			private Context mContext;
			private final int leftPadding;

			public LetterAdapter(LetterList letterList) {
				mList = letterList;				
				// The inflater context and the resources both come from the Androse host, so the
				// adapter needs an Androse.
				mContext = mAndrose.getApplicationContext();
				leftPadding = mAndrose.getResources().getDimensionPixelSize(android.R.dimen.app_icon_size);
			}

			public int getCount() {
				return mList.getList().size();
			}

			public Object getItem(int position) {
				return mList.getList().get(position);
			}

			public long getItemId(int position) {
				// Every item reports id 0, so the grid's click handler works from the position.
				return 0;
			}

			// create a letter box view for each item referenced by the Adapter
			public ViewGroup getView(int position, View convertView, ViewGroup parent) {
				ViewGroup myView;
				TextView textView;
				// Style and size are set only when a box is first inflated. A recycled box keeps
				// what it got then, and only its text is refreshed below.
				if (convertView == null) {
					// if it's not recycled, initialize some attributes
					myView = (ViewGroup) ((LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.letter_box, null, false);

					textView = (TextView) myView.findViewById(R.id.letter_text);
					textView.setTextSize(50);

					//set color using theme
					textView.setTextColor(mAndrose.mThemeColor.getStartColor());

					int versionSDK = android.os.Build.VERSION.SDK_INT; 
					// setBackground is only available from API 16, so older versions use
					// setBackgroundDrawable.
					if (versionSDK < 16) { 
						myView.setBackgroundDrawable(mAndrose.mThemeColor.getMenuColor());
					} else {
						myView.setBackground(mAndrose.mThemeColor.getMenuColor());
					}

					// Multiplies 140 and 70 by the host's scale and adds 0.5 before the int cast,
					// which rounds to the nearest pixel. At scale 1.5 this gives 210.5 and 105.5,
					// so the box is 210 by 105.
					int WIDTH = (int) (140 * mAndrose.getScale() + 0.5f);
					int HEIGHT = (int) (70 * mAndrose.getScale() + 0.5f);

					AbsListView.LayoutParams mParam = new AbsListView.LayoutParams(WIDTH, HEIGHT);
					myView.setLayoutParams(mParam);

				} else {
					myView = (ViewGroup) convertView;
					textView = (TextView) myView.findViewById(R.id.letter_text);
				}

				// Runs on every call, new or recycled, so a reused box shows the letter for its
				// current position.
				textView.setText(mList.getList().get(position).getText().toString());

				return myView;
			}
		}


}
