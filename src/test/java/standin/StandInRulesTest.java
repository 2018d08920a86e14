/*
 * Calls StandInServer methods directly, with no app screens, to check how its charges, balance and
 * cancellations work out. setUp creates one store and signs it in to get its secret key, which
 * every call passes along with the store id. order() places one delivery to the drop point, and
 * the tests check the returned status or message together with the balance the server keeps. The
 * numbers fit together as follows: a 4.9 km trip gives a distance charge of 49 and a delivery
 * charge of 20, so each order costs 69.
 */
package standin;

import static org.junit.Assert.assertEquals;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** The stand-in's deciding rules: charges from distance, the balance check, the cancel window. */
public class StandInRulesTest {

    StandInServer server;
    String storeId, key;
    // 0.05 degrees of longitude east of the store (28.4595, 77.0266): 4.9 km.
    final String drop = "[{\"destination_ltd\":28.4595,\"destination_lng\":77.0766,\"destination_address\":\"A\"}]";

    @Before
    public void setUp() throws Exception {
        server = StandInServer.start();
        storeId = server.createStore("9000000000", "Shop", 50);
        key = new JSONObject(server.signInStore("9000000000")).getString("secret_key");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    JSONObject order() throws Exception {
        // Positional arguments: store id, key and the drop list, then fixed fields including the
        // city.
        return new JSONObject((String) server.call("createB2BOrderDetailsMethod", new JSONArray().put(storeId).put(key).put(drop)
                .put("false").put("").put("").put("").put("").put("").put("").put("Gurugram").put("").put("1")));
    }

    @Test
    public void estimateChargesPackagePlusDistanceTimesPricePerKm() throws Exception {
        JSONObject request = new JSONObject().put("store_id", storeId).put("secret_key", key).put("pickup_from_store", "Yes")
                .put("allPackages", new JSONArray(drop));
        JSONObject fromStore = ((JSONArray) server.call("requestEstimateMethod", new JSONArray().put(request.toString()))).getJSONObject(0);
        assertEquals("4.9", fromStore.getString("distance"));
        assertEquals("49", fromStore.getString("store_distance_charge"));
        assertEquals("20", fromStore.getString("store_delivery_charge"));
        // Picking up at the drop point itself puts the pickup 0 km from the destination, so the
        // distance charge falls to "0".
        request.put("pickup_from_store", "No").put("pick_ltd", "28.4595").put("pick_lng", "77.0766");
        JSONObject elsewhere = ((JSONArray) server.call("requestEstimateMethod", new JSONArray().put(request.toString()))).getJSONObject(0);
        assertEquals("0", elsewhere.getString("store_distance_charge"));
    }

    @Test
    public void orderNeedsTheBalanceAndTakesItsCharge() throws Exception {
        // Before setBalance the order is refused and no order is recorded.
        assertEquals("Insufficient Delivery Balance", order().getString("Message"));
        assertEquals(0, server.orderIds(storeId).size());
        server.setBalance(storeId, 100);
        assertEquals("Success", order().getString("status"));
        // 100 − (49 + 20) = 31.
        assertEquals(31, server.balance(storeId), 0.001);
    }

    @Test
    public void cancelRefundsUntilPickedUp() throws Exception {
        server.setBalance(storeId, 200);
        // Two orders at 69 each leave 200 − 138 = 62.
        String first = order().getString("order_id"), second = order().getString("order_id");
        server.accept(first);
        JSONArray cancel = new JSONArray().put(storeId).put(key).put(first);
        assertEquals("Success", new JSONObject((String) server.call("cancelB2BOrder", cancel)).getString("status"));
        // Cancelling an accepted but not yet picked-up order refunds its 69: 62 + 69 = 131.
        assertEquals(131, server.balance(storeId), 0.001);
        server.accept(second);
        server.pickUp(second);
        JSONObject late = new JSONObject((String) server.call("cancelB2BOrder", new JSONArray().put(storeId).put(key).put(second)));
        assertEquals("Sorry, order already processed.", late.getString("Message"));
        // Once the order has been picked up, cancelling is refused and nothing is refunded.
        assertEquals(131, server.balance(storeId), 0.001);
    }
}
