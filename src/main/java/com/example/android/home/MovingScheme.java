/*
 * Rearranges a grid of app tiles while one tile is being dragged. newMovingScheme copies the drag
 * state from Androse's static fields: the tile list, the entered, current and previous indices,
 * and maxRow. It then gives the dragged tile the entered tile's row, and its column too unless the
 * entered tile is wide. Next, by drag direction and tile sizes, it calls one of the four Move
 * routines. Each routine walks an index range between mEnteredId and mPrevCurrentId, updates each
 * tile's mRow/mColumn and starts its translate animation through animateTile. The routines share
 * only static fields, and some overwrite mEnteredId/mPrevCurrentId to run another routine over the
 * rest of the list.
 */
package com.example.android.home;

import android.util.Log;
import android.view.View;
import android.view.animation.TranslateAnimation;

import com.zenranix.androse.AppLayout;

import java.util.ArrayList;

public class MovingScheme{

	/**
	 * Tile list in grid order, taken from Androse on every newMovingScheme call; all indices below
	 * refer to positions in it.
	 */
	static ArrayList<AppLayout> ViewArray;
	static long mHoldCurrentId = -1;
	private static long initialId;
	/**
	 * Compared against getTileSize(); SIZE_WIDE is the tile every "large" branch checks for,
	 * SIZE_MEDIUM the small one.
	 */
	public static int SIZE_MEDIUM = 1;
	public static int SIZE_WIDE = 2;
	static String TAG = "Moving Scheme";
	public int SIZE_LARGE = 3;
    /**
     * Drag indices copied from Androse; the Move routines use them as loop bounds, and some
     * routines temporarily rewrite them.
     */
    static long mEnteredId;
    static long mCurrentId;
    static long mPrevCurrentId;
    /**
     * Tile at mCurrentId; MoveAppsDown never shifts it, and MoveAppsDownLarge stops when it
     * reaches it in an odd column.
     */
    static AppLayout draggedView;
    /**
     * Rows per column: row maxRow - 1 is the last, and wrapping moves a tile between it and row 0.
     */
    static int maxRow;
    Launcher mLauncher;
    
    public MovingScheme(Launcher context){
    	mLauncher = context;
    }

	/**
	 * mEnteredId and mCurrentId must be valid indices into Androse.ViewArray, or the get calls
	 * throw. Only the first two flags are ever set here, so the result is 1 or 2 for the two
	 * large-over-small cases and -1 otherwise.
	 */
	public int newMovingScheme(boolean replace) {
		// declare movement scheme variables
		ViewArray = Androse.ViewArray;
		boolean dragLargeOverSmallBelow = false;
		boolean dragLargeOverSmallAbove = false;
		boolean dragLeftSmallOverLargeAbove = false;
		boolean dragLeftSmallOverLargeBelow = false;
		boolean dragRightSmallOverLargeAbove = false;
		boolean dragRightSmallOverLargeBelow = false;
		boolean cancelIdSwitch = false;
		mEnteredId = Androse.mEnteredId;
		mCurrentId = Androse.mCurrentId;
		mPrevCurrentId = Androse.mPrevCurrentId;
		maxRow = Androse.maxRow;
		AppLayout enteredView = ViewArray.get((int) mEnteredId);
		draggedView = ViewArray.get((int) mCurrentId);
		// update new dragged view column & row
		if (ViewArray.get((int) mEnteredId).getTileSize() == SIZE_WIDE) {
			Log.e(TAG, "LARGE");
			draggedView.mRow = enteredView.mRow;
		} else {
			draggedView.mColumn = enteredView.mColumn;
			draggedView.mRow = enteredView.mRow;
		}
		Log.e(TAG, "mColumn = " + draggedView.mColumn + " mRow = " + draggedView.mRow);
		
		//drag left
		if (mPrevCurrentId > mEnteredId) {
			//big tile
			if (draggedView.getTileSize() == SIZE_WIDE) {
				// Guards the lookup of the entered tile's predecessor; index 0 has none.
				if(mEnteredId-1 >= 0){
					//move entered left tile
					if(enteredView.getTileSize() == SIZE_MEDIUM && enteredView.mColumn % 2 != 0 && ViewArray.get((int) mEnteredId-1).getTileSize() == SIZE_MEDIUM){
						Log.e(TAG, "ENTERED SMALL TILE ON right WITH LARGE");
						dragLargeOverSmallAbove = true;
					}
				}
				MoveAppsDownLarge();
			} 
			//small tile
			else if (enteredView.getTileSize() != SIZE_WIDE) {
				MoveAppsDown();
			}
		} 
		//drag right
		else {
			Log.e(TAG, "RIGHT / BELOW");
			// big tile
			if (draggedView.getTileSize() == SIZE_WIDE) {
				// MoveAppsUpLarge only changes tiles below mEnteredId, so the check that follows
				// still reads the entered tile and its successor unchanged.
				MoveAppsUpLarge();
				if(mEnteredId+1 < ViewArray.size()){
					if(enteredView.getTileSize() == SIZE_MEDIUM && enteredView.mColumn % 2 == 0 && ViewArray.get((int) mEnteredId+1).getTileSize() == SIZE_MEDIUM){
						Log.e(TAG, "ENTERED SMALL TILE ON left WITH LARGE");
						dragLargeOverSmallBelow = true;
					}
				}
			} 
			// small tile
			else if (enteredView.getTileSize() != SIZE_WIDE) {
				Log.e(TAG, "mC = " + mCurrentId + " mE = " + mEnteredId);
				boolean hitLargeTile = false;
				// Looks for a wide tile among the indices from the previous position up to just
				// before the entered one.
				for(int i=(int)mPrevCurrentId ; i<mEnteredId ; i++){
					Log.e(TAG, "name: " + ViewArray.get(i).packageName);
					if(ViewArray.get(i).getTileSize() == SIZE_WIDE){
						Log.e(TAG, "LargeTile found at " + i);
						hitLargeTile = true;
						break;
					}
				}
				if(!hitLargeTile)
					MoveAppsUp();
				else{
					// Runs MoveAppsDown from entered - 1 to the last index and then restores both
					// fields. For example, entered 6 and a list of 10 shift indices 5..9.
					int savedEnteredId = (int)mEnteredId;
					int savedPrevCurrentId = (int)mPrevCurrentId;
					mEnteredId = mEnteredId-2;
					mPrevCurrentId = ViewArray.size()-1;
					MoveAppsDown();
					mEnteredId = savedEnteredId;
					mPrevCurrentId = savedPrevCurrentId;
				}	
			}
		}
		int result = -1;

		if (dragLargeOverSmallBelow) {
			result = 1;
		} else if (dragLargeOverSmallAbove) {
			result = 2;
		} else if (dragLeftSmallOverLargeAbove) {
			result = 3;
		} else if (dragLeftSmallOverLargeBelow) {
			result = 4;
		} else if (dragRightSmallOverLargeAbove) {
			result = 5;
		} else if (dragRightSmallOverLargeBelow) {
			result = 6;	
		} else if (cancelIdSwitch) {
			result = 7;
		}
		Log.e(TAG, "DONE animate AND REARRANGE with results = " + result);
		return result;

	}

	/**
	 * Does nothing unless the "AnimDD" preference is true (default false); callers update
	 * mRow/mColumn before or after calling it either way. The 100 ms translation runs from the
	 * view's place to (translateX, translateY), and the listener receives the same type and
	 * offsets.
	 */
	private void animateTile(View view, String animType, int translateX, int translateY) {
		boolean useAnimation = mLauncher.getAppData().getLauncherSharedPreferences().getBoolean("AnimDD",false);
		//check if anim is turned on
		if(useAnimation){
			// Only logs which tile is being animated.
			for(int i=0; i<ViewArray.size(); i++){
				if(ViewArray.get(i).getId() == view.getId())
					Log.e(TAG, "animate " + ViewArray.get(i).packageName + " " + animType);
			}
			TranslateAnimation translate = new TranslateAnimation(0, translateX, 0, translateY);
			translate.setDuration(100);
			translate.setAnimationListener(new Androse.MyAnimationListener(view, animType,
					translateX, translateY,mLauncher));
		
			// Cancels any running animation on the view before the new one starts.
			view.clearAnimation();
			view.startAnimation(translate);
		}
	}


	// find next large tile after the dragged tile
	public static int findNextLargeTile() {
		// Scans the tiles after mCurrentId. With no wide tile it returns the last index, so a list
		// of 10 gives 9, the same answer as a wide tile at 9.
		for (int i = (int) mCurrentId + 1; i < ViewArray.size(); i++) {
			if (ViewArray.get(i).getTileSize() == SIZE_WIDE) {
				return i;
			}
		}
		return ViewArray.size() - 1;
	}

	// move small apps one column right, or one column left and one row down
	public void MoveAppsDown() {
		// Shifts tiles from entered + 1 to prev one slot forward. Within a pair of columns a tile
		// goes left to right, then down: even column to the odd column on the same row, odd column
		// to the even column one row lower, and the last row of an odd column to row 0 of the next
		// pair.
		Log.e(TAG, "MoveAppsDown: " + mEnteredId + "<" + mPrevCurrentId);
		for (int i = (int) mEnteredId + 1; i <= mPrevCurrentId
				&& i < ViewArray.size(); i++) {
			View animateView = ViewArray.get(i);

			// check for large tile behind
			if (i - 1 > 0
					&& ViewArray.get(i).getTileSize() == SIZE_WIDE
					&& ViewArray.get(i - 1).getTileSize() == SIZE_MEDIUM
					&& ViewArray.get(i - 1).mColumn % 2 != 0) {
				// The check above stops when a wide tile at i follows a small tile in an odd
				// column. It stops if the wide tile is at row 0 after that small tile's last row,
				// or right on the next row; checkReplace then settles the rest.
				if (ViewArray.get(i - 1).mRow + 1 == maxRow) {
					if (ViewArray.get(i).mRow == 0) {
						checkReplace();
						return;
					}
				} else if (ViewArray.get(i).mRow == ViewArray.get(i - 1).mRow + 1) {
					checkReplace();
					return;
				}
			}

			// Wide tiles in even columns are left in place here, and so is the dragged tile.
			if (ViewArray.get(i).mColumn % 2 == 0) {
				// move small tile one column right, skipping the dragged view
				if (ViewArray.get(i).getTileSize() == SIZE_MEDIUM
						&& ViewArray.get(i) != draggedView) {
					ViewArray.get(i).mColumn++;
					animateTile(animateView, "Right", getSlideDistance(), 0);
				}
				continue;
			}
			// move 1 column 1 row down (to the left)
			else {
				// if at last row
				if (ViewArray.get(i).mRow == maxRow - 1) {
					// Wrapping from the last row lifts the tile by maxRow - 1 slide distances;
					// column 1 adds an extra 40 to the x offset.
					if (ViewArray.get(i).mColumn == 1) {
						animateTile(animateView, "UpRightC0",
								getSlideDistance() + 40, -getSlideDistance()
										* (maxRow - 1));
					} else {
						animateTile(animateView, "UpRight", getSlideDistance(),
								-getSlideDistance() * (maxRow - 1));
					}
					ViewArray.get(i).mRow = 0;
					ViewArray.get(i).mColumn++;
				}
				// move a row
				else {
					// For example, a tile at column 1, row 2 goes to column 0, row 3.
					ViewArray.get(i).mColumn--;
					ViewArray.get(i).mRow++;
					animateTile(animateView, "DownLeft", -getSlideDistance(),
							getSlideDistance());
				}

				// check for large tile 1 ahead
				if (i + 1 < ViewArray.size()
						&& ViewArray.get(i + 1).getTileSize() == SIZE_WIDE
						&& ViewArray.get(i + 1).mRow == ViewArray.get(i).mRow) {
					// let the large-tile routine move the rest
					mEnteredId = i;
					// When the next tile is wide and now shares this tile's row, MoveAppsDownLarge
					// shifts the rest from i + 1. mEnteredId stays at i after the return.
					MoveAppsDownLarge();
					mHoldCurrentId = -1;
					return;
				}
			}
		}
	} 

	/**
	 * Acts only when the tile at prev and the one after it are both in even or both in odd
	 * columns. It then runs MoveAppsUp from the last index down to prev + 1, for example indices
	 * 11..6 when prev is 5 in a list of 12, and restores both fields.
	 */
	private void checkReplace() {
		// check illegal column
		Log.e(TAG, "!!mPrev = " + mPrevCurrentId);
		if (mPrevCurrentId + 1 < ViewArray.size()) {
			if (ViewArray.get((int) mPrevCurrentId).mColumn % 2 == ViewArray.get((int) mPrevCurrentId + 1).mColumn % 2) {
				int savedEnteredId = (int) mEnteredId;
				int savedPrevCurrentId = (int) mPrevCurrentId;
				mPrevCurrentId = mPrevCurrentId + 1;
				mEnteredId = ViewArray.size(); // run up to the end of the list
				Log.e(TAG, "mPrev = " + mPrevCurrentId);
				Log.e(TAG, "mEnteredId = " + mEnteredId);
				MoveAppsUp();
				Log.e(TAG, "cR Collision!!");
				mEnteredId = savedEnteredId;
				mPrevCurrentId = savedPrevCurrentId;
			}
		}
	}

	// move apps one row down, wrapping from the last row two columns right
	public void MoveAppsDownLarge() {
		// Shifts tiles from entered + 1 to prev one row down. A tile on the last row wraps to row
		// 0 two columns right, the matching place in the next column pair. Column 0 or 1 adds an
		// extra 40 to the x offset of that wrap.
		Log.e(TAG, "MoveAppsDownLarge: " + mEnteredId + "<" + mPrevCurrentId);
		AppLayout mJustDestructored = null;
		for (int i = (int) mEnteredId + 1; i <= mPrevCurrentId && i <= ViewArray.size()-1 ; i++) {
			View animateView = ViewArray.get(i);
			// if column even
			if (ViewArray.get(i).mColumn % 2 == 0) {
				// if app is an app tile
				if (ViewArray.get(i).getTileSize() == SIZE_MEDIUM) {
					// if app is last in row
					if (ViewArray.get(i).mRow == maxRow - 1) {
						// if app is in column 0
						if (ViewArray.get(i).mColumn == 0)
							animateTile(animateView, "UpRightX",
									getSlideDistance() * 2 + 40,
									-getSlideDistance() * (maxRow - 1));
						else
							animateTile(animateView, "UpRight1",
									getSlideDistance() * 2,
									-getSlideDistance() * (maxRow - 1));
						// For example, with maxRow 4, a small tile at column 2, row 3 goes to
						// column 4, row 0.
						ViewArray.get(i).mRow = 0;
						ViewArray.get(i).mColumn += 2;
					}
					// else move one row down
					else {
						ViewArray.get(i).mRow++;
						animateTile(animateView,
								"DownMaster", 0, getSlideDistance());
						if (i == mCurrentId - 1)
							Log.e(TAG, "LAST ANIM");
					}
				}
				// if app is last in row and not a small tile
				else if (ViewArray.get(i).mRow == maxRow - 1) {
					// if app is in first column
					if (ViewArray.get(i).mColumn == 0)
						animateTile(animateView, "UpRightX",
								getSlideDistance() * 2 + 40,
								-getSlideDistance() * (maxRow - 1));
					// if app is in another even column
					else
						animateTile(animateView, "UpRight", getSlideDistance()
								* 2, -getSlideDistance() * (maxRow - 1));
					ViewArray.get(i).mRow = 0;
					ViewArray.get(i).mColumn += 2;
				}
				// nothing stops this app from being displaced
				else {
					ViewArray.get(i).mRow++;
					animateTile(animateView, "Down", 0, getSlideDistance());
				}
			} else {
				// if app is last in row
				if (ViewArray.get(i).mRow == maxRow - 1) {
					if (ViewArray.get(i) != mJustDestructored) {
						// and if the app is in column 1
						if (ViewArray.get(i).mColumn == 1) {
							animateTile(animateView, "UpRightX", getSlideDistance() * 2 + 40, -getSlideDistance() * (maxRow - 1));
						} else {
							animateTile(animateView, "UpRight", getSlideDistance() * 2, -getSlideDistance() * (maxRow - 1));
						}
						ViewArray.get(i).mRow = 0;
						ViewArray.get(i).mColumn += 2;
					}
				}
				// move one row down
				else {
					// Reaching the dragged tile in an odd column ends the whole shift.
					if (ViewArray.get(i) != draggedView) {
						ViewArray.get(i).mRow++;
						animateTile(animateView, "DownMaster2", 0, getSlideDistance());
						// check collision at last number
						if (i == mPrevCurrentId && i + 1 < ViewArray.size()) {
							if (ViewArray.get(i).mRow == ViewArray.get(i + 1).mRow) {
								int savedEnteredId = (int) mEnteredId;
								int savedPrevCurrentId = (int) mPrevCurrentId;
								mEnteredId = mPrevCurrentId;
								mPrevCurrentId = ViewArray.size() - 1;
								Log.e(TAG, "mPrev = " + mPrevCurrentId);
								Log.e(TAG, "mEnteredId = " + mEnteredId);
								MoveAppsDown();
								Log.e(TAG, "Collision!!");
								mEnteredId = savedEnteredId;
								mPrevCurrentId = savedPrevCurrentId;
								return;
							}
						}
					} else {
						return;
					}
				}
			}
		}
	}

	// reverse of Down
	public void MoveAppsUp() {
		// Walks from entered - 1 down to prev, so prev must be at least 0. An odd-column tile
		// moves one column left. A small even-column tile on row 0 goes to the last row of column
		// - 1; on another row it moves up a row and one column right, but only if the tile before
		// it is small. Wide even-column tiles stay put.
		Log.e(TAG, "MoveAppsUp: " + mEnteredId + ">=" + mPrevCurrentId);
		for (int i = (int) mEnteredId - 1; i >= mPrevCurrentId; i--) {
			View animateView = ViewArray.get(i);
			if (ViewArray.get(i).mColumn % 2 == 0) {
				if (ViewArray.get(i).getTileSize() == SIZE_MEDIUM) {
					if (ViewArray.get(i).mRow == 0) {
						// For example, with maxRow 4, column 2, row 0 becomes column 1, row 3,
						// with an extra 40 on the x offset.
						if (ViewArray.get(i).mColumn == 2) {
							animateTile(animateView, "DownLeft",
									-getSlideDistance() - 40, getSlideDistance()
											* (maxRow - 1));
						} else
							animateTile(animateView, "DownLeft",
									-getSlideDistance(), getSlideDistance()
											* (maxRow - 1));
						ViewArray.get(i).mRow = maxRow - 1;
						ViewArray.get(i).mColumn--;
					} else {
						if (i - 1 >= 0
								&& ViewArray.get(i - 1).getTileSize() == SIZE_MEDIUM) {
							ViewArray.get(i).mRow--;
							ViewArray.get(i).mColumn++;
							animateTile(animateView, "UpRight", getSlideDistance(),
									-getSlideDistance());
						}
					}
				}
			} else {
				ViewArray.get(i).mColumn--;
				animateTile(animateView, "Left", -getSlideDistance(), 0);
			}
		}
	}

	// move apps one row up, wrapping from the first row two columns left
	public void MoveAppsUpLarge() {
		// Walks from entered - 1 down to prev and moves each tile one row up. A tile on row 0
		// wraps to the last row two columns left; column 2 or 3 adds an extra 40 to the x offset.
		AppLayout mJustDestructored = null;
		Log.e(TAG, "MoveAppsUpLarge: " + mEnteredId + ">" + mPrevCurrentId);
		for (int i = (int) mEnteredId - 1; i >= mPrevCurrentId; i--) {
			View animateView = ViewArray.get(i);
			if (ViewArray.get(i).mColumn % 2 == 0) {
				if (ViewArray.get(i).getTileSize() == SIZE_MEDIUM) {
					if (ViewArray.get(i).mRow == 0) {
						if (ViewArray.get(i) != mJustDestructored) {
							if (ViewArray.get(i).mColumn == 2) {
								// For example, with maxRow 4, a small tile at column 2, row 0 goes
								// to column 0, row 3.
								ViewArray.get(i).mColumn -= 2;
								ViewArray.get(i).mRow = maxRow - 1;
								animateTile(animateView, "DownLeftXtra1",
										-getSlideDistance() * 2 - 40,
										getSlideDistance() * (maxRow - 1));
							} else {
								ViewArray.get(i).mColumn -= 2;
								ViewArray.get(i).mRow = maxRow - 1;
								animateTile(animateView, "DownLeftX",
										-getSlideDistance() * 2,
										getSlideDistance() * (maxRow - 1));
							}
						}
					} else {
						ViewArray.get(i).mRow--;
						animateTile(animateView, "Up", 0, -getSlideDistance());
					}
				} else {
					if (ViewArray.get(i).mRow == 0) {
						if (ViewArray.get(i).mColumn == 2) {
							animateTile(animateView, "DownLeftXtra",
									-getSlideDistance() * 2 - 40,
									getSlideDistance() * (maxRow - 1));
							ViewArray.get(i).mColumn -= 2;
							ViewArray.get(i).mRow = maxRow - 1;
						} else {
							animateTile(animateView, "DownLeftX",
									-getSlideDistance() * 2, getSlideDistance()
											* (maxRow - 1));
							ViewArray.get(i).mColumn -= 2;
							ViewArray.get(i).mRow = maxRow - 1;
						}
					} else {
						ViewArray.get(i).mRow--;
						animateTile(animateView, "Up", 0, -getSlideDistance());
					}
				}
			} else {
				if (ViewArray.get(i).mRow == 0) {
					if (ViewArray.get(i).mColumn == 3) {
						animateTile(animateView, "DownLeftXtra",
								-getSlideDistance() * 2 - 40,
								getSlideDistance() * (maxRow - 1));
						ViewArray.get(i).mColumn -= 2;
						ViewArray.get(i).mRow = maxRow - 1;
					} else {
						animateTile(animateView, "DownLeftX", -getSlideDistance() * 2,
								getSlideDistance() * (maxRow - 1));
						ViewArray.get(i).mColumn -= 2;
						ViewArray.get(i).mRow = maxRow - 1;
					}
				} else {
					Log.e(TAG, "index = " + ViewArray.get(i).packageName);
					Log.e(TAG, "index - 1 = " + ViewArray.get(i - 1).packageName);
					ViewArray.get(i).mRow--;
					animateTile(animateView, "Up", 0, -getSlideDistance());
				}
			}
		}
	}

	// gets the distance to displace apps
	private int getSlideDistance(){
		// One grid step in the same units as the translate offsets, read from the app data each
		// time.
		return mLauncher.getAppData().getTileMultiplier();
	}

}
