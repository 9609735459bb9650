/*
 * Checks that backend replies change the app's state. Registration stores the backend's key, the
 * price reply fills the thresholds, an order reply names an unpaid order, and a code request and
 * sign-in accept the issued code and refuse a changed one. A second test shows that a request sent
 * under a key the backend never issued fails, and the real key is fetched again.
 */
package app.aids;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import app.store.BaseInfo;
import app.voice2.VoiceCodec;

import java.security.KeyPairGenerator;
import java.util.Base64;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import info.obberex.earaids.AppTestSupport;
import stubs.backend.BackendServer;

/** ServerApi against the backend stand-in on the address the app is configured with. */
@RunWith(RobolectricTestRunner.class)
public class ServerApiTest extends AppTestSupport {
    @Test
    public void repliesOfTheBackendLandInTheAppState() throws Exception {
        // register waits for the start-up key exchange and the device registration, and times
        // builds the sincTime fields that each command below carries.
        String time = times(register());
        assertEquals(backend.publicKey(), BaseInfo.loadFromDatabase().primaryKey);
        backend.setPrice(10, 1200);
        backend.setPrice(11, 3400);
        backend.setPrice(12, 5600);
        AidsState state = AidsState.instance;
        // Set to true first, so the false asserted later can only come from the price reply.
        state.allowAids = true;

        assertEquals(0, ServerApi.sendRequest("getprice:" + time, null));
        assertEquals(1200, state.threshold1);
        // PayActivity shows threshold2 for pid 12 and threshold3 for pid 11
        assertEquals(5600, state.threshold2);
        assertEquals(3400, state.threshold3);
        // the licence check of every answer refuses
        assertFalse(state.allowAids);

        VoiceCodec order = new VoiceCodec(4);
        assertEquals(0, ServerApi.sendRequest("getorder:" + time + ",pid=10", order));
        // Keeps only the out_trade_no value, up to the first &, and uses it to look the order up
        // in the backend's records, where it must still be unpaid.
        String orderId = ((String) order.payload).replaceAll("^out_trade_no=([^&]+).*", "$1");
        assertEquals(Boolean.FALSE, backend.orders().get(orderId));

        assertEquals(0, ServerApi.sendRequest("ReqCheckCode:phoneNum=13800000001," + time, null));
        assertEquals(backend.issuedCode("13800000001"), state.tmpCode);
        // Changes only the first digit, so the wrong code differs from the issued one in exactly
        // one place. For example, 4821 becomes 0821 and 0821 becomes 1821.
        String wrong = (state.tmpCode.charAt(0) == '0' ? "1" : "0") + state.tmpCode.substring(1);
        assertEquals(BackendServer.WRONG_CODE, ServerApi.sendRequest("Login:phoneNum=13800000001,code=" + wrong + "," + time, null));
        assertEquals(0, ServerApi.sendRequest("Login:phoneNum=13800000001,code=" + state.tmpCode + "," + time, null));
    }

    @Test
    public void aRequestUnderAKeyTheBackendDoesNotHoldFailsAndFetchesItsKey() throws Exception {
        String time = times(register());
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(1024);
        BaseInfo info = BaseInfo.loadFromDatabase();
        // Replaces the stored backend key with a freshly generated 1024-bit RSA public key, one
        // the backend never issued.
        info.primaryKey = Base64.getEncoder().encodeToString(generator.generateKeyPair().getPublic().getEncoded());
        info.update();

        // The request signed under the foreign key fails with -1, and the check below shows that
        // the backend's own key has been stored again.
        assertEquals(-1, ServerApi.sendRequest("getprice:" + time, null));
        assertEquals(backend.publicKey(), BaseInfo.loadFromDatabase().primaryKey);
    }
}
