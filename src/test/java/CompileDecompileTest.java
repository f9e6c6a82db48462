import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

class CompileDecompileTest {

    /**
     * JUnit gives each test method a fresh directory and deletes it afterwards, so program and
     * report files from one test are never seen by another.
     */
    @TempDir
    Path dir;

    static String compile(Path file, String family, String spec) throws Exception {
        NavisLogoJavaHelper.compileSpec(JsonParser.parseString(spec).getAsJsonObject(), file.toString(), family);
        return file.toString();
    }

    // The first decompiled block at an address
    static JsonObject block(JsonObject program, String address) {
        // Linear scan that returns the first match, so a later block with the same address is
        // never reached.
        for (JsonElement b : program.getAsJsonArray("blocks")) {
            if (b.getAsJsonObject().get("address").getAsString().equals(address)) return b.getAsJsonObject();
        }
        // Failing with AssertionError instead of returning null makes a missing block fail at this
        // lookup rather than as a NullPointerException later.
        throw new AssertionError("no block " + address);
    }

    /**
     * Pins are matched by their "pin" string, so numbered pins are looked up as "1" to "4" and
     * named ones as, for example, "Trg".
     */
    static JsonObject pin(JsonObject block, String name) {
        for (JsonElement p : block.getAsJsonArray("inputs")) {
            if (p.getAsJsonObject().get("pin").getAsString().equals(name)) return p.getAsJsonObject();
        }
        throw new AssertionError("no pin " + name);
    }

    // The addresses linked to a pin, space-separated
    static String sources(JsonObject block, String pin) {
        // A pin linked to I1 and I2 gives "I1 I2", and a pin whose "sources" array is empty gives
        // "".
        List<String> addresses = new ArrayList<>();
        for (JsonElement s : pin(block, pin).getAsJsonArray("sources")) {
            addresses.add(s.getAsJsonObject().get("address").getAsString());
        }
        return String.join(" ", addresses);
    }

    /**
     * A pin without a "negated" field throws, because get returns null there; it is not read as
     * false.
     */
    static boolean negated(JsonObject block, String pin) {
        return pin(block, pin).get("negated").getAsBoolean();
    }

    /**
     * Runs main in its own JVM, built from this JVM's java.home and class path, so its exit code
     * can be read. Both output streams are discarded, which leaves the exit code and the files
     * main writes as the only things to check; waitFor blocks until the process ends.
     */
    static int runMain(String... args) throws Exception {
        List<String> command = new ArrayList<>(List.of(System.getProperty("java.home") + "/bin/java",
                "-cp", System.getProperty("java.class.path"), "NavisLogoJavaHelper"));
        command.addAll(List.of(args));
        return new ProcessBuilder(command).redirectOutput(ProcessBuilder.Redirect.DISCARD)
                .redirectError(ProcessBuilder.Redirect.DISCARD).start().waitFor();
    }

    @Test
    void gateSpecComesBackWithLinksNegationTimeAndRetentivity() throws Exception {
        JsonObject program = NavisLogoJavaHelper.decompileFile(compile(dir.resolve("gates.lsc"), "v84", """
                {"rungs": [
                 {"op": "AND", "address": "B1", "in1": "I1", "in2": "!I2", "in3": "I3", "in4": "I4"},
                 {"op": "TON", "address": "B2", "time_ms": 2500, "rem": true, "branches": [[{"address": "B1"}]]},
                 {"op": "TOF", "address": "B3", "time_ms": 1000, "branches": [[{"address": "I1"}]]},
                 {"op": "OUT", "address": "Q1", "branches": [[{"address": "B2"}]]}]}
                """));
        assertEquals("FBD", program.get("language").getAsString());
        JsonObject and = block(program, "B1");
        assertEquals("AndBlock", and.get("class_name").getAsString());
        // Joining all four pins checks that each pin has exactly one link and that the links are
        // in order; a second link on any pin would add a word to the string.
        assertEquals("I1 I2 I3 I4", sources(and, "1") + " " + sources(and, "2") + " " + sources(and, "3") + " " + sources(and, "4"));
        // The "!" prefix comes back as the pin's negated flag on a direct link to I2, not as a
        // separate block.
        assertTrue(negated(and, "2"));
        assertFalse(negated(and, "1"));
        JsonObject onDelay = block(program, "B2");
        assertEquals("B1", sources(onDelay, "Trg"));
        assertEquals(2500, onDelay.get("time_ms").getAsLong());
        assertTrue(onDelay.get("rem").getAsBoolean());
        // A timer with no "rem" in the spec still reports rem, as false.
        assertFalse(block(program, "B3").get("rem").getAsBoolean());
        assertEquals("B2", sources(block(program, "Q1"), "1"));
    }

    @Test
    void branchesWithoutGateOpsBecomeAnOrOfAndBlocks() throws Exception {
        JsonObject program = NavisLogoJavaHelper.decompileFile(compile(dir.resolve("branches.lsc"), "v84", """
                {"rungs": [{"op": "OUT", "address": "Q1",
                  "branches": [[{"address": "I1"}, {"address": "I2", "negated": true}], [{"address": "Q1"}]]}]}
                """));
        JsonObject or = block(program, sources(block(program, "Q1"), "1"));
        assertEquals("OrBlock", or.get("class_name").getAsString());
        // The second branch is a single contact, so it links straight to the OR's pin 2 with no
        // AND of its own.
        assertEquals("Q1", sources(or, "2"));
        JsonObject and = block(program, sources(or, "1"));
        assertEquals("AndBlock", and.get("class_name").getAsString());
        assertEquals("I1", sources(and, "1"));
        assertEquals("I2", sources(and, "2"));
        assertTrue(negated(and, "2"));
        assertFalse(negated(and, "1"));
    }

    @Test
    void ladderRailsCoilsAndAnalogContactsBecomeDirectLinks() throws Exception {
        JsonObject program = NavisLogoJavaHelper.decompileFile(compile(dir.resolve("links.lsc"), "v84", """
                {"rungs": [
                 {"op": "OUT", "address": "M1", "branches": []},
                 {"op": "OUTN", "address": "Q2", "label": "Alarm", "branches": [[{"address": "I3", "negated": true}]]},
                 {"op": "OUTN", "address": "Q3", "branches": [[{"address": "I4"}]]},
                 {"op": "OUT", "address": "Q4", "branches": [[{"address": "I1"}, {"address": "I2"}, {"address": "I3"},
                   {"address": "I4"}, {"address": "I5"}]]},
                 {"op": "AOUT", "address": "AQ1", "src": "AI1"}]}
                """));
        // A rung with an empty branch list reads as always on, so M1 is fed from a High block.
        assertEquals("HighBlock", block(program, sources(block(program, "M1"), "1")).get("class_name").getAsString());
        JsonObject alarm = block(program, "Q2");
        assertEquals("I3", sources(alarm, "1"));
        // The OUTN inversion and the negated contact cancel out, so Q2's pin is not negated.
        assertFalse(negated(alarm, "1"));
        assertEquals("Alarm", alarm.get("user_name").getAsString());
        // OUTN over a plain contact leaves the inversion on Q3's pin.
        assertTrue(negated(block(program, "Q3"), "1"));
        JsonObject and = block(program, sources(block(program, "Q4"), "1"));
        JsonObject rest = block(program, sources(and, "4"));
        assertEquals("I1 I2 I3", sources(and, "1") + " " + sources(and, "2") + " " + sources(and, "3"));
        // A gate has four inputs. The first AND therefore takes I1 to I3 on pins 1 to 3, and its
        // pin 4 takes a second AND holding the rest, I4 and I5.
        assertEquals("AndBlock I4 I5", rest.get("class_name").getAsString() + " " + sources(rest, "1") + " " + sources(rest, "2"));
        assertEquals("AI1", sources(block(program, "AQ1"), "1"));
    }

    @Test
    void ladderSpecKeepsContactsCoilsSymbolsCommentsAndProperties() throws Exception {
        JsonObject program = NavisLogoJavaHelper.decompileFile(compile(dir.resolve("pump.lld"), "v84", """
                {"properties": {"project_name": "Pumps", "creator": "Ann", "comment": "Well 2"},
                 "io_symbols": {"I1": "Start"},
                 "rungs": [{"op": "OUT", "address": "Q1", "label": "Pump",
                   "branches": [[{"address": "I1"}, {"address": "I2", "negated": true}]]}]}
                """));
        assertEquals("LAD", program.get("language").getAsString());
        JsonObject properties = program.getAsJsonObject("properties");
        assertEquals("Pumps Ann Well 2", properties.get("project_name").getAsString() + " "
                + properties.get("creator").getAsString() + " " + properties.get("comment").getAsString());
        assertEquals("Start", program.getAsJsonObject("io_symbols").get("I1").getAsString());
        JsonObject coil = block(program, "Q1");
        assertEquals("CoilBlock", coil.get("class_name").getAsString());
        assertEquals("Pump", coil.get("comment").getAsString());
        // block returns the first block at address I2, which here is the negative contact, not the
        // input itself.
        JsonObject stop = block(program, "I2");
        assertEquals("NegativContactBlock", stop.get("class_name").getAsString());
        // The contacts form a chain rather than each linking to the coil: Q1 takes I2's contact,
        // and that contact takes I1's.
        assertEquals("I2", sources(coil, "1"));
        assertEquals("I1", sources(stop, "1"));
        assertEquals("ContactBlock", block(program, "I1").get("class_name").getAsString());
    }

    @Test
    void universalFamilyWritesTheProtectedContainerAndAPasswordIsRefused() throws Exception {
        String path = compile(dir.resolve("universal.lsc"), "universal",
                "{\"rungs\": [{\"op\": \"NOT\", \"address\": \"B1\", \"in1\": \"I1\"}]}");
        JsonObject program = NavisLogoJavaHelper.decompileFile(path);
        // The universal family writes a container whose header names its format, and the hardware
        // reads back as Logo8_1.
        assertEquals("CompilerFileToObjectLogo", program.getAsJsonObject("file_header").get("container_format").getAsString());
        assertEquals("Logo8_1", program.get("hardware").getAsString());
        assertEquals("I1", sources(block(program, "B1"), "1"));

        byte[] bytes = Files.readAllBytes(Path.of(path));
        bytes[6] = 1;
        Files.write(Path.of(path), bytes);
        Exception refused = assertThrows(SecurityException.class, () -> NavisLogoJavaHelper.decompileFile(path));
        assertTrue(refused.getMessage().startsWith("PASSWORD_PROTECTED"));
    }

    @Test
    void failuresAreReportedAsJsonWithExitCodeOne() throws Exception {
        // FOO is not a known op, so compiling must fail.
        Path spec = Files.writeString(dir.resolve("bad.json"), "{\"rungs\": [{\"op\": \"FOO\", \"address\": \"B1\"}]}");
        Path result = dir.resolve("result.json");
        // The compile arguments are, in order, the spec file, the output program, the family and
        // the result report; the report is written even though compiling fails.
        assertEquals(1, runMain("compile", spec.toString(), dir.resolve("bad.lsc").toString(), "v84", result.toString()));
        JsonObject report = JsonParser.parseString(Files.readString(result)).getAsJsonObject();
        assertFalse(report.get("ok").getAsBoolean());
        assertTrue(report.get("error").getAsString().contains("Unsupported LOGO! Function Block op: FOO"));

        Path out = dir.resolve("out.json");
        assertEquals(1, runMain("decompile", dir.resolve("missing.lsc").toString(), out.toString()));
        report = JsonParser.parseString(Files.readString(out)).getAsJsonObject();
        assertFalse(report.get("ok").getAsBoolean());
        assertTrue(report.get("error").getAsString().startsWith("NoSuchFileException"));
        // The failed compile leaves no bad.lsc behind.
        assertFalse(new File(dir.toFile(), "bad.lsc").exists());
    }
}
