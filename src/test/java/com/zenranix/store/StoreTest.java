package com.zenranix.store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.RemoteException;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.vending.billing.BillingServiceStandIn;
import com.android.vending.billing.IInAppBillingService;
import com.example.android.home.Androse;
import com.example.android.home.TestDevice;
import com.norvelin.androse.R;
import com.zenranix.androse.AppLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** J18 store, with the billing stand-in bound for the Play billing intent as Play serves it on a device. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = TestDevice.Wallpaper.class)
public class StoreTest {

    /**
     * SKUs passed to getBuyIntent, in call order; JUnit makes a new instance for each test, so
     * every test starts with this list empty.
     */
    final List<String> buyIntentsAsked = new ArrayList<>();
    IInAppBillingService billing;

    @Before
    public void setUp() throws Exception {
        // Runs every AsyncTask at once on the calling thread, so background work the store starts
        // is finished before setup() or performClick() returns and the assertions see it.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        TestDevice.setWallpaper();
        // Same action and package that IabHelper.startSetup binds with; the registration below
        // only answers an intent that matches this one.
        Intent bind = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
        billing = IInAppBillingService.Stub.asInterface(Robolectric.setupService(BillingServiceStandIn.class).onBind(bind));
        // Passes every call on to the stand-in and notes which items the store asks to buy.
        IInAppBillingService.Stub noting = new IInAppBillingService.Stub() {
            @Override
            public Bundle getBuyIntent(int api, String pack, String sku, String type, String payload) throws RemoteException {
                buyIntentsAsked.add(sku);
                return billing.getBuyIntent(api, pack, sku, type, payload);
            }

            @Override
            public Bundle getPurchases(int api, String pack, String type, String token) throws RemoteException {
                return billing.getPurchases(api, pack, type, token);
            }
        };
        shadowOf(TestDevice.app()).setComponentNameAndServiceForBindServiceForIntent(bind,
                new ComponentName("com.android.vending", BillingServiceStandIn.class.getName()), noting);
    }

    /**
     * Every child of R.id.work is cast to AppLayout, so any other kind of view there would fail
     * this cast.
     */
    static AppLayout item(StoreActivity store, int i) {
        return (AppLayout) ((RelativeLayout) store.findViewById(R.id.work)).getChildAt(i);
    }

    @Test
    public void quickSettingsStoreListsFourPricedItems() throws Exception {
        TestDevice.setupDone();
        Androse home = TestDevice.startHome().get();
        home.findViewById(R.id.store).performClick();
        StoreActivity store = Robolectric.buildActivity(StoreActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();

        String[] names = store.getResources().getStringArray(R.array.store_item_names);
        String[] prices = store.getResources().getStringArray(R.array.store_item_prices);
        assertEquals(4, ((RelativeLayout) store.findViewById(R.id.work)).getChildCount());
        for (int i = 0; i < 4; i++) {
            assertEquals(names[i], item(store, i).getAppName());
            assertEquals(prices[i], ((TextView) item(store, i).findViewById(R.id.item_price)).getText().toString());
        }
        // The desktop item shows the wallpaper (0xFF336699), scaled to the large tile.
        BitmapDrawable wallpaper = (BitmapDrawable) item(store, 1).getIconImage().getDrawable();
        assertEquals(0xFF336699, wallpaper.getBitmap().getPixel(0, 0));

        // The first item opens a view intent for the pro package instead of asking billing, which
        // is why the unpaid test only clicks items 1 to 3.
        item(store, 0).performClick();
        Intent pro = shadowOf(store).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, pro.getAction());
        assertTrue(pro.getDataString().endsWith("id=com.norvelin.androse.pro"));

        store.findViewById(R.id.back).performClick();
        assertTrue(store.isFinishing());
    }

    @Test
    public void unpaidBuyingAsksBillingAndBuysNothing() throws Exception {
        StoreActivity store = Robolectric.buildActivity(StoreActivity.class).setup().get();
        for (int i = 1; i < 4; i++)
            item(store, i).performClick();

        assertEquals(Arrays.asList("com.zenranix.desktop", "com.zenranix.noads", "com.zenranix.animations"), buyIntentsAsked);
        assertNull(shadowOf(store).getNextStartedActivity());
        // Checks the text of the whole map, so a key or a value containing Purchased fails the
        // test.
        assertFalse(store.getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE).getAll().toString().contains("Purchased"));
    }

    @Test
    public void withoutBillingTheStoreStaysEmpty() {
        // bindService for this action now returns false despite the registration from setUp, so
        // the store gets no billing and shows no tiles.
        shadowOf(TestDevice.app()).declareActionUnbindable("com.android.vending.billing.InAppBillingService.BIND");
        StoreActivity store = Robolectric.buildActivity(StoreActivity.class).setup().get();
        assertEquals(0, ((RelativeLayout) store.findViewById(R.id.work)).getChildCount());
    }
}
