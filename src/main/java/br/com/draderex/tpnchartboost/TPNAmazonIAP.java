/*
 * Bridges Lua scripts to the Amazon in-app purchasing library. Lua calls init first, which stores
 * the Lua state, registers this object as the purchasing observer and pins a transaction callback.
 * purchase, restore and loadItems then start asynchronous requests whose answers arrive in the
 * observer overrides. Those overrides build Lua tables and call the pinned callbacks on the saved
 * state: purchases and restores share the transaction callback, and item data goes to a separate
 * callback. A map from request id to SKU lets failed purchases still report their product.
 */
package br.com.draderex.tpnchartboost;

import android.app.Activity;
import android.util.Log;

import com.amazon.inapp.purchasing.BasePurchasingObserver;
import com.amazon.inapp.purchasing.Item;
import com.amazon.inapp.purchasing.ItemDataResponse;
import com.amazon.inapp.purchasing.Offset;
import com.amazon.inapp.purchasing.PurchaseResponse;
import com.amazon.inapp.purchasing.PurchaseUpdatesResponse;
import com.amazon.inapp.purchasing.PurchasingManager;
import com.amazon.inapp.purchasing.Receipt;
import com.naef.jnlua.LuaState;
import com.naef.jnlua.LuaType;
import com.naef.jnlua.NamedJavaFunction;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class TPNAmazonIAP extends BasePurchasingObserver {

	public class initFunction implements NamedJavaFunction {
		@Override
		public String getName() {
			return "init";
		}

		@Override
		public int invoke(LuaState luaState_) {
			// Saves the Lua state for the asynchronous observer callbacks and for loadItems, which
			// uses this stored state rather than its own argument. init must therefore run before
			// the other functions.
			luaState = luaState_;

			// Registering this object as observer routes every purchasing response to the
			// on...Response overrides below.
			PurchasingManager.registerObserver(TPNAmazonIAP.this);
			PurchasingManager.initiateGetUserIdRequest();

			try {
				// Argument 1 must be a function, and its ref is reused for both purchase and
				// restore results. If it is not a function, the exception is printed,
				// transactionCallback stays 0 and results are not reported to Lua.
				luaState.checkType(1, LuaType.FUNCTION);
				luaState.pushValue(1);
				transactionCallback = luaState.ref(LuaState.REGISTRYINDEX);
			} catch (Exception ex) {
				ex.printStackTrace();
			}

			return 0;
		}
	}

	public class purchaseFunction implements NamedJavaFunction {
		@Override
		public String getName() {
			return "purchase";
		}

		@Override
		public int invoke(LuaState luaState) {
			// A non-string argument leaves sku null, and then no purchase request is sent.
			String sku = null;
			if (luaState.isString(1)) {
				sku = luaState.checkString(1);
			}
			Log.v(TAG, "Buying item");
			Log.v(TAG, String.valueOf(sku));			
			if(sku != null){
				String requestId = PurchasingManager.initiatePurchaseRequest(sku);
				// Records which SKU each request id was for. Only the failure path in
				// callPurchaseCallback reads and removes the entry.
				skusRequests.put(requestId, sku);
			}

			return 0;

		}
	}

	public class restoreFunction implements NamedJavaFunction {
		@Override
		public String getName() {
			return "restore";
		}

		@Override
		public int invoke(LuaState luaState) {

			// Asks for every past receipt from the beginning. Results arrive in
			// onPurchaseUpdatesResponse, which makes one restore callback per receipt.
			PurchasingManager.initiatePurchaseUpdatesRequest(Offset.BEGINNING);

			return 0;

		}
	}

	public class loadItemsFunction implements NamedJavaFunction {
		@Override
		public String getName() {
			return "loadItems";
		}

		@Override
		public int invoke(LuaState luaState) {

			// Argument 1 is a Lua array of SKU strings. It is converted to a Java array and then
			// de-duplicated into a set.
			String[] skus = luaState.toJavaObject(1, String[].class);
			Set<String> skusSet = new HashSet<String>(Arrays.asList(skus));

			try {
				// Argument 2 is pinned as loadItemsCallback through the state saved by init. A
				// later call replaces the stored ref.
				TPNAmazonIAP.this.luaState.checkType(2, LuaType.FUNCTION);
				TPNAmazonIAP.this.luaState.pushValue(2);
				loadItemsCallback = TPNAmazonIAP.this.luaState
						.ref(LuaState.REGISTRYINDEX);
			} catch (Exception ex) {
				ex.printStackTrace();
			}

			PurchasingManager.initiateItemDataRequest(skusSet);

			return 0;

		}
	}

	private static final String TAG = "TPNAmazonIAP";
	private Activity app;
	private LuaState luaState;
	/**
	 * Registry refs to Lua callbacks. 0 means none is registered, because ref returns a positive
	 * integer for a function value.
	 */
	private int transactionCallback;
	private int loadItemsCallback;
	private HashMap<String,String> skusRequests;

	public TPNAmazonIAP(Activity a) {

		// The observer base class is given the activity as its context.
		super(a);
		app = a;	
		skusRequests = new HashMap<String,String>();
	}

	@Override
	public void onItemDataResponse(ItemDataResponse response) {
		Map<String, Item> itemList = response.getItemData();
		Set<String> skus = itemList.keySet();
		// Pushes the callback, then one table per returned SKU, and calls it with that many
		// arguments. With 3 items the Lua function receives (t1, t2, t3); with none it is called
		// with no arguments. price and localizedPrice both carry item.getPrice(), and argument
		// order follows the key set's iteration.
		if (loadItemsCallback > 0) {
			TPNAmazonIAP.this.luaState.rawGet(LuaState.REGISTRYINDEX,
					loadItemsCallback);
			for (String sku : skus) {
				Item item = itemList.get(sku);
				System.out.println(item.getSku());

				TPNAmazonIAP.this.luaState.newTable();
				TPNAmazonIAP.this.luaState.pushString(item.getDescription());
				TPNAmazonIAP.this.luaState.setField(-2, "description");
				TPNAmazonIAP.this.luaState.pushString(item.getPrice());
				TPNAmazonIAP.this.luaState.setField(-2, "price");
				TPNAmazonIAP.this.luaState.pushString(item.getPrice());
				TPNAmazonIAP.this.luaState.setField(-2, "localizedPrice");
				TPNAmazonIAP.this.luaState.pushString(item.getSku());
				TPNAmazonIAP.this.luaState.setField(-2, "productIdentifier");
				TPNAmazonIAP.this.luaState.pushString(item.getTitle());
				TPNAmazonIAP.this.luaState.setField(-2, "title");

			}
			TPNAmazonIAP.this.luaState.call(skus.size(), 0);

		}

	}
	
	/**
	 * Reports a restored SKU through the transaction callback with status fixed to the SUCCESSFUL
	 * name, so Lua can handle it like a completed purchase.
	 */
	private void callRestoreCallback(String sku){
		if (transactionCallback > 0) {
			TPNAmazonIAP.this.luaState.rawGet(LuaState.REGISTRYINDEX,
					TPNAmazonIAP.this.transactionCallback);
			TPNAmazonIAP.this.luaState.newTable();
			TPNAmazonIAP.this.luaState.pushString(PurchaseResponse.PurchaseRequestStatus.SUCCESSFUL.toString());
			TPNAmazonIAP.this.luaState.setField(-2, "status");
			TPNAmazonIAP.this.luaState.pushString(sku);
			TPNAmazonIAP.this.luaState.setField(-2, "prodId");
			TPNAmazonIAP.this.luaState.call(1, 0);
		}
	}

	/**
	 * Builds one table with status, requestId, userId and, when known, prodId, then calls the
	 * transaction callback with it. status is the enum's name, such as SUCCESSFUL.
	 */
	private void callPurchaseCallback(PurchaseResponse response) {

		System.out.println(response);

		if (transactionCallback > 0) {
			TPNAmazonIAP.this.luaState.rawGet(LuaState.REGISTRYINDEX,
					TPNAmazonIAP.this.transactionCallback);
			TPNAmazonIAP.this.luaState.newTable();
			TPNAmazonIAP.this.luaState.pushString(response.getPurchaseRequestStatus().toString());
			TPNAmazonIAP.this.luaState.setField(-2, "status");
			TPNAmazonIAP.this.luaState.pushString(response.getRequestId());
			TPNAmazonIAP.this.luaState.setField(-2, "requestId");
			TPNAmazonIAP.this.luaState.pushString(response.getUserId());
			TPNAmazonIAP.this.luaState.setField(-2, "userId");
			// Only a successful response carries a receipt, so prodId is read from the receipt
			// here.
			if(response.getPurchaseRequestStatus() == PurchaseResponse.PurchaseRequestStatus.SUCCESSFUL){
				TPNAmazonIAP.this.luaState.pushString(response.getReceipt().getSku());		
				TPNAmazonIAP.this.luaState.setField(-2, "prodId");				
			} else {
				// Failed purchases carry no receipt, so use the SKU remembered for the request.
				if(skusRequests.containsKey(response.getRequestId())){
					TPNAmazonIAP.this.luaState.pushString(skusRequests.get(response.getRequestId()));		
					TPNAmazonIAP.this.luaState.setField(-2, "prodId");
					skusRequests.remove(response.getRequestId());
				}
			}
			TPNAmazonIAP.this.luaState.call(1, 0);
		}

	}

	@Override
	public void onSdkAvailable(boolean isSandboxMode) {
		Log.v(TAG, "onSdkAvailable recieved: Response -" + isSandboxMode);
		// Sends the user id request again once the SDK reports that it is available.
		PurchasingManager.initiateGetUserIdRequest();
	}

	@Override
	public void onPurchaseResponse(PurchaseResponse purchaseResponse) {
		Log.v(TAG, "onPurchaseResponse recieved");
		Log.v(TAG, "PurchaseRequestStatus:" + purchaseResponse.getPurchaseRequestStatus());
		callPurchaseCallback(purchaseResponse);
	}

	@Override
	public void onPurchaseUpdatesResponse(
			PurchaseUpdatesResponse purchaseUpdateResponse) {
		// Each receipt whose SKU is not in the revoked set triggers one restore callback. Receipts
		// for revoked SKUs are skipped without notice.
		Set<Receipt> restored = purchaseUpdateResponse.getReceipts();
		Set<String> revoked  = purchaseUpdateResponse.getRevokedSkus();
		for(Receipt r : restored){
		    if(!revoked.contains(r.getSku())){
		    	callRestoreCallback(r.getSku());
		    }
		}
	}

}
