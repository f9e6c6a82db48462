import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;

import java.nio.file.Path;

import static org.junit.jupiter.api.Assertions.assertEquals;

class SimulateTest {

    @TempDir
    Path dir;

    // The value at address in group (outputs, flags, analog_outputs …) of each step, space-separated
    static String trace(JsonArray steps, String group, String address) {
        // An address missing from a step's group counts as 0. A step without the group at all
        // throws, since values is then null.
        StringBuilder trace = new StringBuilder();
        for (int i = 0; i < steps.size(); i++) {
            JsonObject values = steps.get(i).getAsJsonObject().getAsJsonObject(group);
            trace.append(i == 0 ? "" : " ").append(values.has(address) ? values.get(address).getAsInt() : 0);
        }
        return trace.toString();
    }

    /**
     * file picks both the temp file name and, through its extension, the form the program is
     * compiled to.
     */
    JsonArray simulate(String file, String spec, String stimulus) throws Exception {
        String program = CompileDecompileTest.compile(dir.resolve(file), "v84", spec);
        return NavisLogoJavaHelper.simulateProgram(program, JsonParser.parseString(stimulus).getAsJsonObject())
                .getAsJsonArray("steps");
    }

    @ParameterizedTest
    @ValueSource(strings = {"pump.lsc", "pump.lld"})
    void outputsFollowGatesSelfHoldingOnDelayAndAnalogInput(String file) throws Exception {
        JsonArray steps = simulate(file, """
                {"rungs": [
                 {"op": "AND", "address": "B1", "in1": "I1", "in2": "!I2"},
                 {"op": "OUT", "address": "Q1", "branches": [[{"address": "B1"}], [{"address": "Q1"}, {"address": "I2", "negated": true}]]},
                 {"op": "TON", "address": "B2", "time_ms": 200, "branches": [[{"address": "I3"}]]},
                 {"op": "OUT", "address": "Q2", "branches": [[{"address": "B2"}]]},
                 {"op": "AOUT", "address": "AQ1", "src": "AI1"}]}
                """, """
                {"steps": [
                 {"inputs": {"I1": 1, "AI1": 300}},
                 {"inputs": {"I1": 0, "I3": 1}},
                 {"inputs": {}, "sleep_ms": 300},
                 {"inputs": {"I2": 1, "AI1": 40}}]}
                """);
        // Q1 goes on at step 1 through B1 (I1 and not I2). At steps 2 and 3 it holds itself
        // through its own contact even though I1 has dropped. At step 4, I2 opens both branches.
        assertEquals("1 1 1 0", trace(steps, "outputs", "Q1"));
        // I3 rises at step 2, and the 200 ms on-delay has not yet elapsed. After the 300 ms sleep
        // at step 3, Q2 is on, and it stays on at step 4 because I3 carries over.
        assertEquals("0 0 1 1", trace(steps, "outputs", "Q2"));
        assertEquals("300 300 300 40", trace(steps, "analog_outputs", "AQ1"));
    }

    @Test
    void openPinsAreNeutralNegatedPinsInvertAndUnusedInputsAreIgnored() throws Exception {
        JsonArray steps = simulate("pins.lsc", """
                {"rungs": [
                 {"op": "AND", "address": "B1", "in1": "I1"},
                 {"op": "OR", "address": "B2", "in1": "!I2"},
                 {"op": "OUT", "address": "Q1", "branches": [[{"address": "B1"}]]},
                 {"op": "OUT", "address": "Q2", "branches": [[{"address": "B2"}]]}]}
                """, """
                {"steps": [{"inputs": {"I1": 1, "I2": 0, "I24": 1}}, {"inputs": {"I1": 0, "I2": 1}}]}
                """);
        // An AND with open pins follows I1 alone, and an OR with open pins follows not-I2 alone:
        // open pins neither force a 0 nor force a 1.
        assertEquals("1 0", trace(steps, "outputs", "Q1"));
        assertEquals("1 0", trace(steps, "outputs", "Q2"));
    }

    @Test
    void edgeLatchOffDelayAndAmplifierFollowTheirRules() throws Exception {
        JsonArray steps = simulate("blocks.lsc", """
                {"rungs": [
                 {"op": "AND_EDGE", "address": "B1", "in1": "I1"},
                 {"op": "RS", "address": "B2", "branches": [[{"address": "I2"}]], "r_src": "I3"},
                 {"op": "TOF", "address": "B3", "time_ms": 200, "branches": [[{"address": "I4"}]]},
                 {"op": "AMP", "address": "B4", "ax": "AI2", "gain": 1.5, "offset": 10},
                 {"op": "OUT", "address": "Q1", "branches": [[{"address": "B1"}]]},
                 {"op": "OUT", "address": "Q2", "branches": [[{"address": "B2"}]]},
                 {"op": "OUT", "address": "Q3", "branches": [[{"address": "B3"}]]},
                 {"op": "AOUT", "address": "AQ2", "src": "B4"}]}
                """, """
                {"steps": [
                 {"inputs": {"I1": 1, "I2": 1, "I4": 1, "AI2": 100}, "cycles": 1},
                 {"inputs": {"I2": 0, "I4": 0}, "cycles": 1},
                 {"inputs": {"I2": 1, "I3": 1}, "sleep_ms": 300}]}
                """);
        // The edge AND pulses only in the cycle where I1 rises; I1 stays 1 afterwards, so Q1 is 0
        // from then on.
        assertEquals("1 0 0", trace(steps, "outputs", "Q1"));
        // The RS is set at step 1 and holds at step 2 after I2 drops. At step 3 set and reset are
        // both 1, and the output is 0.
        assertEquals("1 1 0", trace(steps, "outputs", "Q2"));
        // The off-delay stays on one cycle after I4 falls, and is off after the 300 ms sleep,
        // which is longer than its 200 ms.
        assertEquals("1 1 0", trace(steps, "outputs", "Q3"));
        // 100 × 1.5 + 10 = 160, repeated at every step because AI2 carries over.
        assertEquals("160 160 160", trace(steps, "analog_outputs", "AQ2"));
    }

    @Test
    void gateSpecKeepsEveryContactOfALongSeriesAndEveryBranchOfAWideRung() throws Exception {
        JsonArray steps = simulate("wide.lsc", """
                {"rungs": [
                 {"op": "AND", "address": "B1", "in1": "I1"},
                 {"op": "OUT", "address": "Q1", "branches": [[{"address": "I1"}, {"address": "I2"}, {"address": "I3"},
                   {"address": "I4"}, {"address": "I5"}]]},
                 {"op": "OUT", "address": "Q2", "branches": [[{"address": "I1"}], [{"address": "I2"}], [{"address": "I3"}],
                   [{"address": "I4"}], [{"address": "I5"}, {"address": "I6"}]]}]}
                """, """
                {"steps": [
                 {"inputs": {"I1": 1, "I2": 1, "I3": 1, "I4": 1}},
                 {"inputs": {"I5": 1}},
                 {"inputs": {"I1": 0, "I2": 0, "I3": 0, "I4": 0, "I6": 1}}]}
                """);
        // Q1 is on only at step 2, the one step where I1 to I5 are all 1.
        assertEquals("0 1 0", trace(steps, "outputs", "Q1"));
        // Step 1 passes through I1 and step 2 through I1 to I5. At step 3, I1 to I4 are 0, and
        // only the I5 and I6 branch keeps Q2 on, since I5 carried over.
        assertEquals("1 1 1", trace(steps, "outputs", "Q2"));
    }

    @Test
    void edgeGateInALadderPulsesOnce() throws Exception {
        JsonArray steps = simulate("edge.lld", """
                {"rungs": [
                 {"op": "AND_EDGE", "address": "B1", "in1": "I1", "in2": "I2"},
                 {"op": "OUT", "address": "Q1", "branches": [[{"address": "B1"}]]}]}
                """, """
                {"steps": [{"inputs": {"I1": 1, "I2": 1}, "cycles": 1}, {"inputs": {}, "cycles": 1}]}
                """);
        // With both inputs rising together the edge gate pulses once, and it gives 0 at the next
        // cycle with unchanged inputs.
        assertEquals("1 0", trace(steps, "outputs", "Q1"));
    }
}
