/*
 * Runs a small in-app store screen that binds to the platform billing service and shows four
 * purchasable items as tiles. Binding in onCreate triggers onServiceConnected, which starts
 * InitiateServiceTask; its background step sets up the IabHelper, queries owned purchases and
 * computes tile pixel sizes. Its post-execute step then builds the tiles with addStoreItems and
 * lays them out through updateTiles and addHomeAt. The row and column fields act as a shared
 * placement cursor that updateTiles resets and addHomeAt advances tile by tile. Tapping a tile
 * either opens a store page or requests a buy intent, whose result comes back to onActivityResult
 * under request code 1001.
 */
package com.zenranix.store;

import android.animation.AnimatorInflater;
import android.animation.AnimatorSet;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.android.vending.billing.IInAppBillingService;
import com.norvelin.androse.R;
import com.zenranix.androse.AnimationSets;
import com.zenranix.androse.AppLayout;
import com.zenranix.androse.TileMaker;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

import util.IabHelper;
import util.IabResult;
import util.Purchase;

public class StoreActivity extends Activity implements View.OnLongClickListener, View.OnClickListener{ 
	/**
	 * Billing service proxy; null until onServiceConnected runs and again after a disconnect, so
	 * onClick and the background task rely on the connection having completed first.
	 */
	IInAppBillingService mService;
	public final String PREFS_NAME = "MyPrefsFile";
	TileMaker mTileMaker;
	public ArrayList<AppLayout> ViewArray;
	/**
	 * Grid cursor for the next free cell, reset to 0,0 by updateTiles and moved by each addHomeAt
	 * call.
	 */
	int row,column;
	/**
	 * Pixel sizes set by setTileSize; they stay 0 until the background task has run, which is why
	 * tiles are only built afterwards.
	 */
	int largeSize,smallSize;
	/**
	 * Grid pitch in pixels: one small tile plus a 5 px gap, used to turn row and column into
	 * margins.
	 */
	int multiplier;
	int tilesize;
	IabHelper mHelper;
	ServiceConnection mServiceConn = new ServiceConnection() {
		@Override
		public void onServiceDisconnected(ComponentName name) {
			mService = null;
		}

		@Override
		public void onServiceConnected(ComponentName name, 
				IBinder service) {
			// Connection callbacks arrive on the main thread, so the task can be started from
			// here; it needs mService set first because doInBackground calls getPurchases on it.
			mService = IInAppBillingService.Stub.asInterface(service);

			new InitiateServiceTask().execute(new Uri[0]);

		}
	};
			
	@Override
	public void onCreate(Bundle icicle){
		super.onCreate(icicle);
		
		setContentView(R.layout.store);
		
		Intent serviceIntent =
				new Intent("com.android.vending.billing.InAppBillingService.BIND");
		serviceIntent.setPackage("com.android.vending");
		// Binding is asynchronous; nothing store-related is built here, since the tiles are only
		// created once the service connects.
		bindService(serviceIntent, mServiceConn, Context.BIND_AUTO_CREATE);
		
		ColorDrawable d = new ColorDrawable();
		d.setColor(getResources().getColor(android.R.color.white));  
		getWindow().setBackgroundDrawable(d);

		 mTileMaker = new TileMaker(this);
		 ViewArray = new ArrayList<AppLayout>();
		setupViews();
		
	}
	private void setupViews() {
		ImageView back = (ImageView) findViewById(R.id.back);
		// Multiplying by black turns the back arrow's drawable black so it shows against the white
		// window background set below.
		back.getDrawable().setColorFilter(Color.BLACK, PorterDuff.Mode.MULTIPLY);
	}
	/**
	 * Builds exactly four large store tiles from three parallel typed arrays, so each array must
	 * hold at least four entries. Each tile gets a name, price, random colour and the position i
	 * as its index, which onClick later uses to pick the product. Tile 1 shows the current
	 * wallpaper instead of a resource image. The arrays are recycled before updateTiles places the
	 * tiles.
	 */
	public void addStoreItems() {
		Resources res = getResources();
		TypedArray names = res.obtainTypedArray(R.array.store_item_names);
		TypedArray prices = res.obtainTypedArray(R.array.store_item_prices);
		TypedArray images = res.obtainTypedArray(R.array.store_item_images);
		
		for(int i = 0 ; i < 4 ; i++){
			Log.e("StoreActivity","i: " + i);
			Log.e("StoreActivity"," name: " + names.getString(i));
			Log.e("StoreActivity"," price: " + prices.getString(i));
			AppLayout item = new AppLayout(this,AppLayout.TYPE_STORE_ITEM,
				AppLayout.SIZE_LARGE);
			item.appName = names.getString(i);
			item.tileColor = getRandomColor();
			item.iconStyle = item.ICON_EXTRUDE;
			item.index = i;
			item = mTileMaker.makeStoreItem(item);
			// largeSize must already be computed by setTileSize; otherwise the icon container
			// would be sized 0×0.
			RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(largeSize,largeSize);
			RelativeLayout iconContainer = (RelativeLayout)item.getIconImage().getParent();
			iconContainer.setLayoutParams(param);
			item.setPrice(prices.getString(i));
			if(i != 1)
				item.setIconDrawable(images.getDrawable(i));
			else{
				setWallpaperImage(item);
			}
			ViewArray.add(item);
		}
		
		names.recycle();
		prices.recycle();
		images.recycle();
		updateTiles();
	}
	/**
	 * Maps an animation code to an AnimatorSet: 1 or 4 flip, 2 or 5 vertical flip, 3 or 6 fade, 8
	 * horizontal slide, 7 vertical slide. Any other code returns null. The slide variants are
	 * built in code and need the tile size in pixels, while the others are inflated from animator
	 * resources.
	 */
	public AnimatorSet getAnimation(int animationName, int tileSize) {
		AnimatorSet animation = null;
		AnimationSets animationSets = new AnimationSets();
		if( animationName == 1 || animationName == 4 ) //flip
			animation = (AnimatorSet)AnimatorInflater.loadAnimator(getApplicationContext(), R.animator.flip);
		else if( animationName == 2 || animationName == 5 ) //vertical flip
			animation = (AnimatorSet)AnimatorInflater.loadAnimator(getApplicationContext(), R.animator.vertical_flip);
		else if( animationName == 3 || animationName == 6 ) //fade
			animation = (AnimatorSet)AnimatorInflater.loadAnimator(getApplicationContext(), R.animator.fade);
		else if( animationName == 8 )//horizontal slide
			animation = animationSets.getHorizontalSlide(false, tileSize,getResources());
		else if( animationName == 7 ) //vertical slide
			animation = animationSets.getVerticalSlide(false, tileSize,getResources());
		
		return animation;
	}
	public int getRandomAnimation(){
		Random rand = new Random(); 
		int min = 0;
		// Draws 0 to 4 and maps it to one of the second set of codes (6, 4, 5, 8, 7), so codes 1
		// to 3 are never returned here.
		int animationName = min + rand.nextInt(5);
		if(animationName == 0)
			animationName = 6;//fade
		else if(animationName == 1)
			animationName = 4;//flip
		else if(animationName == 2)
			animationName = 5;//vertical flip
		else if(animationName == 3)
			animationName = 8;//horizontal slide
		else
			animationName = 7;//vertical slide
			
		return animationName;
	}
	/**
	 * Scales the current wallpaper bitmap to the tile's pixel size: wide is large×small, medium is
	 * small×small, anything else is large×large. The cast assumes the wallpaper drawable is a
	 * BitmapDrawable.
	 */
	private void setWallpaperImage(AppLayout item) {
		WallpaperManager wallpaperManager = WallpaperManager.getInstance(getApplicationContext());
		Drawable wallpaperDrawable = wallpaperManager.getDrawable();
		Bitmap b = ((BitmapDrawable)wallpaperDrawable).getBitmap();
		int width,height;
		if(item.getTileSize() == AppLayout.SIZE_WIDE){
				width = largeSize;
				height = smallSize;
		}else{
			if(item.getTileSize() == AppLayout.SIZE_MEDIUM){
				width = smallSize;
				height = smallSize;
			}else{
				width = largeSize;
				height = largeSize;
			}
		}
		// If the sizes were never computed (largeSize 0), a fixed 100×100 bitmap is used, because
		// createScaledBitmap rejects a zero width or height.
		if(width == 0){
			height = 100;
			width = 100;
		}
		Bitmap bitmapResized = Bitmap.createScaledBitmap(b, width, height, false);
		Drawable image = new BitmapDrawable(getResources(), bitmapResized);
		item.setIconDrawable(image);
	}
	
	/**
	 * Clears the container and re-adds every tile in list order, rewriting each tile's indices so
	 * they match its list position. Restarting animations happens after placement so they run on
	 * the tile as it was just attached.
	 */
	public void updateTiles() {
		if(ViewArray == null)
			return;
		RelativeLayout mRelativeLayout;
		mRelativeLayout = (RelativeLayout) findViewById(R.id.work);
		mRelativeLayout.removeAllViews();
		AppLayout v;
		int length = ViewArray.size();
		// The cursor must restart at the origin on every relayout, or tiles would continue from
		// where the previous pass stopped.
		row = 0;
		column = 0;
		for(int i = 0 ; i < length ; i++){
			v = ViewArray.get(i);
			 if (v != null) {
				 v.appIndex = i;
			}
		
			v.index = i;
			v.isAlone = false;
			
			addHomeAt(v);
			if(v.isAnimated){
				if(v.animation != null){
					v.clearAnimation();
					v.startAnimation();
				}
			}
		}
	}
	public String getRandomColor() {
	    Random rand = new Random(); 
	    String color = "grey";
	    int min = 0;
	    // Picks one of eight colour names with equal odds; the returned string is whatever the
	    // tile code expects as a colour key, including "blackk" as written.
	    int colorNumber = min + rand.nextInt(8);
	    if(colorNumber == 0)
	    	color = "grey";
	    else if(colorNumber == 1)
	    	color = "blue";
	    else if(colorNumber == 2)
	    	color = "darkblue";
	    else if(colorNumber == 3)
	    	color = "blackk";
	    else if(colorNumber == 4)
	    	color = "red";
	    else if(colorNumber == 5)
	    	color = "orange";
	    else if(colorNumber == 6)
	    	color = "green";
	    else
	    	color = "purple";
	    
	    return color;
	}
	public void closeStore(View view){
		finish();
	}
	@Override
	public boolean onLongClick(View v) {

		return true;
	}
	@Override
	public void onClick(View v) {
		// Shows a failure or success alert depending on the purchase result, each dismissed by its
		// OK button.
		IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener 
		= new IabHelper.OnIabPurchaseFinishedListener() {
		    public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
		    	if (result.isFailure()) {
		    		new AlertDialog.Builder(StoreActivity.this)
		            .setTitle(getResources().getString(R.string.failed))
		            .setMessage(getResources().getString(R.string.please_try_again))
		            .setPositiveButton(getResources().getString(android.R.string.ok), new DialogInterface.OnClickListener() {
		                public void onClick(DialogInterface dialog, int which) {
		                	dialog.dismiss();
		                }})
		             .setIcon(android.R.drawable.ic_dialog_alert)
		             .show();
		    	} else {
		    		new AlertDialog.Builder(StoreActivity.this)
		            .setTitle(getResources().getString(R.string.success))
		            .setMessage(getResources().getString(R.string.enjoy_purchase))
		            .setPositiveButton(getResources().getString(android.R.string.ok), new DialogInterface.OnClickListener() {
		                public void onClick(DialogInterface dialog, int which) {
		                	dialog.dismiss();
		                }})
		             .setIcon(android.R.drawable.ic_dialog_alert)
		             .show();
		    	}
		    
		    }
		};
		String pack = null;
		AppLayout app = (AppLayout)v;
		// Tile index 0 opens a store page through an ACTION_VIEW intent instead of starting a
		// purchase. Indices 1, 2 and anything else map to three product ids.
		if(app.index == 0){
			Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.norvelin.androse.pro"));
			startActivity(browserIntent);
		}else{
			if(app.index == 1)
				pack = "com.zenranix.desktop";
			else if(app.index == 2)
				pack = "com.zenranix.noads";
			else
				pack = "com.zenranix.animations";
			Bundle buyIntentBundle;
			try {
				int day = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
				int month = Calendar.getInstance().get(Calendar.MONTH);
				// The payload is built from today's day of month and month, with day+5 in the
				// middle. For example, on day 3 of month index 0 the numeric parts read "30" and
				// "80" between the fixed pieces.
				String devPayload = "bGoa"+day+month+"V7g/yq"+(day + 5)+month+"DXvKRqq+JTFn4uQZbPiQJo4pf9RzJ";
				// API version 3 and type "inapp" ask the service for a one-time-product buy
				// intent; this needs mService to be connected already.
				buyIntentBundle = mService.getBuyIntent(3, getPackageName(),
						pack, "inapp", devPayload);
				PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");
				if (pendingIntent != null) {
					try {
						if (pendingIntent.getIntentSender() != null) {
							// Request code 1001 is the value onActivityResult checks to recognise
							// this purchase flow's result.
							startIntentSenderForResult(pendingIntent.getIntentSender(),
									1001, new Intent(), Integer.valueOf(0),
									Integer.valueOf(0), Integer.valueOf(0));
						}
					} catch (IntentSender.SendIntentException e) {
						e.printStackTrace();
					}
				} 
			} catch (RemoteException e) {
				e.printStackTrace();
			}	
		}
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only the purchase flow's result is handled; the response code, purchase JSON and
		// signature come from the returned intent's extras.
		if (requestCode == 1001) {           
			int responseCode = data.getIntExtra("RESPONSE_CODE", 0);
			String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
			String dataSignature = data.getStringExtra("INAPP_DATA_SIGNATURE");
			
			if (resultCode == RESULT_OK) {
				JSONObject jo;
				try {
					// The purchase data is parsed as JSON to read its productId; malformed data is
					// caught and only logged.
					jo = new JSONObject(purchaseData);
					String sku = jo.getString("productId");
				}catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}
	private int getRandomSize() {
		Random rand = new Random();
		int size ;
	    int min = 0;
	    // Uniform choice: 0 gives medium, 1 wide and 2 large.
	    int sizeNumber = min + rand.nextInt(3);
	    if(sizeNumber == 0)
	    	size = AppLayout.SIZE_MEDIUM;
	    else
	    	if(sizeNumber == 1)
	    		size = AppLayout.SIZE_WIDE;
	    	else
	    		size = AppLayout.SIZE_LARGE;
	    
	    return size;
	}	
	/**
	 * Places one tile at the cursor and then advances the cursor. Columns come in pairs two rows
	 * high, and a large tile fills a whole pair. If a wide or large tile would start in the odd
	 * column of a pair, the cursor first moves to the next valid start. For example, with a 165 px
	 * multiplier, a large tile at row 0, column 0 gets margins 0,0. The cursor then moves to row
	 * 2, wraps to row 0, column 2, and the next large tile gets x = 330 + 40.
	 */
	public void addHomeAt(AppLayout appLayout) {

		if (appLayout.getTileSize() == AppLayout.SIZE_WIDE) {
			appLayout.spanX = 2;
			appLayout.spanY = 1;
		} else {
			if (appLayout.getTileSize() == AppLayout.SIZE_LARGE) {
				appLayout.spanX = 2;
				appLayout.spanY = 2;
			} else {
				appLayout.spanX = 1;
				appLayout.spanY = 1;
			}
		}

		// Initial offsets; for two-column tiles they are recomputed after the cursor may have
		// moved.
		int y = row * multiplier;
		int x = column * multiplier;

		//Yup, sure... this is how you hard code
		RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(
				largeSize,(largeSize + smallSize));

		// Time to find where to put it...
		// A 2x2 size is gonna be at the y + 0... in fact y+0 is a common, we
		// know it'll always be fine...
		if (appLayout.spanX == 2) {
			if (appLayout.spanY == 1) {
				// its a 2x1... so we know it can be at y+0... what we need to
				// figure out is what column its in...
				if ((column % 2) == 0) {
					// no change
				} else {
					// we want next Col
					if (row == 1) {
						// A wide tile cannot start in an odd column: from row 1 it moves to the
						// next pair's top, otherwise it drops a row into the even column (row 0,
						// column 1 becomes row 1, column 0).
						row = 0;
						column += 1;
					} else {
						row += 1;
						column -= 1;
					}
				}
			} else {
				// its not 2x1... so must be 2x2... that means
				if ((column % 2) == 0) {
					// already on good one
					if (row + appLayout.spanX > 2) {
						// A 2×2 tile needs both rows of its pair, so it only fits at row 0 of an
						// even column; otherwise it jumps to the next pair.
						row = 0;
						column += 2;
					}
				} else {
					// we need to be on next Col
					if (row + appLayout.spanX > 1) {
						row = 0;
						column += 1;
					} else {
						column -= 1;
						row += 1;
					}
				}
			}
			// fix x/y
			y = row * multiplier;
			x = column * multiplier;
		}

		appLayout.mColumn = column;
		appLayout.mRow = row;
		
		appLayout.cellX = column;
		appLayout.cellY = row;
		//Yup, sure... this is how you hard code
		if (column <= 1) {
			param.setMargins(x, y, 0, 0);
		} else {
			if (column >= 2) {
				// Columns from 2 on get an extra 40 px gap to the left.
				param.setMargins(x + 40, y, 0, 0);
			}
		}
		// Now lets find the next place to put it...
		if (appLayout.getTileSize() == AppLayout.SIZE_WIDE) 
			row += 1;
		else {
			if (appLayout.getTileSize() == AppLayout.SIZE_LARGE) 
				row += 2;
			
		}
		// A medium tile fills one cell: from the even column it moves right, and from the odd
		// column it returns left and moves down a row.
		if (column % 2 == 0) {
			if (appLayout.getTileSize() == AppLayout.SIZE_MEDIUM) 
				column += 1;
		} else{
			if (appLayout.getTileSize() == AppLayout.SIZE_MEDIUM) {
				column -= 1;
				row += 1;
			}
		}

		// rows are full, move on to the next column pair
		if (row >= 2 && column % 2 == 0) {
			row = 0;
			column += 2;
		} else {
			if (row >= 2 && column % 2 != 0) {
				row = 0;
				column += 1;
			}
		}

		// Yup... now we can go ahead and add it...
		// Seriously, dude... just gotta catch relativeLayout...
		RelativeLayout mRelativeLayout = (RelativeLayout) findViewById(R.id.work);
		// A view that already has a parent cannot be added again, so it is detached from its
		// current parent before being added to the work container.
		if(appLayout.getParent() != null){
			ViewGroup vg = (ViewGroup)appLayout.getParent();
			vg.removeView(appLayout);
			mRelativeLayout.addView(appLayout, param);
		}else
			mRelativeLayout.addView(appLayout, param);
	}
	/**
	 * Converts the saved tile size in dp (default 80) to pixels, with rounding. For example, at
	 * density 2.0: smallSize = (int)(160 + 0.5) = 160, largeSize = 325 and multiplier = 165.
	 */
	public void setTileSize() {
		SharedPreferences settings = getSharedPreferences("MyPrefsFile", 0);
		float scale = getBaseContext().getResources().getDisplayMetrics().density;
		tilesize = (int) settings.getFloat("tileSize", 80);
		smallSize = (int)(tilesize*scale + 0.5f);
		largeSize  = ( smallSize * 2 ) + ( 5 );
		multiplier = (smallSize)+(5);
	}
	/**
	 * Runs billing setup and the owned-purchase query off the main thread and shows a progress
	 * dialog while it runs. Tile sizes are also computed here, so addStoreItems in onPostExecute,
	 * on the main thread, sees nonzero sizes.
	 */
	private class InitiateServiceTask extends AsyncTask<Uri,Integer,Integer>{
		ProgressDialog pDialog;
		
		@Override
		protected void onPreExecute(){
			pDialog = new ProgressDialog(StoreActivity.this);
	        pDialog.setMessage("Authenticating user...");        
	        pDialog.show();
		}
		@Override
		protected Integer doInBackground(Uri... arg0) {
			String key1 ="MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMII";
			String key2 = "BCgKCAQEAhVD0FwLdWCiOPHf6Ir5VsFDZZd9";
			String key3 = "KgoukJWfZedycyRz526LtTqoTcoEk1iDJK+df";
			String key4 = "onMkzvsMLHT+ZPwjD31r1hZwXDrCp0YKgtOU+or";
			String key5 = "I96Yh09FbTblhWo0uNhWhPmJFrWoIMATOXig1ltf";
			String key6 = "JszWfSppWVbVF/DffaoeN0dg7STFIezMBqKVfMWj4x";
			String key7 = "hTO36kMPeNeTwaGe0RaahW+iJbIvxa76y+p53GIqV6VS";
			String key8 = "Gf0OyfqMKvpjnTUBlwTiUUinM7nD833OjzQpe+nasY6kd4j";
			String key9 = "skhKUENORMXQ1+izQWRfxNv9P2KmgOvk80";
			String key10 = "HW/Xfb38vNbWCFslb7INIrzXaoulhGGQIDAQAB";
			
			// The public key is passed to IabHelper as one string assembled from the ten parts in
			// order.
			mHelper = new IabHelper(StoreActivity.this, key1+key2+key3+key4+key5
					+key6+key7+key8+key9+key10);
			
			mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
				public void onIabSetupFinished(IabResult result) {
					if (!result.isSuccess()) {
						Log.d("Store", "In-app Billing setup failed: " + result);
					} else {
						Log.d("Store", "In-app Billing is set up OK");
					}
				}
			});
			
			try {
				// Queries owned one-time products with API version 3 and a null continuation
				// token, which asks for the first page of results.
				Bundle ownedItems = mService.getPurchases(3, getPackageName(),
						"inapp", null);
				int response = ownedItems.getInt("RESPONSE_CODE");
				if (response == 0) {
					ArrayList<String> ownedSkus = ownedItems.getStringArrayList(
							"INAPP_PURCHASE_ITEM_LIST");
					ArrayList<String>  purchaseDataList = ownedItems.getStringArrayList(
							"INAPP_PURCHASE_DATA_LIST");
					ArrayList<String>  signatureList = ownedItems.getStringArrayList(
							"INAPP_DATA_SIGNATURE");
					String continuationToken = ownedItems.getString(
							"INAPP_CONTINUATION_TOKEN");
					// Walks the parallel lists by shared position, so the item, data and signature
					// at the same index describe one purchase.
					for (int it = 0; it < purchaseDataList.size(); it++) {
						 String purchaseData;
						if(purchaseDataList != null)
							 purchaseData = purchaseDataList.get(it);
						 String signature;
						if(signatureList != null)
							 signature = signatureList.get(it);
						 String sku;
						if(ownedSkus != null)
							 sku = ownedSkus.get(it);
					}
				}
			} catch (RemoteException e) {
				e.printStackTrace();
			}
			
			// Computed before returning so that onPostExecute can use the pixel sizes.
			setTileSize();
			
			return 0;
		}
		@Override
		protected void onPostExecute(Integer result){
			
			// The tiles are built before the dialog is dismissed, so the dialog stays up until
			// they are in place.
			addStoreItems();
			pDialog.dismiss();
		}
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		// The helper may still be null if the service never connected; its dispose can throw while
		// an async billing operation is in progress.
		if (mHelper != null) {
			try {
				mHelper.dispose();
			} catch (IabHelper.IabAsyncInProgressException e) {
				e.printStackTrace();
			} 
		}
		mHelper = null;
		// Unbinding is skipped when mService is null, which covers both a connection that never
		// completed and a disconnect.
		if (mService != null) {
			unbindService(mServiceConn);
		}
	}
}
