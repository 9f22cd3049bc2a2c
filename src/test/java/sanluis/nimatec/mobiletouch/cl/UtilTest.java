/*
 * Tests helper classes under Robolectric, which supplies the Android classes they use. The tests
 * cover a μ-law encode and decode round trip over the whole short range, JSONUtil's builders for
 * contexts and messages, ChatUtil's checks on a response, and device names and stored preference
 * strings.
 */
package sanluis.nimatec.mobiletouch.cl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;

import sanluis.nimatec.mobiletouch.cl.util.ChatUtil;
import sanluis.nimatec.mobiletouch.cl.util.G711UCodec;
import sanluis.nimatec.mobiletouch.cl.util.JSONUtil;
import sanluis.nimatec.mobiletouch.cl.util.MiscUtil;
import sanluis.nimatec.mobiletouch.cl.util.UtilGeneral;

@RunWith(RobolectricTestRunner.class)
public class UtilTest {

    @Test
    public void uLawEncodeThenDecodeStaysWithinTheStep() {
        G711UCodec codec = new G711UCodec();
        // A step of 7 samples 9,363 values spread over the full 16-bit range, starting at -32768.
        for (int x = Short.MIN_VALUE; x <= Short.MAX_VALUE; x += 7) {
            byte[] encoded = new byte[1];
            short[] decoded = new short[1];
            codec.encode(new short[] {(short) x}, 1, encoded, 0);
            codec.decode(decoded, encoded, 1, 0);
            // The allowed error grows with the size of the sample: 8 plus a sixteenth of it. For
            // example, x = 16000 may come back off by up to 8 + 1000 = 1008.
            assertTrue(x + " -> " + decoded[0], Math.abs(decoded[0] - x) <= 8 + Math.abs(x) / 16);
        }
    }

    @Test
    public void jsonUtilBuildsContextsAndMessages() throws JSONException {
        JSONObject context = JSONUtil.createContext(new JSONObject().put("conversation_id", "c1"));
        assertEquals("mobiletouch", context.getString("channel"));
        assertFalse(context.getBoolean("timeout"));

        JSONObject message = JSONUtil.addMessageToJson(context, "hola");
        assertEquals("hola", message.getJSONObject("input").getString("text"));
        // assertSame shows that the message holds the very context object, so later changes to the
        // context show in the message.
        assertSame(context, message.getJSONObject("context"));

        JSONObject timeout = JSONUtil.createTimeoutMessage(context);
        // Building the timeout message sets timeout on the context passed in, not on a copy.
        assertTrue(context.getBoolean("timeout"));
        assertEquals("vgwPostResponseTimeout", timeout.getJSONObject("input").getString("text"));
        // With a null context the message has no context key at all.
        assertFalse(JSONUtil.createTimeoutMessage(null).has("context"));

        JSONUtil.cleanContextNewDialog(context);
        assertFalse(context.has("conversation_id"));
        // Clearing for a new dialog removes conversation_id and also makes that context
        // NimatecApp's shared one.
        assertSame(context, NimatecApp.Companion.getContextApi());
    }

    @Test
    public void chatResponseNeedsOutputTextAndContext() throws JSONException {
        ChatUtil util = new ChatUtil();
        JSONObject output = new JSONObject().put("text", "hola");
        // A string output.text with a context present is accepted and yields null.
        assertNull(util.parseChatResponse(new JSONObject().put("output", output).put("context", new JSONObject())));
        // Each bad body lacks one piece (output, output.text or context) and must throw
        // JSONException.
        for (JSONObject bad : new JSONObject[] {
                new JSONObject().put("context", new JSONObject()),
                new JSONObject().put("output", new JSONObject()).put("context", new JSONObject()),
                new JSONObject().put("output", output)}) {
            try {
                util.parseChatResponse(bad);
                fail("accepted " + bad);
            } catch (JSONException expected) {
            }
        }
    }

    @Test
    public void deviceNameAndPreferences() {
        // An empty string stays empty.
        assertEquals("", MiscUtil.capitalize(""));
        assertEquals("Motorola", MiscUtil.capitalize("motorola"));
        ShadowBuild.setManufacturer("samsung");
        ShadowBuild.setModel("SM-G960F");
        // Manufacturer and model are joined, with the manufacturer capitalized.
        assertEquals("Samsung SM-G960F", MiscUtil.getDeviceName());
        ShadowBuild.setModel("samsung galaxy");
        // A model that already starts with the manufacturer's name is used alone, capitalized.
        assertEquals("Samsung galaxy", MiscUtil.getDeviceName());

        // A key never set reads as an empty string.
        assertEquals("", UtilGeneral.getVariableString(RuntimeEnvironment.getApplication(), "username"));
        UtilGeneral.setVariableString(RuntimeEnvironment.getApplication(), "username", "12345678");
        assertEquals("12345678", UtilGeneral.getVariableString(RuntimeEnvironment.getApplication(), "username"));
    }
}
