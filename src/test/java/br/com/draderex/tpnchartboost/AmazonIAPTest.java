/*
 * Tests the Lua Amazon purchasing library against PurchasingManager, whose purchases succeed only
 * for SKUs a test has entitled and not revoked. Each test queues Lua calls. Then idle(0) runs the
 * responses posted to the main looper, and events() reads what the init callback logged.
 */
package br.com.draderex.tpnchartboost;

import static org.junit.Assert.assertEquals;

import com.amazon.inapp.purchasing.Item;
import com.amazon.inapp.purchasing.PurchasingManager;

import org.junit.Test;

public class AmazonIAPTest extends CoronaHarness {
	@Test
	public void anUnpaidPurchaseFailsWithTheSkuOfItsRequest() {
		// purchase() without a SKU and restore() with nothing entitled add no event, so the
		// expected string holds a single FAILED entry, for 'gold'.
		run("TPNAmazonIAP.init(function(t) log(t.status, #t.requestId > 0, #t.userId > 0, t.prodId) end)"
				+ " TPNAmazonIAP.purchase('gold') TPNAmazonIAP.purchase() TPNAmazonIAP.restore()");
		idle(0);
		assertEquals("FAILED true true gold", events());
	}

	@Test
	public void entitledSkusAreBoughtAndRestoredButNotRevokedOnesAndTheCatalogGivesItems() {
		PurchasingManager.addItem(new Item("sword", "Sword", "A sharp sword", "$1.99"));
		PurchasingManager.addItem(new Item("shield", "Shield", "A round shield", "$0.99"));
		PurchasingManager.entitle("sword");
		PurchasingManager.entitle("shield");
		// revoke leaves shield in the entitled set, so the restore lists its receipt but also
		// names it among the revoked SKUs; only sword is reported below.
		PurchasingManager.revoke("shield");
		run("TPNAmazonIAP.init(function(t) log(t.status, t.prodId) end)"
				+ " TPNAmazonIAP.loadItems({'sword', 'shield', 'zzz'}, function(...) local s = {}"
				+ " for _, i in ipairs({...}) do s[#s + 1] = table.concat({i.productIdentifier, i.title, i.description,"
				+ " i.price, i.localizedPrice}, '/') end table.sort(s) log(table.concat(s, ' ')) end)");
		idle(0);
		// 'zzz' is not in the catalog, so only two items come back. Sorting in Lua keeps the order
		// fixed whatever order the map gives, and the price appears twice, as price and
		// localizedPrice.
		assertEquals("shield/Shield/A round shield/$0.99/$0.99 sword/Sword/A sharp sword/$1.99/$1.99", events());
		run("TPNAmazonIAP.purchase('sword') TPNAmazonIAP.restore()");
		idle(0);
		assertEquals("SUCCESSFUL sword, SUCCESSFUL sword", events());
	}
}
