/*
 * Sells coin packs and an extra element set through the Play in-app billing service (API version
 * 3), which is bound in onCreate and unbound in onDestroy. The buttons route to buyCoins or
 * buyExtraItemsSet. Each first looks for an existing purchase through queryPurchases and
 * findPurchase and applies it if found. Only when none exists do they start the purchase flow,
 * whose outcome arrives in onActivityResult under request code 123456. applyPurchase turns a
 * product id into a CoinManager change, and coin products are consumed afterwards so they can be
 * bought again.
 */
package com.sollatra.alchemydiscovery;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.vending.billing.IInAppBillingService;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

public class StoreActivity extends Activity
{
    /**
     * Set only by onServiceConnected and cleared on disconnect; every billing call goes through
     * it.
     */
    private IInAppBillingService billingService;
    private Tracker tracker;
    private TextView coinsText;
    /**
     * Overlay shown while a billing operation is pending.
     */
    private LinearLayout processingLayout;
    
    ServiceConnection billingConnection = new ServiceConnection()
    {

        public void onServiceConnected(ComponentName name, IBinder service)
        {
            billingService = IInAppBillingService.Stub.asInterface(service);
        }

        public void onServiceDisconnected(ComponentName name)
        {
            billingService = null;
        }
        
    };    
    
    /**
     * Coin packs are consumable; only these three ids are consumed after they are applied.
     */
    private Boolean isCoinProduct(String productId)
    {
	return "purchase_coins_1".equalsIgnoreCase(productId) 
		|| "purchase_coins_2".equalsIgnoreCase(productId)
		|| "purchase_coins_3".equalsIgnoreCase(productId);
    }
    	
    /**
     * Once CoinManager.hasPoints reports true for the stored preferences, hides the buy and
     * restore buttons and shows the bought notice. Otherwise the screen is left as it is, so this
     * never re-enables the buttons.
     */
    private void refreshExtraItemsState()
    {
	CoinManager discoveryManager = new CoinManager();
	PreferenceStore prefs = new PreferenceStore(this);

	if (!discoveryManager.hasPoints(prefs)) return;
	
	// disable buy button, enable info "bought"
	TextView boughtText = (TextView) findViewById(R.id.extra_elements_set_is_bought);
	Button button1 = (Button) findViewById(R.id.btnBuyExtraItems);
	Button button2 = (Button) findViewById(R.id.btnRestoreBoughtItems);
	
	boughtText.setVisibility(View.VISIBLE);
	button1.setVisibility(View.GONE);
	button2.setVisibility(View.GONE);
    }
    
    /**
     * Reads the product id from imagePath, where parsePurchase stores it. The extra set calls
     * resetState, and the coin packs grant 1000, 3000 or 5000 coins. An unknown id changes
     * nothing.
     */
    private void applyPurchase(RecordData record)
    {
	CoinManager discoveryManager = new CoinManager();
	
        if ("purchase_extra_items_set".equalsIgnoreCase(record.imagePath))
        {
            PreferenceStore store = new PreferenceStore(this);
            discoveryManager.resetState(store);
        }
        
        if ("purchase_coins_1".equalsIgnoreCase(record.imagePath))
        {
            discoveryManager.grantPoints(this, 1000);
        }
        if ("purchase_coins_2".equalsIgnoreCase(record.imagePath))
        {
            discoveryManager.grantPoints(this, 3000);
        }
        if ("purchase_coins_3".equalsIgnoreCase(record.imagePath))
        {
            discoveryManager.grantPoints(this, 5000);
        }
        
    }
    
    /**
     * Looks for an owned extra element set. If one is found, it calls resetState and refreshes the
     * buttons. Returns false when none is owned or the query fails. A query failure always shows a
     * toast, while a missing purchase shows one only when showNoBoughtText is set.
     */
    private boolean restorePurchases(boolean showNoBoughtText)
    {
        try
        {
            // check bought items
            if (findPurchase("purchase_extra_items_set") == null) 
            {
        	if (showNoBoughtText)
        	{
        	    Toast.makeText(this, "Bought elements not found.", Toast.LENGTH_LONG).show();
        	}
        	return false;
            }

            // reset memorized items
        	CoinManager discoveryManager = new CoinManager();
            PreferenceStore prefs = new PreferenceStore(this);
            discoveryManager.resetState(prefs);

            refreshExtraItemsState();
        	
            return true;
        }
        catch (Exception e)
        {
            Toast.makeText(this, "Error restore bought elements.", Toast.LENGTH_LONG).show();
        }
        
        return false;
    }
    
    /**
     * Restores an owned set first, so the player is not sent to buy it twice. Otherwise it starts
     * the purchase flow and leaves the overlay visible until onActivityResult hides it.
     */
    private void buyExtraItemsSet()
    {
	// for old android version - return
	if (!checkApiVersion()) return;
	    
        // buy product
        showProcessing();
        
        try
        {
            Boolean isBought = restorePurchases(false);
            if (isBought) 
            {
        	hideProcessing();
        	return;
            }
            
            // restore failed - perform buy operation
            launchPurchaseFlow("purchase_extra_items_set");
        } 
        catch (Exception e)
        {
            hideProcessing();
            Toast.makeText(this, "Error purchase extra items set", Toast.LENGTH_LONG).show();
            return;
        }
    }
    
    /**
     * If an owned but unconsumed pack with the same id exists, it is applied and consumed instead
     * of being bought again. The overlay is hidden on every path except a successfully launched
     * purchase flow.
     */
    private void buyCoins(String name)
    {
	// for old android version - return
	if (!checkApiVersion()) return;
	    
        // buy product
        RecordData record = null;
        showProcessing();
        
        try
        {
            record = findPurchase(name);
            
            // restore purchase before buy
            if ((record != null)  && isCoinProduct(record.imagePath))
            {
        	// apply purchase
        	applyPurchase(record);
        	updateCoinsText();
        	
        	// consume product
                if (!consumePurchase(record.notes)) 
                {
                    Toast.makeText(this, "Unable to consuming product", Toast.LENGTH_LONG).show();
                }
            
                hideProcessing();
                return;
            }
        } 
        catch (Exception e)
        {
            Toast.makeText(this, "Error restoring coins", Toast.LENGTH_LONG).show();
            hideProcessing();
            return;
        }
        
        // restore failed - perform buy operation
        try
        {
            launchPurchaseFlow(name);
        } catch (Exception e)
        {
            hideProcessing();
            
            Toast.makeText(this, "Error purchase coins", Toast.LENGTH_LONG).show();
        }        
    }
    
    /**
     * Collects all in-app purchases page by page, sending each response's continuation token with
     * the next request until none comes back. A response code other than 0 throws. An entry that
     * fails to parse is added as null.
     */
    private List<RecordData> queryPurchases() throws Exception
    {
        List<RecordData> result = new ArrayList<RecordData>();
        String continuation = null;
        do 
        {
            Bundle response = billingService.getPurchases(3, getPackageName(), "inapp", continuation);
            if (response.getInt("RESPONSE_CODE", -1) != 0)
            {
                throw new Exception("Invalid response code");
            }
            Iterator<String> purchases = response.getStringArrayList("INAPP_PURCHASE_DATA_LIST").iterator();
            while(purchases.hasNext())
            {
                result.add( parsePurchase(purchases.next()) );
            }
            continuation = response.getString("INAPP_CONTINUATION_TOKEN");
        } while (continuation != null);
        
        return result;
    }
    
    /**
     * startIntentSenderForResult with an options argument needs API 16, so callers check
     * checkApiVersion first. The result comes back to onActivityResult with request code 123456.
     */
    @TargetApi(16)
    private void launchPurchaseFlow(String productId) throws IntentSender.SendIntentException, RemoteException
    {
	Bundle buyIntentBundle = billingService.getBuyIntent(3, getPackageName(), productId, "inapp", "123456");
	PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");
	startIntentSenderForResult(pendingIntent.getIntentSender(), 123456, new Intent(), Integer.valueOf(0), Integer.valueOf(0), Integer.valueOf(0), null);
    }
    
    /**
     * Compares product ids ignoring case and surrounding whitespace, and returns the first match
     * or null.
     */
    private RecordData findPurchase(String productId) throws Exception 
    {
    	for (RecordData purchase: queryPurchases())
    	{
    	    if (productId.trim().equalsIgnoreCase(purchase.imagePath.trim()))
    	    {
    		return purchase;
    	    }
    	}
	return null;
    }
    
    private void showProcessing()
    {
	processingLayout.setVisibility(View.VISIBLE);
    }
    
    private void hideProcessing()
    {
	processingLayout.setVisibility(View.INVISIBLE);
    }
    
    /**
     * True only when the service answers with response code 0.
     */
    private Boolean consumePurchase(String token) throws RemoteException
    {
	return billingService.consumePurchase(3, getPackageName(), token) == 0;
    }

    
    
    private Dialog createNotSupportedDialog()
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getResources().getString(R.string.android_version_not_supported));
        builder.setMessage(getResources().getString(R.string.update_android_version));
        
        builder.setNegativeButton(getResources().getString(R.string.cancel),  new android.content.DialogInterface.OnClickListener() {
            
            public void onClick(DialogInterface dialog, int which)
            {
                dialog.dismiss();
            }
        });
        
        return builder.create();
    }
    
    
    /**
     * Maps the purchase JSON onto RecordData: productId goes into imagePath and purchaseToken into
     * notes, which is where the rest of this class reads them. orderId and developerPayload may be
     * absent. A missing required field or malformed JSON yields null.
     */
    private RecordData parsePurchase(String s)
    {
	RecordData res = null;
	try 
	{
	    res = new RecordData();
	    JSONObject jsonObject = new JSONObject(s);

	    res.title = jsonObject.optString("orderId");
	    res.subtitle = jsonObject.getString("packageName");
	    res.imagePath = jsonObject.getString("productId");
	    res.timestamp = jsonObject.getLong("purchaseTime");
	    res.version = jsonObject.getInt("purchaseState");
	    res.author = jsonObject.optString("developerPayload");
	    res.notes = jsonObject.getString("purchaseToken");	    
	    
	} catch (Exception e)
	{
	    res = null;
	}
        
        return res;
    }
    
    
    private void updateCoinsText()
    {
	PreferenceStore pref = new PreferenceStore(this);
	// Shows the coin count from PreferenceStore after the localized label.
	coinsText.setText(getResources().getString(R.string.game_coins) + " " + pref.getGameCoins());
    }
    
    /**
     * Analytics errors are swallowed, so a tracking failure never blocks a purchase.
     */
    private void trackClick(String event)
    {
        try
        {
            tracker.send(new HitBuilders.EventBuilder().setCategory("ButtonClick").setAction(event + " button click").build());
        } catch (Exception e)
        {
            // do nothing
        }
    }
    
    
    /**
     * Below API 16 it shows dialog 16, which onCreateDialog maps to the not-supported message, and
     * returns false.
     */
    private Boolean checkApiVersion()
    {
	if (Build.VERSION.SDK_INT >= 16) return true;
	    
	showDialog(16);
	return false;
    }
    
    @Override
    public void onActivityResult(int requestCode, int resultCode, android.content.Intent data)
    {
	super.onActivityResult(requestCode, resultCode, data);

	// Only results started by launchPurchaseFlow carry this request code.
	if (requestCode == 123456)
	{
	    hideProcessing();
	    
	    // handle payment
            int responseCode = data.getIntExtra("RESPONSE_CODE", -1);
            // Response code 1 means the user cancelled and 0 means the purchase succeeded; any
            // other code only shows a toast.
            if (responseCode == 1)
            {
        	// user cancelled buy so skip any action        	
            }
            else if (responseCode == 0)
            {
        	// bought
        	String jsonData = data.getStringExtra("INAPP_PURCHASE_DATA");
        	RecordData record = parsePurchase(jsonData);
        	
        	applyPurchase(record);
        	updateCoinsText();
        	refreshExtraItemsState();
        	
        	// Coin packs are consumed after being granted so they can be bought again; a failed
        	// consume is ignored.
        	try { if (isCoinProduct(record.imagePath)) consumePurchase(record.notes); } catch (Exception e) {}
            }
            else
            {
        	// error
                Toast.makeText(this, "Error response code for buying product. Code=" + responseCode, Toast.LENGTH_LONG).show();
            }
	}
    }    
    
    
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
	super.onCreate(savedInstanceState);
	
        LocaleNames.applyLocale(getBaseContext());
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
	
        // set content view from layout
	setContentView(R.layout.store_activity);
	
	UiHelper.applyPageBackground(this, findViewById(R.id.store_root));
	LinearLayout contentLayout = (LinearLayout) findViewById(R.id.store_content_layout); 
	UiHelper.applyScreenMargins(this, contentLayout);
	
	final ImageButton backButton =  (ImageButton) findViewById(R.id.store_back);
	final Button buyCoins1Button = (Button) findViewById(R.id.btnBuyCoins1);
	final Button buyCoins2Button = (Button) findViewById(R.id.btnBuyCoins2);
	final Button buyCoins3Button = (Button) findViewById(R.id.btnBuyCoins3);
	final Button buyExtraItemsButton = (Button) findViewById(R.id.btnBuyExtraItems);
	final Button restoreItemsButton = (Button) findViewById(R.id.btnRestoreBoughtItems);
	
	coinsText = (TextView) findViewById(R.id.store_total_coins);
	// Both views must be found before updateCoinsText runs or the overlay is shown or hidden.
	processingLayout = (LinearLayout) findViewById(R.id.processingPlace);

    	// Obtain the shared Tracker instance.
    	GameApplication application = (GameApplication) getApplication();
    	tracker = application.getTracker();

    	updateCoinsText();
    	// Hides the buy and restore buttons right away if the set is already recorded as bought.
    	refreshExtraItemsState();
    	
    	
	backButton.setOnClickListener(new View.OnClickListener()
	{
	    public void onClick(View v) 
	    {
		finish();
	    }
	});

	buyCoins1Button.setOnClickListener(new View.OnClickListener()
	{
	    public void onClick(View v) 
	    {
	        trackClick("Buy purchase_coins_1");
		buyCoins("purchase_coins_1");
	    }
	});
	buyCoins2Button.setOnClickListener(new View.OnClickListener()
	{
	    public void onClick(View v) 
	    {
	        trackClick("Buy purchase_coins_2");
		buyCoins("purchase_coins_2");
	    }
	});
	buyCoins3Button.setOnClickListener(new View.OnClickListener()
	{
	    public void onClick(View v) 
	    {
	        trackClick("Buy purchase_coins_3");
		buyCoins("purchase_coins_3");
	    }
	});
	
	buyExtraItemsButton.setOnClickListener(new View.OnClickListener()
	{
	    public void onClick(View v) 
	    {
	        buyExtraItemsSet();
	    }
	});
	restoreItemsButton.setOnClickListener(new View.OnClickListener()
	{
	    public void onClick(View v) 
	    {
		
		// Restore also needs API 16 and is blocked with the same dialog on older systems.
		if (!checkApiVersion()) return;
		
	        trackClick("Buy extra items set");
	    	showProcessing();
	        restorePurchases(true);
	        hideProcessing();
	    }
	});
	
        // Binding is asynchronous, so billingService stays null until onServiceConnected runs.
        Intent intent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
        intent.setPackage("com.android.vending");
        bindService(intent, billingConnection, Context.BIND_AUTO_CREATE);        
    }
    
    @Override
    protected Dialog onCreateDialog(int id) 
    {
	switch(id)
	{
	// Matches the id passed to showDialog by checkApiVersion.
	case 16: // API version too old
	    return createNotSupportedDialog();
	}
	
	return null;
    }
    
    @Override
    public void onDestroy() 
    {
	super.onDestroy();
	// billingConnection is assigned when the object is constructed, so this check always passes
	// and the service is unbound.
	if (billingConnection != null)
	{
	    unbindService(billingConnection);
	}
    }
    
    
}
