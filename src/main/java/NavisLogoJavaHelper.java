/*
 * Command-line bridge that turns a ladder (LAD) or function-block (FBD) program file into a JSON
 * model, builds such a file from a JSON rung spec, runs the library's offline interpreter against
 * a stimulus file, and probes or starts and stops a controller over TCP. main dispatches on the
 * first argument, and every path ends with a JSON result written to a file or stdout; any
 * throwable becomes an error object and exit code 1. Compilation creates a fresh drawing and
 * wiring diagram, wires it through producedOutputs maps that link rung addresses to the blocks
 * that drive them, then lays it out through a HeadlessEditor view before the library writer saves
 * it. An FBD spec without gate ops is built as LAD and converted, while one with gate ops is wired
 * directly as gates. Simulation swaps analog inputs for HeadlessAnalogInputBlock instances and
 * uses reflection to size the interpreter's value arrays before stepping cycles.
 */
import CH.ifa.draw.framework.Figure;
import CH.ifa.draw.framework.FigureEnumeration;

import DE.siemens.ad.kop.app.LayoutProducerKop;
import DE.siemens.ad.kop.app.LogoDrawingKOP;
import DE.siemens.ad.kop.app.LogoDrawingViewKOP;
import DE.siemens.ad.kop.figures.LeftPowerRailFigure;
import DE.siemens.ad.kop.model.WiringDiagramKop;
import DE.siemens.ad.kop.model.block.AnalogCoilBlock;
import DE.siemens.ad.kop.model.block.AnalogContactBlock;
import DE.siemens.ad.kop.model.block.CoilBlock;
import DE.siemens.ad.kop.model.block.ContactBlock;
import DE.siemens.ad.kop.model.block.InternMarkerBlock;
import DE.siemens.ad.kop.model.block.NegativCoilBlock;
import DE.siemens.ad.kop.model.block.NegativContactBlock;
import DE.siemens.ad.logo.app.AbstractLogoDrawing;
import DE.siemens.ad.logo.comm.TcpLogo8DataTransfer;
import DE.siemens.ad.logo.model.AbstractInputSimulationParameter;
import DE.siemens.ad.logo.model.Analog;
import DE.siemens.ad.logo.model.AnalogComparatorParameter;
import DE.siemens.ad.logo.model.AnalogDeltaTriggerParameter;
import DE.siemens.ad.logo.model.AnalogFilterParameter;
import DE.siemens.ad.logo.model.AnalogInBlockConnector;
import DE.siemens.ad.logo.model.AnalogInputSimulationParameter;
import DE.siemens.ad.logo.model.AnalogMathsParameter;
import DE.siemens.ad.logo.model.AnalogMuxParameter;
import DE.siemens.ad.logo.model.AnalogOutBlockConnector;
import DE.siemens.ad.logo.model.AnalogTriggerParameter;
import DE.siemens.ad.logo.model.AnalogWatchdogParameter;
import DE.siemens.ad.logo.model.BinaryInBlockConnector;
import DE.siemens.ad.logo.model.BinaryOutBlockConnector;
import DE.siemens.ad.logo.model.Block;
import DE.siemens.ad.logo.model.BlockParameter;
import DE.siemens.ad.logo.model.CommentManager;
import DE.siemens.ad.logo.model.CommentParameter;
import DE.siemens.ad.logo.model.CounterParameter;
import DE.siemens.ad.logo.model.DrawingProperties;
import DE.siemens.ad.logo.model.EthernetConnection;
import DE.siemens.ad.logo.model.Hardware;
import DE.siemens.ad.logo.model.HardwareFactory;
import DE.siemens.ad.logo.model.Hours;
import DE.siemens.ad.logo.model.HoursCounterParameter;
import DE.siemens.ad.logo.model.InBlockConnector;
import DE.siemens.ad.logo.model.InputNamesManager;
import DE.siemens.ad.logo.model.InputSimulationParameter;
import DE.siemens.ad.logo.model.MessageParameter;
import DE.siemens.ad.logo.model.Minutes;
import DE.siemens.ad.logo.model.NetworkConfiguration;
import DE.siemens.ad.logo.model.OutBlockConnector;
import DE.siemens.ad.logo.model.PIDParameter;
import DE.siemens.ad.logo.model.PWMParameter;
import DE.siemens.ad.logo.model.RampControlParameter;
import DE.siemens.ad.logo.model.Seconds;
import DE.siemens.ad.logo.model.ShiftRegisterParameter;
import DE.siemens.ad.logo.model.SimulationParameter;
import DE.siemens.ad.logo.model.Time2ProtectionParameter;
import DE.siemens.ad.logo.model.TimeProtectionParameter;
import DE.siemens.ad.logo.model.TimeUnit;
import DE.siemens.ad.logo.model.Timer;
import DE.siemens.ad.logo.model.TriggerParameter;
import DE.siemens.ad.logo.model.WiringDiagram;
import DE.siemens.ad.logo.model.block.AmplifierBlock;
import DE.siemens.ad.logo.model.block.AnalogComparatorBlock;
import DE.siemens.ad.logo.model.block.AnalogDeltaTriggerBlock;
import DE.siemens.ad.logo.model.block.AnalogFilterBlock;
import DE.siemens.ad.logo.model.block.AnalogInputBlock;
import DE.siemens.ad.logo.model.block.AnalogMarkerBlock;
import DE.siemens.ad.logo.model.block.AnalogMathsBlock;
import DE.siemens.ad.logo.model.block.AnalogMuxBlock;
import DE.siemens.ad.logo.model.block.AnalogNetworkNodeBlock;
import DE.siemens.ad.logo.model.block.AnalogOutputBlock;
import DE.siemens.ad.logo.model.block.AnalogTriggerBlock;
import DE.siemens.ad.logo.model.block.AnalogWatchdogBlock;
import DE.siemens.ad.logo.model.block.AndBlock;
import DE.siemens.ad.logo.model.block.AstronomicalClockBlock;
import DE.siemens.ad.logo.model.block.AsymPulseGeneratorBlock;
import DE.siemens.ad.logo.model.block.AverageValueBlock;
import DE.siemens.ad.logo.model.block.ClockBlock;
import DE.siemens.ad.logo.model.block.ComfortSwitchBlock;
import DE.siemens.ad.logo.model.block.CounterBlock;
import DE.siemens.ad.logo.model.block.DataLogBlock;
import DE.siemens.ad.logo.model.block.Float2IntegerBlock;
import DE.siemens.ad.logo.model.block.HighBlock;
import DE.siemens.ad.logo.model.block.HoursCounterBlock;
import DE.siemens.ad.logo.model.block.InputBlock;
import DE.siemens.ad.logo.model.block.Integer2FloatBlock;
import DE.siemens.ad.logo.model.block.KeyInputBlock;
import DE.siemens.ad.logo.model.block.LatchingRelayBlock;
import DE.siemens.ad.logo.model.block.LowBlock;
import DE.siemens.ad.logo.model.block.MarkerBlock;
import DE.siemens.ad.logo.model.block.MathDetectionBlock;
import DE.siemens.ad.logo.model.block.MaxMinBlock;
import DE.siemens.ad.logo.model.block.MessageBlock;
import DE.siemens.ad.logo.model.block.NandBlock;
import DE.siemens.ad.logo.model.block.NetworkNodeBlock;
import DE.siemens.ad.logo.model.block.NorBlock;
import DE.siemens.ad.logo.model.block.NotBlock;
import DE.siemens.ad.logo.model.block.OffDelayBlock;
import DE.siemens.ad.logo.model.block.OnDelayBlock;
import DE.siemens.ad.logo.model.block.OnOffDelayBlock;
import DE.siemens.ad.logo.model.block.OrBlock;
import DE.siemens.ad.logo.model.block.OutputBlock;
import DE.siemens.ad.logo.model.block.PIDBlock;
import DE.siemens.ad.logo.model.block.PWMBlock;
import DE.siemens.ad.logo.model.block.PecAndBlock;
import DE.siemens.ad.logo.model.block.PecNandBlock;
import DE.siemens.ad.logo.model.block.PulseRelayBlock;
import DE.siemens.ad.logo.model.block.RampControlBlock;
import DE.siemens.ad.logo.model.block.RandomBlock;
import DE.siemens.ad.logo.model.block.RetentiveOnDelayBlock;
import DE.siemens.ad.logo.model.block.SAnalogOutputBlock;
import DE.siemens.ad.logo.model.block.SOutputBlock;
import DE.siemens.ad.logo.model.block.ShiftRegisterBlock;
import DE.siemens.ad.logo.model.block.ShiftRegisterInputBlock;
import DE.siemens.ad.logo.model.block.SoftkeyBlock;
import DE.siemens.ad.logo.model.block.StairsSwitchBlock;
import DE.siemens.ad.logo.model.block.StopWatchBlock;
import DE.siemens.ad.logo.model.block.SymPulseGeneratorBlock;
import DE.siemens.ad.logo.model.block.TDFunctionKeyInputBlock;
import DE.siemens.ad.logo.model.block.TriggerBlock;
import DE.siemens.ad.logo.model.block.WipingRelayBlock;
import DE.siemens.ad.logo.model.block.WipingRelayPECBlock;
import DE.siemens.ad.logo.model.block.XorBlock;
import DE.siemens.ad.logo.model.block.YearClockBlock;
import DE.siemens.ad.logo.model.visitor.build.object.AbstractCompilerFileToObjectTemplate;
import DE.siemens.ad.logo.model.visitor.build.object.CompilerFileToObject;
import DE.siemens.ad.logo.model.visitor.build.object.CompilerObjectFactory;
import DE.siemens.ad.logo.model.visitor.build.object.CompilerObjectToFile;
import DE.siemens.ad.logo.model.visitor.build.object.CompilerObjectToFileLogo;
import DE.siemens.ad.logo.util.DoubleValueProperties;
import DE.siemens.ad.logo.util.IntValueProperties;
import DE.siemens.ad.logo.util.MessageLine;
import DE.siemens.ad.logo.util.TimeValueProperties;
import DE.siemens.ad.pdraw.app.LogoComfort;
import DE.siemens.ad.pdraw.figures.BlockFigure;
import DE.siemens.ad.pdraw.simulation.OfflineInterpreter;
import DE.siemens.ad.pdraw.standard.LogoDrawing;
import DE.siemens.ad.pdraw.standard.LogoDrawingView;
import DE.siemens.ad.pdraw.util.LayoutProducer;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.Vector;
import java.util.function.Supplier;

public class NavisLogoJavaHelper {

    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().disableHtmlEscaping().create();

    /**
     * Rung ops that count as logic gates, compared after upper-casing. One of these in any rung
     * sends an FBD spec down the direct gate-wiring path (specHasGfGates). In LAD, rungs with
     * these ops are turned into an internal-marker coil fed by contact branches.
     */
    private static final Set<String> GF_GATE_OPS =
            new HashSet<String>(Arrays.asList("AND", "AND_EDGE", "NAND", "NAND_EDGE", "OR", "NOR", "XOR", "NOT"));

    /**
     * args[0] picks the command, case-insensitively after trimming. The length check only
     * guarantees two arguments, but some branches read args[2] or args[3] directly. A shorter list
     * raises ArrayIndexOutOfBoundsException inside the try, and the catch block reports it like
     * any other failure.
     */
    public static void main(String[] args) {
        JsonObject result = new JsonObject();
        // Set only once a branch knows where its result goes, so a failure after that point is
        // also written into that file. Failures before that, or compile and transfer runs without
        // a result path, are reported on stderr only.
        String outputPathForError = null;
        try {
            if (args.length < 2) {
                throw new IllegalArgumentException("Usage: NavisLogoJavaHelper <decompile|compile|simulate|transfer> ...");
            }
            // Locale.ROOT keeps the lower-casing the same in every default locale, so "COMPILE"
            // always matches "compile".
            String cmd = args[0].trim().toLowerCase(Locale.ROOT);
            if ("decompile".equals(cmd)) {
                String logoPath = args[1];
                String outputPath = args[2];
                outputPathForError = outputPath;
                JsonObject model = decompileFile(logoPath);
                writeJson(outputPath, model);
                
            } else if ("compile".equals(cmd)) {
                String specPath = args[1];
                String logoPath = args[2];
                // The family argument defaults to "v84". Only the value "universal" changes
                // behaviour, in resolveHardware and in the choice of file writer in compileSpec;
                // any other value uses the spec's own hardware name.
                String hardwareFamily = args.length > 3 ? args[3] : "v84";
                // Optional. When it is absent, the compile summary is printed to stdout instead of
                // being written to a file.
                String resultPath = args.length > 4 ? args[4] : null;
                outputPathForError = resultPath;
                
                JsonObject spec = JsonParser.parseString(readUtf8(specPath)).getAsJsonObject();
                JsonObject compileResult = compileSpec(spec, logoPath, hardwareFamily);
                if (resultPath != null) {
                    writeJson(resultPath, compileResult);
                } else {
                    System.out.println(GSON.toJson(compileResult));
                }
                
            } else if ("simulate".equals(cmd)) {
                String logoPath = args[1];
                String stimulusPath = args[2];
                String outputPath = args[3];
                outputPathForError = outputPath;
                
                JsonObject stimulus = JsonParser.parseString(readUtf8(stimulusPath)).getAsJsonObject();
                JsonObject simResult = simulateProgram(logoPath, stimulus);
                writeJson(outputPath, simResult);
                
            } else if ("transfer".equals(cmd)) {
                String action = args[1];
                String ip = args[2];
                // Defaults to "auto". runHardwareTransfer looks at this value only to decide
                // whether the port-10005 transfer may be used when that port did not answer the
                // probe.
                String protocol = args.length > 3 ? args[3] : "auto";
                String hardware = args.length > 4 ? args[4] : "";
                String profile = args.length > 5 ? args[5] : "";
                String resultPath = args.length > 6 ? args[6] : null;
                outputPathForError = resultPath;
                
                JsonObject transferResult = runHardwareTransfer(action, ip, protocol, hardware, profile);
                if (resultPath != null) {
                    writeJson(resultPath, transferResult);
                } else {
                    System.out.println(GSON.toJson(transferResult));
                }
                
            } else {
                throw new IllegalArgumentException("Unknown command: " + cmd);
            }
            
            // Reached only when the chosen branch returned normally, so the process exits with 0
            // only after its result has been written or printed.
            System.exit(0);
        } catch (Throwable t) {
            // Catching Throwable rather than Exception means library errors such as linkage or
            // class-cast failures also produce the same shape: ok false, "SimpleClassName:
            // message", and the full stack trace as text.
            result.addProperty("ok", false);
            result.addProperty("error", t.getClass().getSimpleName() + ": " + (t.getMessage() == null ? "" : t.getMessage()));
            StringWriter sw = new StringWriter();
            t.printStackTrace(new PrintWriter(sw));
            result.addProperty("traceback", sw.toString());
            // Writing the error file is best effort. A failure there is swallowed so that the
            // stderr copy and exit code 1 still follow.
            try {
                if (outputPathForError != null) {
                    writeJson(outputPathForError, result);
                }
            } catch (Exception ignored) {
            }
            System.err.println(GSON.toJson(result));
            System.exit(1);
        }
    }

    /**
     * Reads the whole file and decodes it as UTF-8, so spec and stimulus files must be UTF-8
     * encoded.
     */
    private static String readUtf8(String path) throws IOException {
        return new String(Files.readAllBytes(Paths.get(path)), StandardCharsets.UTF_8);
    }

    /**
     * Files.write with no options creates the file or truncates an existing one, so each run fully
     * replaces earlier output at that path.
     */
    private static void writeJson(String path, JsonElement element) throws IOException {
        Files.write(Paths.get(path), GSON.toJson(element).getBytes(StandardCharsets.UTF_8));
    }

    /**
     * Returns the LogoDrawing stored in a program file and optionally reports its stream header.
     * Files whose first bytes match the Java object-stream signature plus the extra byte check are
     * treated as a container and turned into plain bytes through the library converter. Otherwise
     * the file bytes are read as they are. The plain stream must hold four ints, then figCnt
     * objects, then the drawing; reading in any other order would misalign every later object.
     */
    public static LogoDrawing loadLogoDrawing(String logoPath, JsonObject outHeaderInfo) throws Exception {
        byte[] fileBytes = Files.readAllBytes(Paths.get(logoPath));
        // Java object-stream header: the file is a container that has to be decrypted first
        boolean isContainer = fileBytes.length >= 6 &&
                (fileBytes[0] & 0xFF) == 0xAC &&
                (fileBytes[1] & 0xFF) == 0xED &&
                (fileBytes[2] & 0xFF) == 0x00 &&
                (fileBytes[3] & 0xFF) == 0x05 &&
                (fileBytes[5] & 0xFF) == 0x71;

        // Default when no container is detected or the converter type is not handled: the bytes
        // are used unchanged and the header reports "classic_oos".
        byte[] plainBytes = fileBytes;
        String container = "classic_oos";
        if (isContainer) {
            // The factory chooses a converter from the path. Only
            // AbstractCompilerFileToObjectTemplate subclasses are handled here; any other
            // converter leaves plainBytes as the raw file and the container label unchanged.
            CompilerFileToObject converter = CompilerObjectFactory.getCompilerFileToObject(logoPath);
            if (converter instanceof AbstractCompilerFileToObjectTemplate) {
                boolean isPwd = ((AbstractCompilerFileToObjectTemplate) converter).isHasPassword(logoPath);
                // Files protected by a user password are rejected. main reports this as
                // "SecurityException: PASSWORD_PROTECTED: ...", so callers can detect the case by
                // that prefix.
                if (isPwd) {
                    throw new SecurityException("PASSWORD_PROTECTED: File is protected by a user password in LOGO! Soft Comfort.");
                }
                // decrypt is not public, so it is looked up on the template class and made
                // accessible before it is invoked. The invocation returns the plain stream bytes
                // for the same path.
                Method m = AbstractCompilerFileToObjectTemplate.class.getDeclaredMethod("decrypt", String.class, boolean.class);
                m.setAccessible(true);
                plainBytes = (byte[]) m.invoke(converter, logoPath, false);
                container = converter.getClass().getSimpleName();
            }
        }

        ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(plainBytes));
        int major = in.readInt();
        int minor = in.readInt();
        int zoom = in.readInt();
        int figCnt = in.readInt();

        List<Figure> figures = new ArrayList<Figure>();
        // Every one of the figCnt objects must be read to move the stream forward to the drawing.
        // Objects that are not Figures are consumed and dropped, and the collected list is not
        // returned.
        for (int i = 0; i < figCnt; i++) {
            Object obj = in.readObject();
            if (obj instanceof Figure) {
                figures.add((Figure) obj);
            }
        }
        // Throws ClassCastException if the object after the figures is not a LogoDrawing, and main
        // reports that as a normal error.
        LogoDrawing drawing = (LogoDrawing) in.readObject();
        in.close();
        // Callers that only need the drawing, such as simulateProgram, pass null and skip the
        // header report.
        if (outHeaderInfo != null) {
            outHeaderInfo.addProperty("major", major);
            outHeaderInfo.addProperty("minor", minor);
            outHeaderInfo.addProperty("zoom", zoom);
            outHeaderInfo.addProperty("figure_count", figCnt);
            outHeaderInfo.addProperty("container_format", container);
        }
        return drawing;
    }

    /**
     * Looks for a block's comment in two places, in order: the drawing's CommentManager entry for
     * the block, then the text of the comment figure attached to the block's figure. A comment
     * that is null or only whitespace in the manager falls through to the figure. A null block, a
     * missing comment or any exception gives "". Text that is returned is always trimmed.
     */
    private static String resolveComment(LogoDrawing drawing, Block block) {
        if (block == null) return "";
        try {
            CommentManager commentManager = drawing.getCommentManager();
            if (commentManager != null) {
                CommentParameter cp = commentManager.getCommentParameter(block);
                if (cp != null && cp.getText() != null && !cp.getText().trim().isEmpty()) {
                    return cp.getText().trim();
                }
            }
        } catch (Exception ignored) {
        }
        // Second source, reached only when the manager gave nothing usable. Exceptions are
        // swallowed here as well, so lookup problems read as "no comment".
        try {
            BlockFigure blockFigure = drawing.getBlockFigure(block);
            if (blockFigure != null && blockFigure.getCommentFigure() != null && blockFigure.getCommentFigure().getText() != null) {
                String text = blockFigure.getCommentFigure().getText().trim();
                return text.isEmpty() ? "" : text;
            }
        } catch (Exception ignored) {
        }
        return "";
    }

    /**
     * Builds the JSON model of a program file in a fixed order: file metadata, drawing properties,
     * io_symbols, Ethernet connections, then blocks. Blocks get the uids N1, N2, ... in getBlocks
     * order during a first pass, so that input sources in the second pass can refer to any block,
     * including blocks listed later.
     */
    public static JsonObject decompileFile(String logoPath) throws Exception {
        JsonObject out = new JsonObject();
        JsonObject fileHeaderInfo = new JsonObject();
        LogoDrawing drawing = loadLogoDrawing(logoPath, fileHeaderInfo);
        WiringDiagram wiringDiagram = drawing.getWiringDiagram();
        // Either a LAD drawing class or a LAD wiring-diagram class is enough to label the program
        // as LAD; everything else is reported as FBD.
        boolean isLad = drawing instanceof LogoDrawingKOP || wiringDiagram instanceof WiringDiagramKop;

        out.addProperty("ok", true);
        out.addProperty("engine", "LOGOComfort_V8.4_Native_Java");
        out.addProperty("source_path", logoPath);
        out.addProperty("language", isLad ? "LAD" : "FBD");
        // The hardware is reported by its simple class name. When the diagram has no hardware
        // object, a fixed default class name is reported instead.
        out.addProperty("hardware", wiringDiagram.getHardware() != null ? wiringDiagram.getHardware().getClass().getSimpleName() : "Logo8Update4");
        out.add("file_header", fileHeaderInfo);

        JsonObject properties = new JsonObject();
        DrawingProperties dp = drawing.getDrawingProperties();
        if (dp != null) {
            properties.addProperty("project_name", safeStr(dp.getProjectname()));
            properties.addProperty("program_name", safeStr(dp.getProgramName()));
            properties.addProperty("creator", safeStr(dp.getCreator()));
            properties.addProperty("customer", safeStr(dp.getCustomer()));
            properties.addProperty("installation_name", safeStr(dp.getInstallationname()));
            properties.addProperty("version", safeStr(dp.getVersion()));
            properties.addProperty("comment", safeStr(dp.getComment()));
            properties.addProperty("pages_horizontal", dp.getPagesHorizontal());
            properties.addProperty("pages_vertical", dp.getPagesVertical());
        }
        out.add("properties", properties);

        // Address-to-name table. The first source to claim an address wins, because later sources
        // check has() before adding: names defined in the names manager first, then, for LAD,
        // comments on contact sources, then comments on block figures.
        JsonObject ioSymbols = new JsonObject();
        InputNamesManager inm = drawing.getInputNamesManager();
        if (inm != null) {
            Iterator it = inm.getDefinedInputOutputNames();
            while (it != null && it.hasNext()) {
                String key = String.valueOf(it.next());
                String val = safeStr(inm.getInputName(key));
                // Entries with an empty name are skipped, as are entries whose name marks a
                // built-in system flag, so only user-given I/O names are exported.
                if (!val.isEmpty() && !isSystemFlagName(key, val)) {
                    ioSymbols.addProperty(key, val);
                }
            }
        }

        // LAD only: fixed ranges I1..I24, Q1..Q20 and M1..M64 are probed through
        // getContactSourceBlock, and each source block's comment fills its address if the names
        // manager gave none. Addresses that fail to resolve come back null from safeContactSource
        // and give "".
        if (wiringDiagram instanceof WiringDiagramKop) {
            WiringDiagramKop wk = (WiringDiagramKop) wiringDiagram;
            for (int i = 1; i <= 24; i++) {
                String addr = "I" + i;
                String c = resolveComment(drawing, safeContactSource(wk, addr));
                if (!c.isEmpty() && !ioSymbols.has(addr)) ioSymbols.addProperty(addr, c);
            }
            for (int i = 1; i <= 20; i++) {
                String addr = "Q" + i;
                String c = resolveComment(drawing, safeContactSource(wk, addr));
                if (!c.isEmpty() && !ioSymbols.has(addr)) ioSymbols.addProperty(addr, c);
            }
            for (int i = 1; i <= 64; i++) {
                String addr = "M" + i;
                String c = resolveComment(drawing, safeContactSource(wk, addr));
                if (!c.isEmpty() && !ioSymbols.has(addr)) ioSymbols.addProperty(addr, c);
            }
        }

        // Last pass: every block figure with a comment fills in the base address of its number
        // string if that address is still free. For example, a number string "I3 Pump" fills the
        // key "I3".
        FigureEnumeration fe = drawing.figures();
        while (fe != null && fe.hasMoreElements()) {
            Figure f = fe.nextFigure();
            if (f instanceof BlockFigure) {
                Block b = ((BlockFigure) f).getBlock();
                if (b != null) {
                    String c = resolveComment(drawing, b);
                    if (!c.isEmpty()) {
                        String addrToken = baseAddrToken(b.getNumberString());
                        if (!addrToken.isEmpty() && !ioSymbols.has(addrToken)) {
                            ioSymbols.addProperty(addrToken, c);
                        }
                    }
                }
            }
        }
        out.add("io_symbols", ioSymbols);

        // Connections are named Connection1, Connection2, ... in list order. The Modbus flag is
        // checked before the other connection flag, so a connection that has both is labelled
        // MODBUS_TCP, and one with neither is labelled ETHERNET.
        JsonArray ethArr = new JsonArray();
        NetworkConfiguration netCfg = wiringDiagram.getNetworkInfo();
        if (netCfg != null && netCfg.getEthernetConnections() != null) {
            int connCount = 1;
            for (Object eObj : netCfg.getEthernetConnections()) {
                EthernetConnection eConn = (EthernetConnection) eObj;
                JsonObject ec = new JsonObject();
                ec.addProperty("name", "Connection" + (connCount++));
                String protocol = "ETHERNET";
                if (eConn.isModBusConnection()) protocol = "MODBUS_TCP";
                else if (eConn.isS7Connection()) protocol = "S7COMM";
                ec.addProperty("protocol", protocol);
                ec.addProperty("role", eConn.isClient() ? "CLIENT" : "SERVER");
                ec.addProperty("remote_ip", safeStr(eConn.getRemoteIP()));
                ec.addProperty("local_port", eConn.getLocalPortNr());
                ec.addProperty("remote_port", eConn.getRemotePortNr());
                ec.addProperty("local_tsap", safeStr(eConn.getLocalTsap()));
                ec.addProperty("remote_tsap", safeStr(eConn.getRemoteTsap()));
                ec.addProperty("sync_interval_ms", eConn.getSyncInterval());

                JsonArray transfers = new JsonArray();
                List<?> vmTransactions = eConn.getVMTransactions();
                // An fOperateCode of 0 is labelled READ and any other value WRITE. Addresses are
                // rendered as "address.bitAddress"; for example, fLocalAddress 10 with
                // fLocalBitAddress 3 becomes "10.3".
                for (Object tObj : vmTransactions) {
                    EthernetConnection.Transfer t = (EthernetConnection.Transfer) tObj;
                    JsonObject tj = new JsonObject();
                    tj.addProperty("direction", t.fOperateCode == 0 ? "READ" : "WRITE");
                    tj.addProperty("length", t.fLength);
                    tj.addProperty("unit_id", t.remoteUnitId);
                    tj.addProperty("local_type", t.fLocalDataBlockType);
                    tj.addProperty("local_address", t.fLocalAddress + "." + t.fLocalBitAddress);
                    tj.addProperty("remote_type", t.fRemoteDataBlockType);
                    tj.addProperty("remote_address", t.fRemoteAddress + "." + t.fRemoteBitAddress);
                    transfers.add(tj);
                }
                ec.add("transfers", transfers);
                ethArr.add(ec);
            }
        }
        out.add("ethernet_connections", ethArr);

        // Keyed by object identity, so the uid lookup cannot be affected by any equals or hashCode
        // that a block class may override.
        IdentityHashMap<Block, String> blockId = new IdentityHashMap<Block, String>();
        Vector blocks = wiringDiagram.getBlocks();
        int bi = 1;
        for (Object bObj : blocks) {
            Block b = (Block) bObj;
            blockId.put(b, "N" + bi);
            bi++;
        }

        // Second pass over the same Vector, so each block's uid here matches the one given in the
        // first pass.
        JsonArray blocksArr = new JsonArray();
        for (Object bObj : blocks) {
            Block block = (Block) bObj;
            JsonObject blockJson = new JsonObject();
            blockJson.addProperty("uid", blockId.get(block));
            blockJson.addProperty("class_name", block.getClass().getSimpleName());
            blockJson.addProperty("number_string", safeStr(block.getNumberString()));
            blockJson.addProperty("address", canonicalBlockAddr(block));
            blockJson.addProperty("number", block.getNumber());
            blockJson.addProperty("user_name", safeStr(block.getUserDefinedName()));

            // Comment fallback chain: the block's own comment; for a contact, the comment of the
            // block that owns the output the contact reads; then the io_symbols entry for the
            // block's base address. For example, a contact on Q1 with no comment takes the comment
            // of the block that drives Q1.
            String cmt = resolveComment(drawing, block);
            if (cmt.isEmpty() && block instanceof ContactBlock) {
                OutBlockConnector oc = ((ContactBlock) block).getReferencedOutConnector();
                if (oc != null && oc.getOwner() != null) {
                    cmt = resolveComment(drawing, oc.getOwner());
                }
            }
            if (cmt.isEmpty()) {
                String addrToken = baseAddrToken(block.getNumberString());
                if (ioSymbols.has(addrToken)) {
                    cmt = ioSymbols.get(addrToken).getAsString();
                }
            }
            blockJson.addProperty("comment", cmt);

            // Position is exported only when the block has a figure with a display box. Blocks
            // that are not drawn have no x or y keys.
            BlockFigure blockFig = drawing.getBlockFigure(block);
            if (blockFig != null && blockFig.displayBox() != null) {
                blockJson.addProperty("x", blockFig.displayBox().x);
                blockJson.addProperty("y", blockFig.displayBox().y);
            }

            // The raw text comes from toString. If that throws, getParameterText is tried instead,
            // and if both fail the field stays "".
            BlockParameter param = block.getParameter();
            String paramText = "";
            if (param != null) {
                try {
                    paramText = safeStr(param.toString());
                } catch (Throwable t1) {
                    try {
                        paramText = safeStr(param.getParameterText());
                    } catch (Throwable ignored) {
                    }
                }
            }
            blockJson.addProperty("parameter_raw", paramText);

            // The structured keys are written next to the raw text. Several of them, such as "rem"
            // and "param_lines", are derived from paramText, so the raw text must be computed
            // first.
            extractStructuredParams(block, param, paramText, blockJson);

            JsonArray inputsJson = new JsonArray();
            // Each input pin records its name, whether it is analog (by connector class), its
            // negation flag (false if the check throws) and its sources. The sources are the
            // linked-connector list when it is non-empty, otherwise the single linked connector.
            // Only OutBlockConnector entries become source refs.
            List inAll = block.getAllInConnectors();
            if (inAll != null) {
                for (Object inObj : inAll) {
                    InBlockConnector inConn = (InBlockConnector) inObj;
                    JsonObject inPin = new JsonObject();
                    inPin.addProperty("pin", safeStr(inConn.getName()));
                    inPin.addProperty("signal_type", inConn instanceof AnalogInBlockConnector ? "Analog" : "Binary");
                    boolean isNeg = false;
                    try {
                        isNeg = inConn.isNegated();
                    } catch (Exception ignored) {
                    }
                    inPin.addProperty("negated", isNeg);

                    JsonArray srcs = new JsonArray();
                    List linkedList = inConn.getLinkedConnectorsList();
                    if (linkedList != null && !linkedList.isEmpty()) {
                        for (Object o : linkedList) {
                            if (o instanceof OutBlockConnector) {
                                appendSourceRef(srcs, (OutBlockConnector) o, blockId);
                            }
                        }
                    } else if (inConn.getLinkedConnector() != null) {
                        appendSourceRef(srcs, inConn.getLinkedConnector(), blockId);
                    }
                    inPin.add("sources", srcs);
                    inputsJson.add(inPin);
                }
            }
            blockJson.add("inputs", inputsJson);
            blocksArr.add(blockJson);
        }
        out.add("blocks", blocksArr);

        return out;
    }

    /**
     * Adds one source reference for an output connector. Connectors without an owner are skipped,
     * so the sources array can be shorter than the link list.
     */
    private static void appendSourceRef(JsonArray arr, OutBlockConnector oc, IdentityHashMap<Block, String> blockId) {
        Block owner = oc.getOwner();
        if (owner == null) return;
        JsonObject src = new JsonObject();
        String uid = blockId.get(owner);
        // Owners that are not in the uid map, because they are not among getBlocks, get a fallback
        // id of the form "ClassName:numberString" so the reference is still usable.
        src.addProperty("uid", uid != null ? uid : (owner.getClass().getSimpleName() + ":" + safeStr(owner.getNumberString())));
        src.addProperty("class_name", owner.getClass().getSimpleName());
        src.addProperty("number_string", safeStr(owner.getNumberString()));
        src.addProperty("address", canonicalBlockAddr(owner));
        src.addProperty("out_pin", safeStr(oc.getName()));
        src.addProperty("signal_type", oc instanceof AnalogOutBlockConnector ? "Analog" : "Binary");
        arr.add(src);
    }

    /**
     * Adds typed parameter keys to blockJson. Each parameter type is tested with its own
     * instanceof, so a parameter that implements several types contributes all of their keys.
     * Later sections overwrite the same key, for example on_threshold from a counter, trigger,
     * analog trigger or comparator. Each section has its own try, so a failing getter drops only
     * that section's keys.
     */
    private static void extractStructuredParams(Block block, BlockParameter param, String rawParamText, JsonObject blockJson) {
        // Retentivity is read only from the raw text, and only the exact forms "Rem = on" and
        // "Rem=on" count as true.
        blockJson.addProperty("rem", rawParamText.contains("Rem = on") || rawParamText.contains("Rem=on"));

        if (param instanceof TimeProtectionParameter) {
            TimeProtectionParameter tp = (TimeProtectionParameter) param;
            try {
                if (tp.getTimer() != null && tp.getParamTime() != null && tp.getParamTime().getCurrentValue() != null) {
                    // Exported as milliseconds, along with the library's own text form of the same
                    // time. compileSpec reads time_ms back through buildTimeUnitFromMs.
                    long ms = tp.getParamTime().getCurrentValue().getMilliseconds();
                    blockJson.addProperty("time_ms", ms);
                    blockJson.addProperty("time_text", safeStr(tp.getParamTime().getCurrentValue().getTimeAsString()));
                }
            } catch (Exception ignored) {
            }
        }

        // Dual timers export their two times separately as th_ms and tl_ms.
        // configureFunctionBlockParams reads these same keys back.
        if (param instanceof Time2ProtectionParameter) {
            Time2ProtectionParameter tp2 = (Time2ProtectionParameter) param;
            try {
                if (tp2.getHTimerParamTime() != null && tp2.getHTimerParamTime().getCurrentValue() != null) {
                    blockJson.addProperty("th_ms", tp2.getHTimerParamTime().getCurrentValue().getMilliseconds());
                }
                if (tp2.getLTimerParamTime() != null && tp2.getLTimerParamTime().getCurrentValue() != null) {
                    blockJson.addProperty("tl_ms", tp2.getLTimerParamTime().getCurrentValue().getMilliseconds());
                }
            } catch (Exception ignored) {
            }
        }

        // The on and off thresholds use getValue, but the start value uses getCurrentValue of its
        // property object.
        if (param instanceof CounterParameter) {
            CounterParameter cp = (CounterParameter) param;
            try {
                if (cp.getOn() != null) blockJson.addProperty("on_threshold", cp.getOn().getValue());
                if (cp.getOff() != null) blockJson.addProperty("off_threshold", cp.getOff().getValue());
                if (cp.getStartValue() != null) blockJson.addProperty("start_value", cp.getStartValue().getCurrentValue());
            } catch (Exception ignored) {
            }
        }

        if (param instanceof HoursCounterParameter) {
            HoursCounterParameter hp = (HoursCounterParameter) param;
            try {
                blockJson.addProperty("mi_min", hp.getMI_Minute());
                blockJson.addProperty("ot_min", hp.getOTStart_Minute());
            } catch (Exception ignored) {
            }
        }

        if (param instanceof TriggerParameter) {
            TriggerParameter tp = (TriggerParameter) param;
            try {
                if (tp.getOnThreshold() != null) blockJson.addProperty("on_threshold", tp.getOnThreshold().getCurrentValue());
                if (tp.getOffThreshold() != null) blockJson.addProperty("off_threshold", tp.getOffThreshold().getCurrentValue());
            } catch (Exception ignored) {
            }
        }

        if (param instanceof ShiftRegisterParameter) {
            ShiftRegisterParameter sp = (ShiftRegisterParameter) param;
            try {
                // The library stores bit and register 0-based, and they are exported 1-based. The
                // register is floored at 1, so a stored index of -1 or 0 both export as reg 1.
                if (sp.getOutputBit() != null) blockJson.addProperty("bit", sp.getOutputBit() + 1);
                if (sp.getIndex() != null) blockJson.addProperty("reg", Math.max(1, sp.getIndex() + 1));
            } catch (Exception ignored) {
            }
        }

        if (param instanceof Analog) {
            Analog ap = (Analog) param;
            try {
                // Gain is stored as an integer in hundredths, so a stored 150 exports as 1.5.
                // configureFunctionBlockParams reverses this by multiplying by 100 and rounding.
                blockJson.addProperty("gain", ap.getGain() / 100.0);
                blockJson.addProperty("offset", ap.getOffset());
                blockJson.addProperty("decimal_place", ap.getDecimalPlace());
            } catch (Exception ignored) {
            }
        }

        if (param instanceof AnalogTriggerParameter) {
            AnalogTriggerParameter atp = (AnalogTriggerParameter) param;
            try {
                blockJson.addProperty("on_threshold", atp.getOnTrigger());
                blockJson.addProperty("off_threshold", atp.getOffTrigger());
            } catch (Exception ignored) {
            }
        }

        if (param instanceof AnalogDeltaTriggerParameter) {
            AnalogDeltaTriggerParameter adt = (AnalogDeltaTriggerParameter) param;
            try {
                blockJson.addProperty("delta", adt.getDelta());
            } catch (Exception ignored) {
            }
        }

        if (param instanceof AnalogComparatorParameter) {
            AnalogComparatorParameter acp = (AnalogComparatorParameter) param;
            try {
                blockJson.addProperty("on_threshold", acp.getOn());
                blockJson.addProperty("off_threshold", acp.getOff());
            } catch (Exception ignored) {
            }
        }

        if (param instanceof AnalogWatchdogParameter) {
            AnalogWatchdogParameter awp = (AnalogWatchdogParameter) param;
            try {
                blockJson.addProperty("delta1", awp.getDelta01());
                blockJson.addProperty("delta2", awp.getDelta02());
            } catch (Exception ignored) {
            }
        }

        if (param instanceof AnalogMuxParameter) {
            AnalogMuxParameter mux = (AnalogMuxParameter) param;
            try {
                if (mux.getP1Properties() != null) blockJson.addProperty("v1", mux.getP1Properties().getValue());
                if (mux.getP2Properties() != null) blockJson.addProperty("v2", mux.getP2Properties().getValue());
                if (mux.getP3Properties() != null) blockJson.addProperty("v3", mux.getP3Properties().getValue());
                if (mux.getP4Properties() != null) blockJson.addProperty("v4", mux.getP4Properties().getValue());
            } catch (Exception ignored) {
            }
        }

        if (param instanceof RampControlParameter) {
            RampControlParameter rcp = (RampControlParameter) param;
            try {
                if (rcp.getRamp1() != null) blockJson.addProperty("l1", rcp.getRamp1().getValue());
                if (rcp.getRamp2() != null) blockJson.addProperty("l2", rcp.getRamp2().getValue());
                if (rcp.getRate() != null) blockJson.addProperty("rate", rcp.getRate().getCurrentValue());
                if (rcp.getMaxOutput() != null) blockJson.addProperty("max_output", rcp.getMaxOutput().getCurrentValue());
            } catch (Exception ignored) {
            }
        }

        if (param instanceof PIDParameter) {
            PIDParameter pp = (PIDParameter) param;
            try {
                if (pp.getSetpoint() != null) blockJson.addProperty("sp", pp.getSetpoint().getValue());
                if (pp.getLoopGainProperties() != null) blockJson.addProperty("kc", pp.getLoopGainProperties().getCurrentValue());
                if (pp.getManualOutput() != null) blockJson.addProperty("mq", pp.getManualOutput().getValue());
                if (pp.getDirection() != null) blockJson.addProperty("dir", String.valueOf(pp.getDirection()));
                if (pp.getIntegralTime() != null && pp.getIntegralTime().getCurrentValue() != null) {
                    blockJson.addProperty("ti_ms", pp.getIntegralTime().getCurrentValue().getMilliseconds());
                }
            } catch (Exception ignored) {
            }
        }

        if (param instanceof PWMParameter) {
            PWMParameter pw = (PWMParameter) param;
            try {
                blockJson.addProperty("min_range", pw.getRangeMin());
                blockJson.addProperty("max_range", pw.getRangeMax());
                if (pw.getParamTime() != null && pw.getParamTime().getCurrentValue() != null) {
                    blockJson.addProperty("time_ms", pw.getParamTime().getCurrentValue().getMilliseconds());
                }
            } catch (Exception ignored) {
            }
        }

        if (param instanceof AnalogMathsParameter) {
            AnalogMathsParameter mp = (AnalogMathsParameter) param;
            try {
                if (mp.getP1Properties() != null) blockJson.addProperty("v1", mp.getP1Properties().getValue());
                if (mp.getP2Properties() != null) blockJson.addProperty("v2", mp.getP2Properties().getValue());
                if (mp.getP3Properties() != null) blockJson.addProperty("v3", mp.getP3Properties().getValue());
                if (mp.getP4Properties() != null) blockJson.addProperty("v4", mp.getP4Properties().getValue());
                // Operator codes are exported as symbols through mathOpSymbol. parseMathOpCode
                // maps them back when compiling.
                blockJson.addProperty("op1", mathOpSymbol(mp.getOperator1()));
                blockJson.addProperty("op2", mathOpSymbol(mp.getOperator2()));
                blockJson.addProperty("op3", mathOpSymbol(mp.getOperator3()));
            } catch (Exception ignored) {
            }
        }

        if (param instanceof AnalogFilterParameter) {
            AnalogFilterParameter fp = (AnalogFilterParameter) param;
            try {
                if (fp.getSampleNumber() != null) blockJson.addProperty("samples", fp.getSampleNumber());
            } catch (Exception ignored) {
            }
        }

        if (param instanceof MessageParameter) {
            MessageParameter mp = (MessageParameter) param;
            try {
                // priority is written only when it is non-null. web reflects the web-server flag
                // of the first message text. Null lines, or lines with null text, become "" so
                // every line keeps its place in the array.
                if (mp.getPriority() != null) blockJson.addProperty("priority", mp.getPriority());
                blockJson.addProperty("ack", mp.isReceipt());
                blockJson.addProperty("web", mp.isShowOnWebServerText_1());
                JsonArray linesArr = new JsonArray();
                MessageLine[] mLines = mp.getMessage();
                if (mLines != null) {
                    for (MessageLine line : mLines) {
                        linesArr.add(line != null && line.getText() != null ? line.getText() : "");
                    }
                }
                blockJson.add("lines", linesArr);
            } catch (Exception ignored) {
            }
        }

        // Splits on \n or \r\n, trims each line, and drops blank lines and lines starting with
        // ".". For example, "T = 5s\n..\nRem = off" gives ["T = 5s", "Rem = off"].
        String[] paramLines = rawParamText.split("\\r?\\n");
        JsonArray paramLinesArr = new JsonArray();
        for (String l : paramLines) {
            String clean = l.trim();
            if (!clean.isEmpty() && !clean.startsWith(".")) {
                paramLinesArr.add(clean);
            }
        }
        blockJson.add("param_lines", paramLinesArr);
    }

    /**
     * 1 gives "-", 2 gives "*", 3 gives "/", and every other code, including 0, gives "+".
     */
    private static String mathOpSymbol(int code) {
        switch (code) {
            case 1: return "-";
            case 2: return "*";
            case 3: return "/";
            default: return "+";
        }
    }

    /**
     * Inverse of mathOpSymbol. Accepts the symbol or SUB, MUL or DIV (case-insensitive). null, "+"
     * and anything unrecognised give 0, which is addition.
     */
    private static int parseMathOpCode(String sym) {
        if (sym == null) return 0;
        String s = sym.trim();
        if ("-".equals(s) || "SUB".equalsIgnoreCase(s)) return 1;
        if ("*".equals(s) || "MUL".equalsIgnoreCase(s)) return 2;
        if ("/".equals(s) || "DIV".equalsIgnoreCase(s)) return 3;
        return 0;
    }

    /**
     * Any exception from the library lookup becomes null, so callers can treat an unknown address
     * as missing instead of as a failure.
     */
    private static Block safeContactSource(WiringDiagramKop wk, String sourceAddr) {
        try {
            return wk.getContactSourceBlock(sourceAddr);
        } catch (Exception ignored) {
            return null;
        }
    }

    /**
     * Matches on the name text only, case-sensitively; the key is not consulted.
     */
    private static boolean isSystemFlagName(String key, String name) {
        return name.contains("backlight")
                || name.contains("Initialization Flag")
                || name.contains("Message Character Set");
    }

    /**
     * Turns null into "" and trims, so JSON fields are never null and never carry stray
     * whitespace.
     */
    private static String safeStr(String s) {
        return s == null ? "" : s.trim();
    }

    /**
     * Returns the text before the first space of a trimmed number string. For example, "I1 Start"
     * gives "I1". A string without a space is returned whole, and null gives "". Trimming first
     * ensures a found space is at index > 0.
     */
    private static String baseAddrToken(String ns) {
        if (ns == null) return "";
        String s = ns.trim();
        int sp = s.indexOf(' ');
        if (sp > 0) {
            return s.substring(0, sp).trim();
        }
        return s;
    }

    /**
     * Key inputs and function keys are addressed as K or F plus the block number, whatever their
     * number string says. For example, a KeyInputBlock with number 2 gives "K2". All other blocks
     * use their base address token.
     */
    private static String canonicalBlockAddr(Block b) {
        if (b == null) return "";
        if (b instanceof KeyInputBlock) return "K" + b.getNumber();
        if (b instanceof TDFunctionKeyInputBlock) return "F" + b.getNumber();
        return baseAddrToken(b.getNumberString());
    }

    /**
     * Builds a new program file from a spec. The steps run in a fixed order: resolve hardware,
     * create an empty drawing and diagram, apply properties and symbols, wire the diagram, lay it
     * out through a headless view, then write the file. Layout must run after wiring and on the
     * final diagram, because it places the blocks that exist at that point. The file extension
     * alone decides between LAD (".lld", any case) and FBD.
     */
    public static JsonObject compileSpec(JsonObject spec, String logoPath, String hardwareFamily) throws Exception {
        boolean isLad = logoPath.toLowerCase(Locale.ROOT).endsWith(".lld");
        // Spec hardware defaults to a fixed class name. resolveHardware may still override it when
        // the family is "universal" or when no available hardware has that name.
        Hardware hardware = resolveHardware(spec.has("hardware") ? spec.get("hardware").getAsString() : "Logo8Update4", hardwareFamily);
        LogoDrawing drawing;
        WiringDiagram wiring;
        if (isLad) {
            drawing = new LogoDrawingKOP();
            wiring = new WiringDiagramKop(hardware);
            drawing.setWiringDiagram(wiring);
        } else {
            drawing = new LogoDrawing();
            wiring = new WiringDiagram(hardware);
            drawing.setWiringDiagram(wiring);
        }

        DrawingProperties dp = drawing.getDrawingProperties();
        if (dp != null) {
            if (spec.has("properties")) {
                JsonObject props = spec.getAsJsonObject("properties");
                // Only project_name, creator and comment are applied. Other property keys that the
                // file reader exports, such as program_name or version, are ignored here.
                if (props.has("project_name")) dp.setProjectname(props.get("project_name").getAsString());
                if (props.has("creator")) dp.setCreator(props.get("creator").getAsString());
                if (props.has("comment")) dp.setComment(props.get("comment").getAsString());
            }
        }

        InputNamesManager inm = drawing.getInputNamesManager();
        if (inm != null && spec.has("io_symbols")) {
            JsonObject symbols = spec.getAsJsonObject("io_symbols");
            for (Map.Entry<String, JsonElement> entry : symbols.entrySet()) {
                try {
                    // Each symbol is set separately so that one rejected address does not stop the
                    // rest.
                    inm.setInputName(entry.getKey(), entry.getValue().getAsString());
                } catch (Exception ignored) {
                }
            }
        }

        if (isLad) {
            buildKopWiringDiagram((LogoDrawingKOP) drawing, (WiringDiagramKop) wiring, spec);
        } else {
            buildFbdWiringDiagram(drawing, wiring, spec);
            // Re-read because buildFbdWiringDiagram may put a converted diagram into the drawing.
            // The blocks collected and counted below must come from that diagram, not from the
            // empty one created above.
            wiring = drawing.getWiringDiagram();
        }

        HeadlessEditor editor = new HeadlessEditor(drawing, isLad);
        // A separate list of the diagram's blocks at this point, handed to the layout producer.
        List allBlocks = new ArrayList<Block>();
        for (Object b : wiring.getBlocks()) {
            allBlocks.add(b);
        }

        // LAD layout expects the left power rail figure to be part of the drawing. It is added
        // only when no LeftPowerRailFigure is among the figures, so it is never added twice.
        if (isLad) {
            LogoDrawingKOP ldk = (LogoDrawingKOP) drawing;
            if (ldk.getLeftPowerRailFigure() != null && ldk.figures() != null) {
                boolean found = false;
                FigureEnumeration fe = ldk.figures();
                while (fe.hasMoreElements()) {
                    Figure fig = fe.nextFigure();
                    if (fig instanceof LeftPowerRailFigure) {
                        found = true;
                    }
                }
                if (!found) {
                    ldk.add(ldk.getLeftPowerRailFigure());
                }
            }
            LayoutProducerKop layouter = new LayoutProducerKop(editor.view(), allBlocks);
            layouter.layout();
        } else {
            LayoutProducer layouter = new LayoutProducer(editor.view(), allBlocks);
            layouter.layout();
        }

        // Missing parent directories are created first. mkdirs returns false on failure, and that
        // result is not checked; a real problem surfaces when the writer tries to create the file.
        File outputFile = new File(logoPath);
        if (outputFile.getParentFile() != null) {
            outputFile.getParentFile().mkdirs();
        }

        CompilerObjectToFile c2f;
        // The "universal" family always uses CompilerObjectToFileLogo. Otherwise the factory picks
        // the writer that matches the resolved hardware.
        if ("universal".equalsIgnoreCase(hardwareFamily)) {
            c2f = new CompilerObjectToFileLogo();
        } else {
            c2f = CompilerObjectFactory.getCompilerObjectToFile(hardware);
        }
        c2f.compilerObjectToFile(outputFile, editor, null);

        JsonObject result = new JsonObject();
        result.addProperty("ok", true);
        result.addProperty("output_path", outputFile.getAbsolutePath());
        result.addProperty("size_bytes", outputFile.length());
        result.addProperty("language", isLad ? "LAD" : "FBD");
        result.addProperty("hardware", hardware.getClass().getSimpleName());
        // Counts blocks of the diagram that was written, including contacts, coils and helper
        // blocks created during wiring, so it can be larger than the number of rungs.
        result.addProperty("block_count", wiring.getBlocks().size());
        return result;
    }

    /**
     * Finds the hardware whose simple class name equals the target name, ignoring case. The
     * "universal" family replaces the requested name with a fixed class name. When nothing in the
     * catalogue matches, the factory's maximum hardware is returned, so an unknown name never
     * fails here.
     */
    private static Hardware resolveHardware(String requestedHardwareName, String hardwareFamily) {
        HardwareFactory hf = HardwareFactory.getInstance();
        Hardware[] hardwareCatalogue = hf.getAvailableHardware();
        String targetName = "universal".equalsIgnoreCase(hardwareFamily) ? "Logo8_1" : requestedHardwareName;
        for (Hardware hw : hardwareCatalogue) {
            if (hw.getClass().getSimpleName().equalsIgnoreCase(targetName)) {
                return hw;
            }
        }
        return hf.getMaxHardware();
    }

    /**
     * True if any rung's op, after upper-casing, is in GF_GATE_OPS. Every rung must have an "op"
     * member, or the get returns null and the call throws.
     */
    private static boolean specHasGfGates(JsonObject spec) {
        if (!spec.has("rungs")) return false;
        JsonArray rungs = spec.getAsJsonArray("rungs");
        for (JsonElement rEl : rungs) {
            JsonObject rung = rEl.getAsJsonObject();
            String op = rung.get("op").getAsString().toUpperCase(Locale.ROOT);
            if (GF_GATE_OPS.contains(op)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Wires a LAD diagram in three passes over the rungs. The first pass creates one target per
     * rung and registers it in producedOutputs under the upper-cased address, so contacts anywhere
     * in the spec, even before the rung that defines them, resolve to the block that drives that
     * address. The second pass wires gate groups; the third wires analog, auxiliary and main
     * contact inputs.
     */
    private static void buildKopWiringDiagram(LogoDrawingKOP drawing, WiringDiagramKop wiring, JsonObject spec) throws Exception {
        // Every branch and every auxiliary contact starts from output 0 of this rail block.
        Block leftPowerRailBlock = wiring.getLeftPowerRailBlock();
        // Address-to-block map shared by all passes and by the resolve helpers, which also add the
        // source blocks they create. It is keyed by upper-cased address.
        HashMap<String, Block> producedOutputs = new HashMap<String, Block>();

        JsonArray rungs = spec.has("rungs") ? spec.getAsJsonArray("rungs") : new JsonArray();
        List<JsonObject> rungList = new ArrayList<JsonObject>();

        // Identity map because two rungs with equal content would be equal JsonObjects and would
        // overwrite each other's entry in a hash map.
        Map<JsonObject, Block> rungToCoil = new IdentityHashMap<JsonObject, Block>();
        // Insertion order is kept, so gate groups are wired in the order their addresses first
        // appear. All gate rungs with the same address form one group.
        Map<String, List<JsonObject>> gfGroups = new LinkedHashMap<String, List<JsonObject>>();

        for (JsonElement rEl : rungs) {
            JsonObject rung = rEl.getAsJsonObject();
            rungList.add(rung);
            String opStr = rung.get("op").getAsString().toUpperCase(Locale.ROOT);
            String addrStr = rung.get("address").getAsString().trim();
            String aKey = addrStr.toUpperCase(Locale.ROOT);
            String lbl = rung.has("label") ? rung.get("label").getAsString().trim() : "";

            if (GF_GATE_OPS.contains(opStr)) {
                // Gate results go to an internal marker driven by a coil; the contacts are wired later
                gfGroups.computeIfAbsent(aKey, t -> new ArrayList<JsonObject>()).add(rung);
                // Only the first gate rung for an address creates the marker and coil. The marker
                // is registered under the address so contacts read it, and the coil under a
                // prefixed key so the second pass can find and wire it.
                if (!producedOutputs.containsKey(aKey)) {
                    InternMarkerBlock marker = wiring.getFreeInternMarkerBlock(null);
                    CoilBlock coil = new CoilBlock(wiring);
                    coil.setReferencedOutputBlock(marker);
                    wiring.insert(coil);
                    producedOutputs.put(aKey, marker);
                    producedOutputs.put("__GF_COIL__" + aKey, coil);
                }
                continue;
            }

            // A non-gate rung whose address is reused by an earlier rung may get the same block
            // back from createKopTargetBlock, with its parameters configured again.
            Block kopTarget = createKopTargetBlock(wiring, opStr, addrStr, rung, producedOutputs);
            if (kopTarget != null) {
                if (!lbl.isEmpty()) {
                    try {
                        if (kopTarget.supportsUserDefinedName()) {
                            kopTarget.setUserDefinedName(lbl);
                        }
                    } catch (Exception ignored) {
                    }
                    attachComment(drawing, kopTarget, lbl);
                }
                // For a coil, the address is mapped to the block the coil drives, for example Q1,
                // not to the coil itself, so contacts on that address read the output.
                if (kopTarget instanceof CoilBlock) {
                    Block referencedOutput = ((CoilBlock) kopTarget).getReferencedOutputBlock();
                    if (referencedOutput != null) {
                        producedOutputs.put(aKey, referencedOutput);
                    }
                } else {
                    producedOutputs.put(aKey, kopTarget);
                }
                rungToCoil.put(rung, kopTarget);
            }
        }

        // A group's op comes from its first rung only; later rungs in the group contribute only
        // their input addresses through collectGfPinAddresses.
        for (Map.Entry<String, List<JsonObject>> ge : gfGroups.entrySet()) {
            String tgtKey = ge.getKey();
            List<JsonObject> rgs = ge.getValue();
            Block outAnchor = producedOutputs.get("__GF_COIL__" + tgtKey);
            if (outAnchor instanceof CoilBlock && !rgs.isEmpty()) {
                CoilBlock coil = (CoilBlock) outAnchor;
                JsonObject firstRg = rgs.get(0);
                String gfOp = firstRg.get("op").getAsString().toUpperCase(Locale.ROOT);
                List<String> srcAddrs = collectGfPinAddresses(rgs);
                wireKopGfEquivalent(wiring, leftPowerRailBlock, coil, gfOp, srcAddrs, producedOutputs);
            }
        }

        // Third pass, in spec order. It runs only after every target exists, so each contact
        // source can be resolved.
        for (JsonObject rung : rungList) {
            String opStr = rung.get("op").getAsString().toUpperCase(Locale.ROOT);
            if (GF_GATE_OPS.contains(opStr)) {
                continue;
            }

            Block kopTarget = rungToCoil.get(rung);
            if (kopTarget == null) continue;

            wireKopAnalogInputsIfPresent(wiring, leftPowerRailBlock, kopTarget, opStr, rung, producedOutputs);
            wireKopAuxBinaryInputsIfPresent(wiring, leftPowerRailBlock, kopTarget, rung, producedOutputs);

            // These ops get only their analog and auxiliary inputs wired; their main binary input
            // is left unconnected.
            if ("AOUT".equals(opStr) || "WTMR".equals(opStr) || "YTMR".equals(opStr) || "ASTRO".equals(opStr) || "F2I".equals(opStr)) {
                continue;
            }

            // The rung's "pin" names the input to drive. With no pin, or with an unmatched name,
            // findBinaryInPin falls back to the first connectable binary input.
            InBlockConnector mainIn = findBinaryInPin(kopTarget, rung.has("pin") ? rung.get("pin").getAsString() : "");
            if (mainIn != null) {
                JsonArray branches = rung.has("branches") ? rung.getAsJsonArray("branches") : new JsonArray();
                // No branches means the input is tied straight to the rail, so the target is
                // always powered.
                if (branches.size() == 0) {
                    mainIn.connect(leftPowerRailBlock.getOutConnector(0));
                } else {
                    for (JsonElement bEl : branches) {
                        JsonArray branchArr = bEl.getAsJsonArray();
                        // An empty branch inside the list also ties the input to the rail, in
                        // parallel with the other branches.
                        if (branchArr.size() == 0) {
                            mainIn.connect(leftPowerRailBlock.getOutConnector(0));
                            continue;
                        }

                        // Each branch is a series chain of contacts starting at the left power rail
                        OutBlockConnector chainToMerge = leftPowerRailBlock.getOutConnector(0);
                        for (JsonElement cEl : branchArr) {
                            JsonObject c = cEl.getAsJsonObject();
                            String cAddr = c.get("address").getAsString().trim();
                            boolean neg = c.has("negated") && c.get("negated").getAsBoolean();

                            // A plain HI contact would only repeat the rail's true signal, so it
                            // is skipped. A negated HI still becomes a contact and goes through
                            // the normal source lookup.
                            if ("HI".equalsIgnoreCase(cAddr) && !neg) {
                                continue;
                            }

                            // Throws IllegalArgumentException for an address that cannot be
                            // resolved or created, which stops the whole compile.
                            Block srcBlock = resolveKopContactSource(wiring, cAddr, producedOutputs);
                            ContactBlock cb = neg
                                    ? new NegativContactBlock(wiring, srcBlock)
                                    : new ContactBlock(wiring, srcBlock);
                            wiring.insert(cb);
                            cb.getInConnector(0).connect(chainToMerge);
                            chainToMerge = cb.getOutConnector(0);
                        }
                        // Every branch end is connected to the same input, so the branches form
                        // parallel paths into it.
                        mainIn.connect(chainToMerge);
                    }
                }
            }
        }

        // Called once, after every contact has been created, so all of them are registered.
        wiring.registerContactsAsBlockNameChangedListener();
    }

    /**
     * Returns the input addresses of a gate group, with "!" marking negation. The first rung's
     * in1..in4 take priority when any of them is non-blank. Otherwise each rung in the group
     * contributes the first contact of its first branch. For example, two rungs with branches
     * [[I1]] and [[!I2]] give ["I1", "!I2"]. The list is empty when neither form is present.
     */
    private static List<String> collectGfPinAddresses(List<JsonObject> rgs) {
        List<String> pins = new ArrayList<String>();
        JsonObject firstRg = rgs.get(0);
        // Only the first rung's pins are read here; pins on later rungs in the group are ignored
        // once the first rung has any.
        for (String pin : new String[]{"in1", "in2", "in3", "in4"}) {
            if (firstRg.has(pin) && !firstRg.get(pin).getAsString().trim().isEmpty()) {
                pins.add(firstRg.get(pin).getAsString().trim());
            }
        }
        if (!pins.isEmpty()) return pins;

        for (JsonObject rg : rgs) {
            if (rg.has("branches")) {
                JsonArray branches = rg.getAsJsonArray("branches");
                if (branches.size() > 0 && branches.get(0).getAsJsonArray().size() > 0) {
                    JsonObject c = branches.get(0).getAsJsonArray().get(0).getAsJsonObject();
                    String cAddr = c.get("address").getAsString().trim();
                    boolean neg = c.has("negated") && c.get("negated").getAsBoolean();
                    pins.add((neg ? "!" : "") + cAddr);
                }
            }
        }
        return pins;
    }

    // Expresses a logic gate as ladder branches of (negated) contacts feeding the coil
    private static void wireKopGfEquivalent(WiringDiagramKop wiring, Block leftRail,
                                            CoilBlock coil, String gfOp, List<String> pins,
                                            Map<String, Block> producedOutputs) {
        // Wires a gate group's marker coil. Each ladder branch is a series chain of contacts from
        // the rail, ending at the coil input or, for edge gates, at the gate's next input.
        InBlockConnector coilIn = coil.getInConnector(0);

        // A gate group without inputs leaves the coil permanently powered from the rail.
        if (pins.isEmpty()) {
            coilIn.connect(leftRail.getOutConnector(0));
            return;
        }

        // An edge gate stays a block between its contacts and the coil, so that it keeps its pulse
        Block edgeGate = gfOp.endsWith("_EDGE") ? instantiateFunctionBlock(wiring, gfOp, null) : null;
        // The edge gate's output drives the coil, and each ladder branch below then feeds the
        // gate's next input instead of the coil.
        if (edgeGate != null) {
            wiring.insert(edgeGate);
            coilIn.connect(edgeGate.getOutConnector(0));
        }

        // Gate to branch mapping. NOT gives one branch with the first pin inverted. XOR with two
        // or more pins gives (p1 and not p2) or (not p1 and p2); further pins are ignored. OR and
        // edge gates give one branch per pin. NAND gives one branch per inverted pin, so NAND(I1,
        // I2) becomes [!I1] or [!I2]. NOR gives one series branch of inverted pins. AND, and XOR
        // with one pin, give one series branch.
        List<List<String>> ladderBranches = new ArrayList<List<String>>();

        if ("NOT".equals(gfOp)) {
            ladderBranches.add(Collections.singletonList(toggleNeg(pins.get(0))));
        } else if ("XOR".equals(gfOp) && pins.size() >= 2) {
            String p1 = pins.get(0);
            String p2 = pins.get(1);
            ladderBranches.add(Arrays.asList(p1, toggleNeg(p2)));
            ladderBranches.add(Arrays.asList(toggleNeg(p1), p2));
        } else if ("OR".equals(gfOp) || edgeGate != null) {
            for (String p : pins) {
                ladderBranches.add(Collections.singletonList(p));
            }
        } else if ("NAND".equals(gfOp)) {
            for (String p : pins) {
                ladderBranches.add(Collections.singletonList(toggleNeg(p)));
            }
        } else if ("NOR".equals(gfOp)) {
            List<String> norMergeBranch = new ArrayList<String>();
            for (String p : pins) {
                norMergeBranch.add(toggleNeg(p));
            }
            ladderBranches.add(norMergeBranch);
        } else {
            ladderBranches.add(new ArrayList<String>(pins));
        }

        // Advances once per branch, so for an edge gate the first branch goes to input 0, the next
        // to input 1, and so on.
        int gatePin = 0;
        for (List<String> branch : ladderBranches) {
            OutBlockConnector branchOutEnd = leftRail.getOutConnector(0);
            for (String pin : branch) {
                boolean neg = pin.startsWith("!");
                String realAddr = neg ? pin.substring(1) : pin;
                Block srcBlock = resolveKopContactSource(wiring, realAddr, producedOutputs);

                ContactBlock cb = neg
                        ? new NegativContactBlock(wiring, srcBlock)
                        : new ContactBlock(wiring, srcBlock);
                wiring.insert(cb);
                cb.getInConnector(0).connect(branchOutEnd);
                branchOutEnd = cb.getOutConnector(0);
            }
            (edgeGate != null ? edgeGate.getInConnector(gatePin++) : coilIn).connect(branchOutEnd);
        }
    }

    /**
     * Flips the "!" marker: "I1" becomes "!I1" and "!I1" becomes "I1", so inverting an already
     * negated pin removes the negation.
     */
    private static String toggleNeg(String pin) {
        return pin.startsWith("!") ? pin.substring(1) : "!" + pin;
    }

    /**
     * Wires a rung's analog inputs. "src" takes precedence over "ax". AOUT uses only the pin named
     * "1". PI uses "pv", falling back to the ax source, on pin "PV". Every other op tries Ax and
     * Ay. Blank addresses are skipped.
     */
    private static void wireKopAnalogInputsIfPresent(WiringDiagramKop wiring, Block leftRail, Block target,
                                                     String op, JsonObject rung, Map<String, Block> producedOutputs) {
        String ax = (rung.has("src")) ? rung.get("src").getAsString().trim()
                : (rung.has("ax") ? rung.get("ax").getAsString().trim() : "");
        String ay = rung.has("ay") ? rung.get("ay").getAsString().trim() : "";
        String pvSrc = rung.has("pv") ? rung.get("pv").getAsString().trim() : "";

        if ("AOUT".equals(op)) {
            if (!ax.isEmpty()) wireSingleKopAnalogPin(wiring, leftRail, target, "1", ax, producedOutputs);
            return;
        }
        if ("PI".equals(op)) {
            String pvAddress = !pvSrc.isEmpty() ? pvSrc : ax;
            if (!pvAddress.isEmpty()) wireSingleKopAnalogPin(wiring, leftRail, target, "PV", pvAddress, producedOutputs);
            return;
        }

        if (!ax.isEmpty()) wireSingleKopAnalogPin(wiring, leftRail, target, "Ax", ax, producedOutputs);
        if (!ay.isEmpty()) wireSingleKopAnalogPin(wiring, leftRail, target, "Ay", ay, producedOutputs);
    }

    /**
     * Connects one analog pin through an analog contact fed from the rail. Pins that do not exist
     * or are already linked are left alone, and an unresolved source is skipped silently.
     */
    private static void wireSingleKopAnalogPin(WiringDiagramKop wiring, Block leftRail, Block target,
                                               String targetPin, String sourceAddr, Map<String, Block> producedOutputs) {
        InBlockConnector ain = findAnalogInPin(target, targetPin);
        if (ain != null && ain.getLinkedConnector() == null) {
            Block srcBlock = resolveKopAnalogSource(wiring, sourceAddr, producedOutputs);
            if (srcBlock == null) return;

            AnalogContactBlock ac = new AnalogContactBlock(wiring, srcBlock);
            wiring.insert(ac);
            ac.getInConnector(0).connect(leftRail.getOutConnector(0));
            ain.connect(ac.getOutConnector(0));
        }
    }

    /**
     * Resolves an analog source in this order: producedOutputs, where an analog coil maps to the
     * block it drives; the diagram's available analog contact sources by base address; a new
     * network node for NAIn; the hardware's analog output for the address. Otherwise it returns
     * null. For example, "NAI3" creates node 3 and registers it, so later references reuse that
     * node.
     */
    private static Block resolveKopAnalogSource(WiringDiagramKop wiring, String address, Map<String, Block> producedOutputs) {
        String key = address.trim().toUpperCase(Locale.ROOT);
        if (producedOutputs.containsKey(key)) {
            Block prod = producedOutputs.get(key);
            if (prod instanceof AnalogCoilBlock) {
                return ((AnalogCoilBlock) prod).getReferencedOutputBlock();
            }
            return prod;
        }

        try {
            List avail = wiring.getAvailableAnalogContactSourceBlocks(null);
            if (avail != null) {
                for (Object b : avail) {
                    Block blk = (Block) b;
                    if (baseAddrToken(blk.getNumberString()).equalsIgnoreCase(key)) {
                        return blk;
                    }
                }
            }
        } catch (Exception ignored) {
        }

        // Checked after the lookups above so that an existing NAI block is reused instead of
        // duplicated.
        if (key.matches("^NAI\\d+$")) {
            int n = Integer.parseInt(key.substring(3));
            AnalogNetworkNodeBlock anb = new AnalogNetworkNodeBlock(wiring);
            anb.setNumber(n);
            wiring.insert(anb);
            producedOutputs.put(key, anb);
            return anb;
        }
        OutputBlock aout = wiring.getAnalogOutputBlock(address);
        if (aout != null) return aout;
        return null;
    }

    /**
     * Wires optional binary side inputs. Each rung key (in_src, s1_src, s2_src, dir_src, r_src)
     * names the pin it drives. Only pins that exist and are still unlinked are wired. A leading
     * "!" makes a negated contact.
     */
    private static void wireKopAuxBinaryInputsIfPresent(WiringDiagramKop wiring, Block leftRail, Block target,
                                                        JsonObject rung, Map<String, Block> producedOutputs) {
        String[][] auxMap = {
                {"in_src", "In"},
                {"s1_src", "S1"},
                {"s2_src", "S2"},
                {"dir_src", "Dir"},
                {"r_src", "R"}
        };
        for (String[] am : auxMap) {
            if (rung.has(am[0])) {
                String m = rung.get(am[0]).getAsString().trim();
                if (!m.isEmpty()) {
                    InBlockConnector in = findBinaryInPin(target, am[1]);
                    if (in != null && in.getLinkedConnector() == null) {
                        boolean neg = m.startsWith("!");
                        String addr = neg ? m.substring(1) : m;
                        // A plain HI ties the pin directly to the rail without a contact. "!HI"
                        // goes through normal source resolution instead.
                        if ("HI".equalsIgnoreCase(addr) && !neg) {
                            in.connect(leftRail.getOutConnector(0));
                        } else {
                            Block srcBlock = resolveKopContactSource(wiring, addr, producedOutputs);
                            ContactBlock cb = neg
                                    ? new NegativContactBlock(wiring, srcBlock)
                                    : new ContactBlock(wiring, srcBlock);
                            wiring.insert(cb);
                            cb.getInConnector(0).connect(leftRail.getOutConnector(0));
                            in.connect(cb.getOutConnector(0));
                        }
                    }
                }
            }
        }
    }

    /**
     * Resolves a contact's source block in this order: producedOutputs; getContactSourceBlock with
     * the address as given, then upper-cased; the available binary contact sources; any block in
     * the diagram whose canonical or base address matches; a new block for K1-K4, F1-F4, S1.1-S4.8
     * or NIn; the hardware's binary output. If all of these fail it throws. Newly created blocks
     * are registered, so later references reuse them.
     */
    private static Block resolveKopContactSource(WiringDiagramKop wiring, String address, Map<String, Block> producedOutputs) {
        String k = address.trim().toUpperCase(Locale.ROOT);
        if (producedOutputs.containsKey(k)) {
            return producedOutputs.get(k);
        }

        // The original spelling is tried before the upper-cased key, so a lookup that depends on
        // case still has a chance to match.
        Block known = safeContactSource(wiring, address);
        if (known != null) return known;
        known = safeContactSource(wiring, k);
        if (known != null) return known;

        try {
            List avail = wiring.getAvailableBinaryContactSourceBlocks(new NotBlock());
            if (avail != null) {
                for (Object b : avail) {
                    Block blk = (Block) b;
                    if (canonicalBlockAddr(blk).equalsIgnoreCase(k) || baseAddrToken(blk.getNumberString()).equalsIgnoreCase(k)) {
                        return blk;
                    }
                }
            }
        } catch (Exception ignored) {
        }

        // Scanning every block also finds function blocks created by earlier rungs under addresses
        // such as B001.
        for (Object b : wiring.getBlocks()) {
            Block blk = (Block) b;
            if (canonicalBlockAddr(blk).equalsIgnoreCase(k) || baseAddrToken(blk.getNumberString()).equalsIgnoreCase(k)) {
                return blk;
            }
        }

        if (k.matches("^K[1-4]$")) {
            int n = Integer.parseInt(k.substring(1));
            KeyInputBlock kb = new KeyInputBlock(wiring);
            kb.setNumber(n);
            wiring.insert(kb);
            producedOutputs.put(k, kb);
            return kb;
        }
        if (k.matches("^F[1-4]$")) {
            int n = Integer.parseInt(k.substring(1));
            TDFunctionKeyInputBlock fb = new TDFunctionKeyInputBlock(wiring);
            fb.setNumber(n);
            wiring.insert(fb);
            producedOutputs.put(k, fb);
            return fb;
        }
        if (k.matches("^S[1-4]\\.[1-8]$")) {
            ShiftRegisterInputBlock srb = new ShiftRegisterInputBlock(wiring);
            srb.setNumberString(k);
            wiring.insert(srb);
            producedOutputs.put(k, srb);
            return srb;
        }
        if (k.matches("^NI\\d+$")) {
            int n = Integer.parseInt(k.substring(2));
            NetworkNodeBlock nb = new NetworkNodeBlock(wiring);
            nb.setNumber(n);
            wiring.insert(nb);
            producedOutputs.put(k, nb);
            return nb;
        }

        OutputBlock out = wiring.getBinaryOutputBlock(address);
        if (out != null) return out;

        // Aborts the compile; main reports it with the address that could not be resolved.
        throw new IllegalArgumentException("Cannot resolve LOGO! contact source: " + address);
    }

    /**
     * Creates the block that a non-gate LAD rung drives. OUT, COIL and OUTN create a coil (negated
     * for OUTN) on a new NQn block or on the hardware's output for the address. AOUT creates an
     * analog coil on a new NAQn block or on the hardware's analog output. Any other op reuses an
     * existing block with that base address, then a produced entry, and only then creates a
     * numbered function block. Its parameters are applied each time the block is returned.
     */
    private static Block createKopTargetBlock(WiringDiagramKop wiring, String op, String address, JsonObject rung, Map<String, Block> producedOutputs) throws Exception {
        String astr = address.toUpperCase(Locale.ROOT);

        if ("OUT".equals(op) || "COIL".equals(op) || "OUTN".equals(op)) {
            // NQ addresses are matched on the upper-cased copy. Other addresses are looked up on
            // the hardware in the spelling given.
            if (astr.matches("^NQ\\d+$")) {
                int n = Integer.parseInt(astr.substring(2));
                SOutputBlock sOut = new SOutputBlock(wiring);
                sOut.setNumber(n);
                wiring.insert(sOut);

                CoilBlock coil = "OUTN".equals(op) ? new NegativCoilBlock(wiring) : new CoilBlock(wiring);
                coil.setReferencedOutputBlock(sOut);
                wiring.insert(coil);
                return coil;
            }

            // A null result means the hardware has no such output or marker, for example an index
            // past its range, and the compile stops.
            OutputBlock blk = wiring.getBinaryOutputBlock(address);
            if (blk == null) {
                throw new IllegalArgumentException("Output/Marker not available in LOGO! hardware: " + address);
            }
            CoilBlock coil = "OUTN".equals(op) ? new NegativCoilBlock(wiring) : new CoilBlock(wiring);
            coil.setReferencedOutputBlock(blk);
            wiring.insert(coil);
            return coil;
        }

        if ("AOUT".equals(op)) {
            OutputBlock aoBlock;
            if (astr.matches("^NAQ\\d+$")) {
                int n = Integer.parseInt(astr.substring(3));
                SAnalogOutputBlock saOut = new SAnalogOutputBlock(wiring);
                saOut.setNumber(n);
                wiring.insert(saOut);
                aoBlock = saOut;
            } else {
                aoBlock = wiring.getAnalogOutputBlock(address);
            }

            if (aoBlock == null) {
                throw new IllegalArgumentException("Analog Output/Flag not available in LOGO! hardware: " + address);
            }
            AnalogCoilBlock acoil = new AnalogCoilBlock(wiring);
            acoil.setReferencedOutputBlock(aoBlock);
            wiring.insert(acoil);
            return acoil;
        }

        // Lets several rungs target one function block: a later rung with the same address
        // reconfigures the block instead of creating a second one.
        for (Object b : wiring.getBlocks()) {
            Block blk = (Block) b;
            if (baseAddrToken(blk.getNumberString()).equalsIgnoreCase(astr)) {
                configureFunctionBlockParams(blk, op, rung);
                return blk;
            }
        }

        if (producedOutputs.containsKey(astr)) {
            Block prod = producedOutputs.get(astr);
            configureFunctionBlockParams(prod, op, rung);
            return prod;
        }

        // Throws for an op not listed in instantiateFunctionBlock.
        Block fbBlock = instantiateFunctionBlock(wiring, op, rung);
        wiring.insert(fbBlock);
        // The digits after the leading letters become the block number, so "B012" is given number
        // 12.
        applyBlockNumberIfSpecified(fbBlock, astr);
        configureFunctionBlockParams(fbBlock, op, rung);
        return fbBlock;
    }

    private static void buildFbdWiringDiagram(LogoDrawing drawing, WiringDiagram wiring, JsonObject spec) throws Exception {
        // Without gate ops the rungs are built as LAD and converted to FBD
        if (!specHasGfGates(spec)) {
            // A separate LAD drawing and diagram on the same hardware receive the rungs, so the
            // LAD builder's comments land in that drawing's comment manager.
            LogoDrawingKOP drawingKop = new LogoDrawingKOP();
            WiringDiagramKop wiringKop = new WiringDiagramKop(wiring.getHardware());
            drawingKop.setWiringDiagram(wiringKop);
            buildKopWiringDiagram(drawingKop, wiringKop, spec);
            // The drawing now holds a new FBD diagram converted from the LAD one; the wiring
            // passed in is no longer used, which is why compileSpec re-reads it.
            drawing.setWiringDiagram(wiringKop.getFup(wiring.getHardware()));
            // The labels' comments go with the blocks that stay, a coil's to its output
            for (Object b : wiringKop.getBlocks()) {
                // Each comment is read from the LAD drawing, where attachComment stored it, and
                // attached again in the FBD drawing.
                String comment = resolveComment(drawingKop, (Block) b);
                Block kept = b instanceof CoilBlock ? ((CoilBlock) b).getReferencedOutputBlock() : (Block) b;
                if (!comment.isEmpty()) attachComment(drawing, kept, comment);
            }
            return;
        }

        // Direct gate wiring. The first pass creates or reuses one target per upper-cased address;
        // the second wires inputs. As in LAD, a rung may use an address that a later rung defines.
        Map<String, Block> producedOutputs = new LinkedHashMap<String, Block>();
        JsonArray rungs = spec.has("rungs") ? spec.getAsJsonArray("rungs") : new JsonArray();
        List<JsonObject> rungList = new ArrayList<JsonObject>();
        Map<JsonObject, Block> rungToCoil = new IdentityHashMap<JsonObject, Block>();

        for (JsonElement rEl : rungs) {
            JsonObject rung = rEl.getAsJsonObject();
            rungList.add(rung);
            String opStr = rung.get("op").getAsString().toUpperCase(Locale.ROOT);
            String address = rung.get("address").getAsString().trim().toUpperCase(Locale.ROOT);

            // The first rung for an address creates its target. Later rungs with the same address
            // only reconfigure its parameters.
            Block coil = producedOutputs.get(address);
            if (coil == null) {
                coil = createFbdTargetBlock(wiring, opStr, address, rung);
                producedOutputs.put(address, coil);
            } else {
                configureFunctionBlockParams(coil, opStr, rung);
            }

            String lbl = rung.has("label") ? rung.get("label").getAsString().trim() : "";
            if (!lbl.isEmpty()) {
                try {
                    if (coil.supportsUserDefinedName()) {
                        coil.setUserDefinedName(lbl);
                    }
                } catch (Exception ignored) {
                }
                attachComment(drawing, coil, lbl);
            }

            rungToCoil.put(rung, coil);
        }

        // One HighBlock is created on first use and shared by every rung without branches.
        HighBlock highBlock = null;
        for (JsonObject rung : rungList) {
            Block coil = rungToCoil.get(rung);
            if (coil == null) continue;

            String opStr = rung.get("op").getAsString().toUpperCase(Locale.ROOT);
            wireFbdAnalogInputs(wiring, coil, opStr, rung, producedOutputs);
            wireFbdAuxBinaryInputs(wiring, coil, rung, producedOutputs);

            if ("AOUT".equals(opStr) || "WTMR".equals(opStr) || "YTMR".equals(opStr) || "ASTRO".equals(opStr) || "F2I".equals(opStr)) {
                continue;
            }

            // Gate rungs that give in1 or in2 are wired pin by pin to the gate's inputs in order.
            // Pins beyond the gate's input count are ignored, and "!" negates the gate input
            // itself instead of adding a NOT block. Gate rungs without in1 and in2 fall through to
            // branch wiring.
            if (GF_GATE_OPS.contains(opStr) && (rung.has("in1") || rung.has("in2"))) {
                String[] pins = {"in1", "in2", "in3", "in4"};
                List inAll = coil.getAllInConnectors();
                for (int i = 0; i < Math.min(pins.length, inAll.size()); i++) {
                    if (rung.has(pins[i])) {
                        String addr = rung.get(pins[i]).getAsString().trim();
                        if (addr.isEmpty()) continue;
                        // Blank pin values were skipped above, so the "!" check always looks at a
                        // real address.
                        boolean neg = addr.startsWith("!");
                        String realAddr = neg ? addr.substring(1) : addr;
                        Block src = resolveFbdBinarySource(wiring, realAddr, producedOutputs);
                        InBlockConnector ic = (InBlockConnector) inAll.get(i);
                        ic.connect(src.getOutConnector(0));
                        if (neg) {
                            try {
                                ic.setNegated(true);
                            } catch (Exception ignored) {
                            }
                        }
                    }
                }
                continue;
            }

            // A target without any binary input is left with its main input unwired.
            InBlockConnector mainIn = findBinaryInPin(coil, rung.has("pin") ? rung.get("pin").getAsString() : "");
            if (mainIn == null) continue;

            JsonArray branches = rung.has("branches") ? rung.getAsJsonArray("branches") : new JsonArray();
            if (branches.size() == 0) {
                if (highBlock == null) {
                    highBlock = new HighBlock(wiring);
                    wiring.insert(highBlock);
                }
                mainIn.connect(highBlock.getOutConnector(0));
                continue;
            }

            // Shortcut for one branch with one contact: the source drives the input directly and
            // negation is set on the input. OUTN flips it, so OUTN with a negated contact ends up
            // not negated.
            if (branches.size() == 1) {
                JsonArray branch = branches.get(0).getAsJsonArray();
                if (branch.size() == 1) {
                    JsonObject c = branch.get(0).getAsJsonObject();
                    String caddr = c.get("address").getAsString().trim();
                    boolean neg = c.has("negated") && c.get("negated").getAsBoolean();
                    if ("OUTN".equals(opStr)) neg = !neg;
                    Block src = resolveFbdBinarySource(wiring, caddr, producedOutputs);
                    mainIn.connect(src.getOutConnector(0));
                    if (neg) {
                        try {
                            mainIn.setNegated(true);
                        } catch (Exception ignored) {
                        }
                    }
                    continue;
                }
            }

            // Everything else becomes an AND/OR tree. For OUTN the negation is applied once, on
            // the input that receives the tree root.
            OutBlockConnector treeRoot = buildFbdBooleanTree(wiring, branches, producedOutputs);
            mainIn.connect(treeRoot);
            if ("OUTN".equals(opStr)) {
                try {
                    mainIn.setNegated(true);
                } catch (Exception ignored) {
                }
            }
        }
    }

    // Branches become AND terms (or single signals) that are ORed together
    private static OutBlockConnector buildFbdBooleanTree(WiringDiagram wiring, JsonArray branches, Map<String, Block> producedOutputs) {
        // Collects one output per branch. A one-contact branch uses its source directly, or a NOT
        // block when negated, so the value can feed the OR gate. Longer branches become an AND
        // whose inputs carry the negations. Empty branches add nothing. With one product, that
        // product is returned without an OR gate.
        List<OutBlockConnector> products = new ArrayList<OutBlockConnector>();
        for (JsonElement bEl : branches) {
            JsonArray arr = bEl.getAsJsonArray();
            if (arr.size() == 1) {
                JsonObject c = arr.get(0).getAsJsonObject();
                String addr = c.get("address").getAsString().trim();
                boolean neg = c.has("negated") && c.get("negated").getAsBoolean();
                Block src = resolveFbdBinarySource(wiring, addr, producedOutputs);
                if (neg) {
                    NotBlock inv = new NotBlock(wiring);
                    wiring.insert(inv);
                    inv.getInConnector(0).connect(src.getOutConnector(0));
                    products.add(inv.getOutConnector(0));
                } else {
                    products.add(src.getOutConnector(0));
                }
            } else if (arr.size() > 1) {
                AndBlock andBlock = new AndBlock(wiring);
                wiring.insert(andBlock);
                List inAll = gateInputs(wiring, andBlock, arr.size(), () -> new AndBlock(wiring));
                for (int i = 0; i < Math.min(arr.size(), inAll.size()); i++) {
                    JsonObject c = arr.get(i).getAsJsonObject();
                    Block src = resolveFbdBinarySource(wiring, c.get("address").getAsString().trim(), producedOutputs);
                    InBlockConnector ic = (InBlockConnector) inAll.get(i);
                    ic.connect(src.getOutConnector(0));
                    if (c.has("negated") && c.get("negated").getAsBoolean()) {
                        try {
                            ic.setNegated(true);
                        } catch (Exception ignored) {
                        }
                    }
                }
                products.add(andBlock.getOutConnector(0));
            }
        }

        // A single branch needs no OR, so its product goes straight to the caller's input.
        if (products.size() == 1) return products.get(0);

        // More products than one OR gate has inputs are spread over chained OR gates by
        // gateInputs.
        OrBlock orBlock = new OrBlock(wiring);
        wiring.insert(orBlock);
        List orInAll = gateInputs(wiring, orBlock, products.size(), () -> new OrBlock(wiring));
        for (int i = 0; i < Math.min(products.size(), orInAll.size()); i++) {
            ((InBlockConnector) orInAll.get(i)).connect(products.get(i));
        }
        return orBlock.getOutConnector(0);
    }

    // A gate's free inputs for count signals: past its inputs, its last input takes another gate for the rest
    private static List gateInputs(WiringDiagram wiring, Block gate, int count, Supplier<Block> nextGate) {
        // Copied so that removing entries never changes the gate's own connector list. Example, if
        // a gate had 4 inputs and count is 6: the 4th input is connected to a new gate's output
        // and removed, leaving 3 + 4 = 7 free inputs, enough for 6. Free inputs beyond count stay
        // unconnected.
        List inAll = new ArrayList(gate.getAllInConnectors());
        while (inAll.size() < count) {
            Block rest = nextGate.get();
            wiring.insert(rest);
            ((InBlockConnector) inAll.remove(inAll.size() - 1)).connect(rest.getOutConnector(0));
            inAll.addAll(rest.getAllInConnectors());
        }
        return inAll;
    }

    /**
     * Creates a target block for the FBD gate path. OUT, COIL and OUTN map to a new Q, M or NQ
     * block by prefix, and AOUT to a new AQ, AM or NAQ block. Any other op or prefix goes to
     * instantiateFunctionBlock, which throws for the output ops themselves, so an OUT on an
     * address like "X1" fails. Digits after the prefix must parse as an int, or
     * NumberFormatException stops the compile.
     */
    private static Block createFbdTargetBlock(WiringDiagram wiring, String op, String address, JsonObject rung) {
        if ("OUT".equals(op) || "COIL".equals(op) || "OUTN".equals(op)) {
            // "NQ" cannot collide with the "Q" and "M" tests because it begins with N; the same
            // holds for "NAQ" against "AQ" and "AM".
            if (address.startsWith("Q")) {
                OutputBlock q = new OutputBlock(wiring);
                q.setNumber(Integer.parseInt(address.substring(1)));
                wiring.insert(q);
                return q;
            }
            if (address.startsWith("M")) {
                MarkerBlock mb = new MarkerBlock(wiring);
                mb.setNumber(Integer.parseInt(address.substring(1)));
                wiring.insert(mb);
                return mb;
            }
            if (address.startsWith("NQ")) {
                SOutputBlock nq = new SOutputBlock(wiring);
                nq.setNumber(Integer.parseInt(address.substring(2)));
                wiring.insert(nq);
                return nq;
            }
        }

        if ("AOUT".equals(op)) {
            if (address.startsWith("AQ")) {
                AnalogOutputBlock aq = new AnalogOutputBlock(wiring);
                aq.setNumber(Integer.parseInt(address.substring(2)));
                wiring.insert(aq);
                return aq;
            }
            if (address.startsWith("AM")) {
                AnalogMarkerBlock am = new AnalogMarkerBlock(wiring);
                am.setNumber(Integer.parseInt(address.substring(2)));
                wiring.insert(am);
                return am;
            }
            if (address.startsWith("NAQ")) {
                SAnalogOutputBlock naq = new SAnalogOutputBlock(wiring);
                naq.setNumber(Integer.parseInt(address.substring(3)));
                wiring.insert(naq);
                return naq;
            }
        }

        Block b = instantiateFunctionBlock(wiring, op, rung);
        wiring.insert(b);
        applyBlockNumberIfSpecified(b, address);
        configureFunctionBlockParams(b, op, rung);
        return b;
    }

    /**
     * Resolves a binary source for the FBD path. Addresses already driven by a rung come from
     * producedOutputs. Otherwise a new block is made by pattern (HI/HIGH, LO/LOW, In, K1-K4,
     * F1-F4, S1.1-S4.8, NIn, Mn, Qn) and registered, so every later reference shares it. Any other
     * address throws.
     */
    private static Block resolveFbdBinarySource(WiringDiagram wiring, String address, Map<String, Block> producedOutputs) {
        String ak = address.trim().toUpperCase(Locale.ROOT);
        if (producedOutputs.containsKey(ak)) {
            return producedOutputs.get(ak);
        }

        Block b;
        // Each HI or LO reference gets one shared constant block per spelling, because the map key
        // is the spelling; "HI" and "HIGH" would create two blocks.
        if ("HI".equals(ak) || "HIGH".equals(ak)) {
            b = new HighBlock(wiring);
        } else if ("LO".equals(ak) || "LOW".equals(ak)) {
            b = new LowBlock(wiring);
        } else if (ak.matches("^I\\d+$")) {
            b = new InputBlock(wiring);
            b.setNumber(Integer.parseInt(ak.substring(1)));
        } else if (ak.matches("^K[1-4]$")) {
            b = new KeyInputBlock(wiring);
            b.setNumber(Integer.parseInt(ak.substring(1)));
        } else if (ak.matches("^F[1-4]$")) {
            b = new TDFunctionKeyInputBlock(wiring);
            b.setNumber(Integer.parseInt(ak.substring(1)));
        } else if (ak.matches("^S[1-4]\\.[1-8]$")) {
            ShiftRegisterInputBlock srb = new ShiftRegisterInputBlock(wiring);
            srb.setNumberString(ak);
            b = srb;
        } else if (ak.matches("^NI\\d+$")) {
            b = new NetworkNodeBlock(wiring);
            b.setNumber(Integer.parseInt(ak.substring(2)));
        } else if (ak.matches("^M\\d+$")) {
            b = new MarkerBlock(wiring);
            b.setNumber(Integer.parseInt(ak.substring(1)));
        } else if (ak.matches("^Q\\d+$")) {
            b = new OutputBlock(wiring);
            b.setNumber(Integer.parseInt(ak.substring(1)));
        } else {
            throw new IllegalArgumentException("Cannot resolve FBD binary source: " + address);
        }
        // Inserted and registered only after a pattern matched; the throwing branch adds nothing.
        wiring.insert(b);
        producedOutputs.put(ak, b);
        return b;
    }

    /**
     * Analog counterpart for AI, AM and NAI addresses. Any other address, including "", returns
     * null so callers skip the connection instead of failing.
     */
    private static Block resolveFbdAnalogSource(WiringDiagram wiring, String address, Map<String, Block> producedOutputs) {
        String ak = address.trim().toUpperCase(Locale.ROOT);
        if (producedOutputs.containsKey(ak)) return producedOutputs.get(ak);

        Block b;
        if (ak.matches("^AI\\d+$")) {
            b = new AnalogInputBlock(wiring);
            b.setNumber(Integer.parseInt(ak.substring(2)));
        } else if (ak.matches("^AM\\d+$")) {
            b = new AnalogMarkerBlock(wiring);
            b.setNumber(Integer.parseInt(ak.substring(2)));
        } else if (ak.matches("^NAI\\d+$")) {
            b = new AnalogNetworkNodeBlock(wiring);
            b.setNumber(Integer.parseInt(ak.substring(3)));
        } else {
            return null;
        }
        wiring.insert(b);
        producedOutputs.put(ak, b);
        return b;
    }

    /**
     * FBD counterpart of wireKopAnalogInputsIfPresent with the same pin rules, but sources connect
     * directly instead of through analog contacts. Pins are wired only when the pin exists, the
     * source resolves and the pin is still unlinked.
     */
    private static void wireFbdAnalogInputs(WiringDiagram wiring, Block coil, String op, JsonObject rung, Map<String, Block> producedOutputs) {
        String ax = (rung.has("src")) ? rung.get("src").getAsString().trim()
                : (rung.has("ax") ? rung.get("ax").getAsString().trim() : "");
        String ay = rung.has("ay") ? rung.get("ay").getAsString().trim() : "";
        String pvSrc = rung.has("pv") ? rung.get("pv").getAsString().trim() : "";

        if ("AOUT".equals(op) && !ax.isEmpty()) {
            InBlockConnector ain = findAnalogInPin(coil, "1");
            Block src = resolveFbdAnalogSource(wiring, ax, producedOutputs);
            if (ain != null && src != null && ain.getLinkedConnector() == null) {
                ain.connect(src.getOutConnector(0));
            }
            return;
        }
        if ("PI".equals(op)) {
            // With neither pv nor ax, pvAddress is "", the analog resolver returns null, and the
            // PV pin stays open.
            String pvAddress = !pvSrc.isEmpty() ? pvSrc : ax;
            InBlockConnector ain = findAnalogInPin(coil, "PV");
            Block src = resolveFbdAnalogSource(wiring, pvAddress, producedOutputs);
            if (ain != null && src != null && ain.getLinkedConnector() == null) {
                ain.connect(src.getOutConnector(0));
            }
            return;
        }

        if (!ax.isEmpty()) {
            InBlockConnector ain = findAnalogInPin(coil, "Ax");
            Block src = resolveFbdAnalogSource(wiring, ax, producedOutputs);
            if (ain != null && src != null && ain.getLinkedConnector() == null) ain.connect(src.getOutConnector(0));
        }
        if (!ay.isEmpty()) {
            InBlockConnector ain = findAnalogInPin(coil, "Ay");
            Block src = resolveFbdAnalogSource(wiring, ay, producedOutputs);
            if (ain != null && src != null && ain.getLinkedConnector() == null) ain.connect(src.getOutConnector(0));
        }
    }

    /**
     * FBD counterpart of the auxiliary-input wiring. A "!" prefix sets negation on the pin, and HI
     * needs no special case because the resolver supplies a shared HighBlock.
     */
    private static void wireFbdAuxBinaryInputs(WiringDiagram wiring, Block coil, JsonObject rung, Map<String, Block> producedOutputs) {
        String[][] auxMap = {
                {"in_src", "In"},
                {"s1_src", "S1"},
                {"s2_src", "S2"},
                {"dir_src", "Dir"},
                {"r_src", "R"}
        };
        for (String[] am : auxMap) {
            if (rung.has(am[0])) {
                String m = rung.get(am[0]).getAsString().trim();
                if (!m.isEmpty()) {
                    InBlockConnector ain = findBinaryInPin(coil, am[1]);
                    if (ain != null && ain.getLinkedConnector() == null) {
                        boolean neg = m.startsWith("!");
                        String addr = neg ? m.substring(1) : m;
                        // Unresolvable addresses throw here as well, so a misspelled side input
                        // stops the compile.
                        Block src = resolveFbdBinarySource(wiring, addr, producedOutputs);
                        ain.connect(src.getOutConnector(0));
                        if (neg) {
                            try {
                                ain.setNegated(true);
                            } catch (Exception ignored) {
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Maps an upper-cased op and its aliases to a new, not yet inserted block; callers insert it.
     * Aliases share one class, for example TON and ONDELAY.
     */
    private static Block instantiateFunctionBlock(WiringDiagram wiring, String op, JsonObject rung) {
        switch (op) {
            case "AND":
                return new AndBlock(wiring);
            case "AND_EDGE":
            case "PEC_AND":
                return new PecAndBlock(wiring);
            case "NAND":
                return new NandBlock(wiring);
            case "NAND_EDGE":
            case "PEC_NAND":
                return new PecNandBlock(wiring);
            case "OR":
                return new OrBlock(wiring);
            case "NOR":
                return new NorBlock(wiring);
            case "XOR":
                return new XorBlock(wiring);
            case "NOT":
            case "INV":
                return new NotBlock(wiring);
            case "TON":
            case "ONDELAY":
                return new OnDelayBlock(wiring);
            case "TOF":
            case "OFFDELAY":
                return new OffDelayBlock(wiring);
            case "TONOFF":
                return new OnOffDelayBlock(wiring);
            case "TONR":
            case "RET_ONDELAY":
                return new RetentiveOnDelayBlock(wiring);
            case "TP":
            case "WIPE":
            case "WIPING":
                return new WipingRelayBlock(wiring);
            case "EWIPE":
            case "WIPE_EDGE":
                return new WipingRelayPECBlock(wiring);
            case "APG":
            case "ASYM_PULSE":
                return new AsymPulseGeneratorBlock(wiring);
            case "SPG":
            case "SYM_PULSE":
                return new SymPulseGeneratorBlock(wiring);
            case "RAND":
            case "RANDOM":
                return new RandomBlock(wiring);
            case "STAIRS":
            case "STAIRWAY":
                return new StairsSwitchBlock(wiring);
            case "MSW":
            case "COMFORT_SW":
                return new ComfortSwitchBlock(wiring);
            case "WTMR":
            case "WEEKLY":
            case "CLOCK":
                return new ClockBlock(wiring);
            case "YTMR":
            case "YEARLY":
                return new YearClockBlock(wiring);
            case "ASTRO":
                return new AstronomicalClockBlock(wiring);
            case "SWATCH":
            case "STOPWATCH":
                return new StopWatchBlock(wiring);
            // Both count directions map to the same counter block; the direction is not set here.
            case "CTU":
            case "CTD":
            case "CNTR":
            case "COUNTER":
                return new CounterBlock(wiring);
            case "OTMR":
            case "HOURS":
                return new HoursCounterBlock(wiring);
            case "FTRG":
            case "FREQ":
                return new TriggerBlock(wiring);
            case "ATRG":
                return new AnalogTriggerBlock(wiring);
            case "ACOMP":
            case "ACMP":
                return new AnalogComparatorBlock(wiring);
            case "ADIF":
                return new AnalogDeltaTriggerBlock(wiring);
            case "AWD":
                return new AnalogWatchdogBlock(wiring);
            case "AAMP":
            case "AMP":
                return new AmplifierBlock(wiring);
            case "AMUX":
                return new AnalogMuxBlock(wiring);
            case "ARAMP":
            case "RAMP":
                return new RampControlBlock(wiring);
            case "PI":
            case "PID":
                return new PIDBlock(wiring);
            case "PWM":
                return new PWMBlock(wiring);
            case "AMATH":
            case "MATH":
                return new AnalogMathsBlock(wiring);
            case "MERR":
                return new MathDetectionBlock(wiring);
            case "AFILT":
                return new AnalogFilterBlock(wiring);
            case "AMINMAX":
            case "MAXMIN":
                return new MaxMinBlock(wiring);
            case "AAVG":
            case "AVERAGE":
                return new AverageValueBlock(wiring);
            case "F2I":
                return new Float2IntegerBlock(wiring);
            case "I2F":
                return new Integer2FloatBlock(wiring);
            case "RS":
            case "SR":
            case "LATCH":
                return new LatchingRelayBlock(wiring);
            case "PR":
            case "PRELAY":
            case "PULSE_RELAY":
                return new PulseRelayBlock(wiring);
            case "MSG":
            case "MESSAGE":
            case "SCREEN":
                return new MessageBlock(wiring);
            case "SKEY":
            case "SOFTKEY":
                return new SoftkeyBlock(wiring);
            case "SREG":
            case "SHIFT":
                return new ShiftRegisterBlock(wiring);
            case "DLOG":
            case "DATALOG":
                return new DataLogBlock(wiring);
        }
        // Reached for any op missing from the switch, including lower-case spellings, since
        // callers upper-case before calling.
        throw new IllegalArgumentException("Unsupported LOGO! Function Block op: " + op);
    }

    /**
     * Strips leading capital letters and parses the remainder as the block number, for example
     * "B012" gives 12. A remainder that does not parse, such as "1.5" from "T1.5", or an address
     * of letters only, leaves the number unchanged.
     */
    private static void applyBlockNumberIfSpecified(Block b, String address) {
        try {
            String numOnly = address.replaceAll("^[A-Z]+", "");
            if (!numOnly.isEmpty()) {
                b.setNumber(Integer.parseInt(numOnly));
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Applies rung keys to a block's parameter. As on the read side, every matching parameter type
     * is handled. Absent keys keep the library defaults, and each section's failures are swallowed
     * so the rest still apply. Blocks without a parameter are left untouched.
     */
    private static void configureFunctionBlockParams(Block b, String op, JsonObject rung) {
        BlockParameter p = b.getParameter();
        if (p == null) return;

        // The setter is found by reflection, so parameter classes without a public
        // setRemanence(boolean) simply keep their retentivity.
        if (rung.has("rem")) {
            boolean rem = rung.get("rem").getAsBoolean();
            try {
                p.getClass().getMethod("setRemanence", boolean.class).invoke(p, rem);
            } catch (Exception ignored) {
            }
        }

        // A single-time block takes time_ms, converted by buildTimeUnitFromMs into the coarsest
        // unit that fits.
        if (p instanceof TimeProtectionParameter && rung.has("time_ms")) {
            long ms = rung.get("time_ms").getAsLong();
            setTimerMilliseconds((TimeProtectionParameter) p, ms);
        }

        // th_ms wins over time_ms for the high time, and tl_ms defaults to the high time. For
        // example, only time_ms 2000 sets both times to 2 s.
        if (p instanceof Time2ProtectionParameter && (rung.has("th_ms") || rung.has("time_ms"))) {
            long thMs = rung.has("th_ms") ? rung.get("th_ms").getAsLong() : rung.get("time_ms").getAsLong();
            long tlMs = rung.has("tl_ms") ? rung.get("tl_ms").getAsLong() : thMs;
            setDualTimerMilliseconds((Time2ProtectionParameter) p, thMs, tlMs);
        }

        if (p instanceof CounterParameter) {
            CounterParameter cp = (CounterParameter) p;
            try {
                if (rung.has("on_threshold") && cp.getOn() != null) cp.getOn().setIntValue(rung.get("on_threshold").getAsInt());
                if (rung.has("off_threshold") && cp.getOff() != null) cp.getOff().setIntValue(rung.get("off_threshold").getAsInt());
                if (rung.has("start_value") && cp.getStartValue() != null) cp.getStartValue().setCurrentValue(rung.get("start_value").getAsInt());
            } catch (Exception ignored) {
            }
        }

        if (p instanceof HoursCounterParameter) {
            HoursCounterParameter hp = (HoursCounterParameter) p;
            try {
                if (rung.has("mi_min")) hp.setMaintenanceInterval(rung.get("mi_min").getAsInt());
                if (rung.has("ot_min")) hp.setOperatingTimeStart(rung.get("ot_min").getAsInt());
            } catch (Exception ignored) {
            }
        }

        if (p instanceof TriggerParameter) {
            TriggerParameter tp = (TriggerParameter) p;
            try {
                if (rung.has("on_threshold")) tp.setOnThreshold(rung.get("on_threshold").getAsInt());
                if (rung.has("off_threshold")) tp.setOffThreshold(rung.get("off_threshold").getAsInt());
            } catch (Exception ignored) {
            }
        }

        if (p instanceof ShiftRegisterParameter) {
            ShiftRegisterParameter srp = (ShiftRegisterParameter) p;
            try {
                // Converts the 1-based reg and bit from the spec to 0-based, floored at 0. Without
                // "reg" the index is reset to 0; without "bit" the bit is left as is.
                srp.setIndex(rung.has("reg") ? Math.max(0, rung.get("reg").getAsInt() - 1) : 0);
                if (rung.has("bit")) srp.setOutputBit(Math.max(0, rung.get("bit").getAsInt() - 1));
            } catch (Exception ignored) {
            }
        }

        if (p instanceof Analog) {
            Analog ap = (Analog) p;
            try {
                // Stored in hundredths and rounded, so gain 0.5 becomes 50, the inverse of the
                // export.
                if (rung.has("gain")) ap.setGain((int) Math.round(rung.get("gain").getAsDouble() * 100.0));
                if (rung.has("offset")) ap.setOffset(rung.get("offset").getAsInt());
                if (rung.has("decimal_place")) ap.setDecimalPlace(rung.get("decimal_place").getAsInt());
            } catch (Exception ignored) {
            }
        }

        if (p instanceof AnalogTriggerParameter) {
            AnalogTriggerParameter atp = (AnalogTriggerParameter) p;
            try {
                if (rung.has("on_threshold")) atp.setOnTrigger(rung.get("on_threshold").getAsInt());
                if (rung.has("off_threshold")) atp.setOffTrigger(rung.get("off_threshold").getAsInt());
            } catch (Exception ignored) {
            }
        }

        if (p instanceof AnalogDeltaTriggerParameter && rung.has("delta")) {
            try {
                ((AnalogDeltaTriggerParameter) p).setDelta(rung.get("delta").getAsInt());
            } catch (Exception ignored) {
            }
        }

        if (p instanceof AnalogComparatorParameter) {
            AnalogComparatorParameter acp = (AnalogComparatorParameter) p;
            try {
                if (rung.has("on_threshold")) acp.setOn(rung.get("on_threshold").getAsInt());
                if (rung.has("off_threshold")) acp.setOff(rung.get("off_threshold").getAsInt());
            } catch (Exception ignored) {
            }
        }

        if (p instanceof AnalogWatchdogParameter) {
            AnalogWatchdogParameter awp = (AnalogWatchdogParameter) p;
            try {
                if (rung.has("delta1")) awp.setDelta01(rung.get("delta1").getAsInt());
                if (rung.has("delta2")) awp.setDelta02(rung.get("delta2").getAsInt());
            } catch (Exception ignored) {
            }
        }

        if (p instanceof AnalogMuxParameter) {
            AnalogMuxParameter mux = (AnalogMuxParameter) p;
            try {
                if (rung.has("v1") && mux.getP1Properties() != null) mux.getP1Properties().setIntValue(rung.get("v1").getAsInt());
                if (rung.has("v2") && mux.getP2Properties() != null) mux.getP2Properties().setIntValue(rung.get("v2").getAsInt());
                if (rung.has("v3") && mux.getP3Properties() != null) mux.getP3Properties().setIntValue(rung.get("v3").getAsInt());
                if (rung.has("v4") && mux.getP4Properties() != null) mux.getP4Properties().setIntValue(rung.get("v4").getAsInt());
            } catch (Exception ignored) {
            }
        }

        if (p instanceof RampControlParameter) {
            RampControlParameter rcp = (RampControlParameter) p;
            try {
                if (rung.has("l1") && rcp.getRamp1() != null) rcp.getRamp1().setIntValue(rung.get("l1").getAsInt());
                if (rung.has("l2") && rcp.getRamp2() != null) rcp.getRamp2().setIntValue(rung.get("l2").getAsInt());
                // The property object is changed and then passed back through its setter, so the
                // parameter takes the new value even if the getter returned a copy.
                if (rung.has("max_output") && rcp.getMaxOutput() != null) {
                    IntValueProperties maxOutProp = rcp.getMaxOutput();
                    maxOutProp.setCurrentValue(rung.get("max_output").getAsInt());
                    rcp.setMaxOutput(maxOutProp);
                }
            } catch (Exception ignored) {
            }
        }

        if (p instanceof PIDParameter) {
            PIDParameter pp = (PIDParameter) p;
            try {
                if (rung.has("sp") && pp.getSetpoint() != null) pp.getSetpoint().setIntValue(rung.get("sp").getAsInt());
                if (rung.has("mq") && pp.getManualOutput() != null) pp.getManualOutput().setIntValue(rung.get("mq").getAsInt());
                if (rung.has("kc") && pp.getLoopGainProperties() != null) {
                    DoubleValueProperties kProp = pp.getLoopGainProperties();
                    kProp.setCurrentValue(rung.get("kc").getAsDouble());
                    pp.setLoopGainProperties(kProp);
                }
                if (rung.has("dir")) {
                    String dirStr = rung.get("dir").getAsString().trim();
                    if (!dirStr.isEmpty()) {
                        // Only the first character of "dir" is stored; for example "up" stores
                        // 'u'. A blank value leaves the direction unchanged.
                        pp.setDirection(dirStr.charAt(0));
                    }
                }
                if (rung.has("ti_ms") && pp.getIntegralTime() != null) {
                    TimeValueProperties intProp = pp.getIntegralTime();
                    intProp.setCurrentValue(buildTimeUnitFromMs(rung.get("ti_ms").getAsLong()));
                    pp.setIntegralTime(intProp);
                }
            } catch (Exception ignored) {
            }
        }

        if (p instanceof PWMParameter) {
            PWMParameter pw = (PWMParameter) p;
            try {
                if (rung.has("min_range")) pw.setRangeMin(rung.get("min_range").getAsInt());
                if (rung.has("max_range")) pw.setRangeMax(rung.get("max_range").getAsInt());
                if (rung.has("time_ms") && pw.getParamTime() != null) {
                    TimeValueProperties tProp = pw.getParamTime();
                    tProp.setCurrentValue(buildTimeUnitFromMs(rung.get("time_ms").getAsLong()));
                    pw.setParamTime(tProp);
                }
            } catch (Exception ignored) {
            }
        }

        if (p instanceof AnalogMathsParameter) {
            AnalogMathsParameter mp = (AnalogMathsParameter) p;
            try {
                if (rung.has("v1") && mp.getP1Properties() != null) mp.getP1Properties().setIntValue(rung.get("v1").getAsInt());
                if (rung.has("v2") && mp.getP2Properties() != null) mp.getP2Properties().setIntValue(rung.get("v2").getAsInt());
                if (rung.has("v3") && mp.getP3Properties() != null) mp.getP3Properties().setIntValue(rung.get("v3").getAsInt());
                if (rung.has("v4") && mp.getP4Properties() != null) mp.getP4Properties().setIntValue(rung.get("v4").getAsInt());

                // Missing operators default to code 0 (addition), and all three are always
                // written, so an AMATH rung resets operators it does not name.
                int op1 = rung.has("op1") ? parseMathOpCode(rung.get("op1").getAsString()) : 0;
                int op2 = rung.has("op2") ? parseMathOpCode(rung.get("op2").getAsString()) : 0;
                int op3 = rung.has("op3") ? parseMathOpCode(rung.get("op3").getAsString()) : 0;

                mp.setOperator1(op1);
                mp.setOperator2(op2);
                mp.setOperator3(op3);

                // Weight per operator: explicit priority or default (* and / high), ties keep left-to-right order
                int[] opWeights = new int[3];
                int[] opCodes = {op1, op2, op3};
                String[] priKeys = {"pri1", "pri2", "pri3"};

                // Worked example with ops +, *, - and no pri keys: base weights 10, 20, 10 become
                // 102, 201, 100. Sorted high to low this gives order [1, 0, 2], so op2 gets rank
                // 2, op1 rank 1 and op3 rank 0.
                for (int i = 0; i < 3; i++) {
                    if (rung.has(priKeys[i])) {
                        String pVal = rung.get(priKeys[i]).getAsString().trim().toUpperCase(Locale.ROOT);
                        // Explicit priority: a value starting with H, or "2", weighs 20; M or "1"
                        // weighs 10; anything else 0.
                        if (pVal.startsWith("H") || "2".equals(pVal)) opWeights[i] = 20;
                        else if (pVal.startsWith("M") || "1".equals(pVal)) opWeights[i] = 10;
                        else opWeights[i] = 0;
                    } else {
                        // Without pri keys, multiplication and division (codes 2 and 3) outrank
                        // addition and subtraction.
                        if (opCodes[i] == 2 || opCodes[i] == 3) opWeights[i] = 20;
                        else opWeights[i] = 10;
                    }
                    // Scaling by 10 and adding 2 - i breaks ties in favour of the earlier operator
                    // without changing the order between different weights.
                    opWeights[i] = (opWeights[i] * 10) + (2 - i);
                }

                // Sorting by descending weight puts the first operator to evaluate at position 0.
                Integer[] ordered = {0, 1, 2};
                Arrays.sort(ordered, (i1, i2) -> Integer.compare(opWeights[i2], opWeights[i1]));

                // Ranks run from 2 for the first operator evaluated down to 0 for the last.
                int[] rankScores = new int[3];
                rankScores[ordered[0]] = 2;
                rankScores[ordered[1]] = 1;
                rankScores[ordered[2]] = 0;

                mp.setOpPRI1(rankScores[0]);
                mp.setOpPRI2(rankScores[1]);
                mp.setOpPRI3(rankScores[2]);
            } catch (Exception ignored) {
            }
        }

        if (p instanceof AnalogFilterParameter && rung.has("samples")) {
            try {
                ((AnalogFilterParameter) p).setSampleNumber(rung.get("samples").getAsInt());
            } catch (Exception ignored) {
            }
        }

        // Message defaults: priority 1, no acknowledgement, shown on the web server, and the BOTH
        // destination when "dest" is absent.
        if (p instanceof MessageParameter) {
            MessageParameter mp = (MessageParameter) p;
            try {
                // An explicit JSON boolean false for "web" turns the web flag off; omitting the
                // key leaves it on.
                int pr = rung.has("priority") ? rung.get("priority").getAsInt() : 1;
                boolean ack = rung.has("ack") && rung.get("ack").getAsBoolean();
                boolean web = !rung.has("web") || rung.get("web").getAsBoolean();

                mp.setPriority(pr);
                mp.setReceipt(ack);
                if (mp.getMessageText_1() != null) {
                    mp.getMessageText_1().setShowOnWebServer(web);
                    String dest = rung.has("dest") ? rung.get("dest").getAsString().toUpperCase(Locale.ROOT) : "BOTH";
                    // BM gives 0, TDE gives 1, and any other value, including BOTH or a typo,
                    // gives 2.
                    int showDest = "BM".equals(dest) ? 0 : "TDE".equals(dest) ? 1 : 2;
                    mp.getMessageText_1().setShowDest(showDest);
                }

                if (rung.has("lines") && rung.get("lines").isJsonArray()) {
                    JsonArray lines = rung.getAsJsonArray("lines");
                    MessageLine[] mLines = mp.getMessage();
                    if (mLines != null) {
                        // Lines beyond the message's line count are ignored, as are null line
                        // slots.
                        for (int i = 0; i < Math.min(lines.size(), mLines.length); i++) {
                            String s = lines.get(i).getAsString();
                            // Removes brace placeholders without nested braces, trims, and then
                            // cuts to 20 characters. For example, "Temp {AI1} ok" becomes "Temp
                            // ok", keeping the inner double space.
                            s = s.replaceAll("\\{[^\\{\\}]+\\}", "").trim();
                            if (s.length() > 20) s = s.substring(0, 20);
                            if (mLines[i] != null) mLines[i].setText(s);
                        }
                        // The edited array is set back and then synced into the styled text; a
                        // sync failure is ignored and the plain lines stay set.
                        mp.setMessage(mLines);
                        try {
                            mp.syncPlainToRTFStyle(0);
                        } catch (Exception ignored) {
                        }
                    }
                }
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Chooses the coarsest unit that fits. From 6,000,000 ms (100 min) it builds Hours (h, min)
     * with hours capped at 99; from 100,000 ms (100 s) Minutes (min, s); otherwise Seconds.
     * Examples: 7,200,000 ms gives (2 h, 0 min); 150,000 ms gives (2 min, 30 s); 1,234 ms gives
     * (1, 20).
     */
    private static TimeUnit buildTimeUnitFromMs(long ms) {
        if (ms >= 6000000L) {
            Hours hr = new Hours();
            hr.setTime((int) Math.min(99L, ms / 3600000L), (int) (ms % 3600000L / 60000L));
            return hr;
        } else if (ms >= 100000L) {
            Minutes mn = new Minutes();
            mn.setTime((int) Math.min(99L, ms / 60000L), (int) (ms % 60000L / 1000L));
            return mn;
        } else {
            Seconds sec = new Seconds();
            // The fraction counts 5 per 50 ms, rounded down. For example, 234 ms gives 234 / 50 =
            // 4, then 4 * 5 = 20.
            sec.setTime((int) Math.min(99L, ms / 1000L), (int) (ms % 1000L / 50L * 5L));
            return sec;
        }
    }

    /**
     * One TimeUnit goes both to the timer and to the editable time property, which is then written
     * back, so the two stay in step. Failures leave the parameter partly or wholly unchanged.
     */
    private static void setTimerMilliseconds(TimeProtectionParameter p, long ms) {
        try {
            TimeUnit tu = buildTimeUnitFromMs(ms);
            Timer t = p.getTimer();
            if (t != null) {
                t.setParamTime(tu);
            }
            TimeValueProperties tvp = p.getParamTime();
            if (tvp != null) {
                tvp.setCurrentValue(tu);
                p.setParamTime(tvp);
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * The same pattern for the high and low timers, each converted separately. A missing timer or
     * property on one side is skipped without affecting the other.
     */
    private static void setDualTimerMilliseconds(Time2ProtectionParameter p, long thMs, long tlMs) {
        try {
            TimeUnit tuH = buildTimeUnitFromMs(thMs);
            TimeUnit tuL = buildTimeUnitFromMs(tlMs);

            if (p.getHTimer() != null) p.getHTimer().setParamTime(tuH);
            if (p.getLTimer() != null) p.getLTimer().setParamTime(tuL);

            TimeValueProperties tvpH = p.getHTimerParamTime();
            if (tvpH != null) {
                tvpH.setCurrentValue(tuH);
                p.setHTimerParamTime(tvpH);
            }
            TimeValueProperties tvpL = p.getLTimerParamTime();
            if (tvpL != null) {
                tvpL.setCurrentValue(tuL);
                p.setLTimerParamTime(tvpL);
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Finds a binary input in three stages. First, a non-analog pin whose name matches, ignoring
     * case. Next, when EN or TRG is requested, any pin named EN, TRG, FRE or A/M. Last, the first
     * connectable BinaryInBlockConnector. A wrong name therefore wires the default pin silently.
     * Returns null only when nothing qualifies.
     */
    private static InBlockConnector findBinaryInPin(Block b, String pinName) {
        List all = b.getAllInConnectors();
        if (all == null || all.isEmpty()) return null;

        if (pinName != null && !pinName.isEmpty()) {
            for (Object o : all) {
                InBlockConnector ic = (InBlockConnector) o;
                if (ic instanceof AnalogInBlockConnector) continue;
                if (pinName.equalsIgnoreCase(ic.getName())) {
                    return ic;
                }
            }

            // Alias stage, so a spec can ask for "EN" or "TRG" on blocks whose enable-type input
            // has one of the other names.
            String pinUp = pinName.toUpperCase(Locale.ROOT);
            for (Object o : all) {
                InBlockConnector ic = (InBlockConnector) o;
                if (ic instanceof AnalogInBlockConnector) continue;
                String icName = safeStr(ic.getName()).toUpperCase(Locale.ROOT);
                if ("EN".equals(pinUp) || "TRG".equals(pinUp)) {
                    if ("EN".equals(icName) || "TRG".equals(icName) || "FRE".equals(icName) || "A/M".equals(icName)) {
                        return ic;
                    }
                }
            }
        }

        // Reached with no name or no match; only pins that report isConnectable are chosen.
        for (Object o : all) {
            InBlockConnector ic = (InBlockConnector) o;
            if (ic instanceof BinaryInBlockConnector && ic.isConnectable()) {
                return ic;
            }
        }
        return null;
    }

    /**
     * Analog counterpart: a case-insensitive name match on analog pins, otherwise the first
     * connectable analog pin, otherwise null.
     */
    private static InBlockConnector findAnalogInPin(Block b, String pinName) {
        List all = b.getAllInConnectors();
        if (all == null || all.isEmpty()) return null;

        if (pinName != null && !pinName.isEmpty()) {
            for (Object o : all) {
                InBlockConnector ic = (InBlockConnector) o;
                if (ic instanceof AnalogInBlockConnector && pinName.equalsIgnoreCase(ic.getName())) {
                    return ic;
                }
            }
        }

        for (Object o : all) {
            InBlockConnector ic = (InBlockConnector) o;
            if (ic instanceof AnalogInBlockConnector && ic.isConnectable()) {
                return ic;
            }
        }
        return null;
    }

    /**
     * Attaches a new CommentParameter for each call. When the drawing has no comment manager, or
     * the library throws, the comment is dropped without an error.
     */
    private static void attachComment(LogoDrawing drawing, Block block, String text) {
        try {
            CommentManager cm = drawing.getCommentManager();
            if (cm != null) {
                CommentParameter cp = new CommentParameter();
                cp.setText(text);
                cm.addCommentParameter(block, cp);
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Loads a program and runs it step by step. Analog inputs are replaced first, so the
     * interpreter is created over the diagram that already holds the replacements. After
     * prepareInterpreter, reflection allocates the value arrays, computes the calculation order
     * and initialises block parameters, which must all happen before the first cycle. Each step
     * sets inputs, runs cycles, and records a snapshot.
     */
    public static JsonObject simulateProgram(String logoPath, JsonObject stim) throws Exception {
        LogoDrawing drawing = loadLogoDrawing(logoPath, null);
        WiringDiagram wdg = drawing.getWiringDiagram();

        Map<String, HeadlessAnalogInputBlock> headlessInputs = installHeadlessAnalogInputs(wdg);

        OfflineInterpreter interpreter = new OfflineInterpreter(drawing);
        interpreter.prepareInterpreter();

        // The interpreter's value arrays are sized to its observed connectors without the GUI
        Field observedBinaryField = OfflineInterpreter.class.getDeclaredField("fObservedBinaryConnectors");
        Field observedAnalogField = OfflineInterpreter.class.getDeclaredField("fObservedAnalogConnectors");
        Field observedNetworkField = OfflineInterpreter.class.getDeclaredField("fObservedNeworkConnectors");
        observedBinaryField.setAccessible(true);
        observedAnalogField.setAccessible(true);
        observedNetworkField.setAccessible(true);

        Field binaryValuesField = OfflineInterpreter.class.getDeclaredField("fBinaryValues");
        Field analogValuesField = OfflineInterpreter.class.getDeclaredField("fAnalogValues");
        Field networkValuesField = OfflineInterpreter.class.getDeclaredField("fNetworkValues");
        binaryValuesField.setAccessible(true);
        analogValuesField.setAccessible(true);
        networkValuesField.setAccessible(true);

        Vector obsBin = (Vector) observedBinaryField.get(interpreter);
        Vector obsAn = (Vector) observedAnalogField.get(interpreter);
        Vector obsNet = (Vector) observedNetworkField.get(interpreter);

        // Fresh arrays sized to the observed connector vectors filled by prepareInterpreter. They
        // start as all false, 0.0 and null.
        binaryValuesField.set(interpreter, new boolean[obsBin.size()]);
        analogValuesField.set(interpreter, new double[obsAn.size()]);
        networkValuesField.set(interpreter, new Object[obsNet.size()]);

        // Private steps invoked in the order calculation order, then parameter initialisation; the
        // cycle method is only looked up here and invoked per step.
        Method updateOrder = OfflineInterpreter.class.getDeclaredMethod("updateCalculationOrder");
        updateOrder.setAccessible(true);
        updateOrder.invoke(interpreter);

        Method initPar = OfflineInterpreter.class.getDeclaredMethod("initBlockParameter");
        initPar.setAccessible(true);
        initPar.invoke(interpreter);

        Method runCycle = OfflineInterpreter.class.getDeclaredMethod("runOneCycle");
        runCycle.setAccessible(true);

        JsonArray stepResults = new JsonArray();
        // A stimulus without "steps" runs nothing and returns an empty steps array.
        JsonArray steps = stim.has("steps") ? stim.getAsJsonArray("steps") : new JsonArray();

        for (JsonElement seEl : steps) {
            JsonObject step = seEl.getAsJsonObject();

            if (step.has("inputs")) {
                JsonObject inps = step.getAsJsonObject("inputs");
                for (Map.Entry<String, JsonElement> entry : inps.entrySet()) {
                    String uAddr = entry.getKey().trim().toUpperCase(Locale.ROOT);
                    // Keys starting with AI are analog and take a double. Every other key is
                    // binary, where any non-zero number means on. Values must be numeric, so a
                    // JSON true fails to parse and aborts the run.
                    if (uAddr.startsWith("AI")) {
                        double analogVal = entry.getValue().getAsDouble();
                        setSimAnalogInput(wdg, headlessInputs, uAddr, analogVal);
                    } else {
                        boolean binaryVal = entry.getValue().getAsInt() != 0;
                        setSimInput(wdg, uAddr, binaryVal);
                    }
                }
            }

            // Defaults to 3 cycles per step, and values below 1 are raised to 1.
            int cycles = step.has("cycles") ? Math.max(1, step.get("cycles").getAsInt()) : 3;
            for (int c = 0; c < cycles; c++) {
                runCycle.invoke(interpreter);
            }

            // A sleep from 1 to 5000 ms pauses in real time and then runs one extra cycle; values
            // outside that range are ignored without running that cycle.
            if (step.has("sleep_ms")) {
                long sleepMs = step.get("sleep_ms").getAsLong();
                if (sleepMs > 0L && sleepMs <= 5000L) {
                    Thread.sleep(sleepMs);
                    runCycle.invoke(interpreter);
                }
            }

            // The snapshot is taken after all of the step's cycles, and it carries the step's name
            // when one is given.
            JsonObject stepResult = captureSimSnapshot(wdg, interpreter);
            if (step.has("name")) {
                stepResult.addProperty("name", step.get("name").getAsString());
            }
            stepResults.add(stepResult);
        }

        JsonObject out = new JsonObject();
        out.addProperty("ok", true);
        out.addProperty("engine", "LOGOComfort_V8.4_OfflineInterpreter");
        out.add("steps", stepResults);
        return out;
    }

    // Replaces analog inputs with blocks whose value is taken from the simulation parameter
    private static Map<String, HeadlessAnalogInputBlock> installHeadlessAnalogInputs(WiringDiagram wdg) {
        // Maps each analog address to its replacement block. In LAD, each analog contact whose
        // source is a real analog input is pointed at a headless block; the map creates one per
        // address, shared by all contacts on it, and these blocks are not inserted into the
        // diagram. In FBD, each real analog input is swapped out of the block vector and its
        // consumers are reconnected to the replacement.
        Map<String, HeadlessAnalogInputBlock> byAddress = new LinkedHashMap<String, HeadlessAnalogInputBlock>();
        if (wdg instanceof WiringDiagramKop) {
            // Iterates over a separate list of the blocks. Contacts already pointing at a headless
            // block are skipped, so running this twice does not stack replacements.
            List<Block> all = new ArrayList<Block>(wdg.getBlocks());
            for (Block b : all) {
                if (!(b instanceof AnalogContactBlock)) continue;
                AnalogContactBlock ac = (AnalogContactBlock) b;
                OutBlockConnector src = ac.getReferencedOutConnector();
                if (src == null || !(src.getOwner() instanceof AnalogInputBlock)
                        || src.getOwner() instanceof HeadlessAnalogInputBlock) continue;
                AnalogInputBlock real = (AnalogInputBlock) src.getOwner();
                String uAddr = baseAddrToken(real.getNumberString()).toUpperCase(Locale.ROOT);
                HeadlessAnalogInputBlock h = byAddress.get(uAddr);
                if (h == null) {
                    h = new HeadlessAnalogInputBlock(wdg, real.getNumber());
                    byAddress.put(uAddr, h);
                }
                ac.connectToValueSource(h.getOutConnector(0));
            }
            return byAddress;
        }

        // The private block vector is reached by reflection so the replacement can take the real
        // block's place. If that fails, raw stays null and only the connections are moved.
        Vector raw = null;
        try {
            Field f = WiringDiagram.class.getDeclaredField("fBlockVector");
            f.setAccessible(true);
            raw = (Vector) f.get(wdg);
        } catch (Exception ignored) {
        }

        // All real analog inputs are collected before any replacement, so the replacement loop
        // never meets the blocks it inserts.
        List<AnalogInputBlock> inputs = new ArrayList<AnalogInputBlock>();
        for (Object obj : wdg.getBlocks()) {
            if (obj instanceof AnalogInputBlock && !(obj instanceof HeadlessAnalogInputBlock)) {
                inputs.add((AnalogInputBlock) obj);
            }
        }

        for (AnalogInputBlock real : inputs) {
            int number = real.getNumber();
            String address = "AI" + number;
            OutBlockConnector out = real.getOutConnector(0);
            List<InBlockConnector> consumers = new ArrayList<InBlockConnector>();

            // Finds every input linked to this analog output, across all blocks, before any link
            // is changed.
            for (Object ownerObj : wdg.getBlocks()) {
                Block owner = (Block) ownerObj;
                List inAll = owner.getAllInConnectors();
                if (inAll == null) continue;
                for (Object oi : inAll) {
                    InBlockConnector ic = (InBlockConnector) oi;
                    if (ic.getLinkedConnector() == out) {
                        consumers.add(ic);
                    }
                }
            }

            // Consumers are detached from the real block before the replacement is connected, so
            // each input ends up with one source.
            for (InBlockConnector ic : consumers) {
                ic.disconnect(out);
            }

            HeadlessAnalogInputBlock headless = new HeadlessAnalogInputBlock(wdg, number);
            // The replacement keeps the real block's position in the vector when it is found
            // there; otherwise it is appended.
            if (raw != null) {
                int idx = raw.indexOf(real);
                if (idx >= 0) raw.set(idx, headless);
                else raw.add(headless);
            }
            for (InBlockConnector ic : consumers) {
                ic.connect(headless.getOutConnector(0));
            }
            // FBD keys are "AI" plus the block number, for example number 2 gives "AI2", matching
            // the upper-cased keys used in stimulus files.
            byAddress.put(address, headless);
        }
        return byAddress;
    }

    /**
     * Sets an analog stimulus. A replacement block for the address wins. Otherwise the address is
     * matched against LAD analog sources, then all blocks, by base address. The value is written
     * only through an AbstractInputSimulationParameter, and unknown addresses are ignored.
     */
    private static void setSimAnalogInput(WiringDiagram wdg, Map<String, HeadlessAnalogInputBlock> headlessInputs, String uAddr, double val) {
        if (headlessInputs != null) {
            HeadlessAnalogInputBlock h = headlessInputs.get(uAddr);
            if (h != null) {
                SimulationParameter sp = h.getSimulationParameter();
                if (sp instanceof AbstractInputSimulationParameter) {
                    ((AbstractInputSimulationParameter) sp).setInternAnalogValue(val);
                }
                return;
            }
        }

        Block found = null;
        if (wdg instanceof WiringDiagramKop) {
            WiringDiagramKop wk = (WiringDiagramKop) wdg;
            try {
                List avail = wk.getAvailableAnalogContactSourceBlocks(null);
                if (avail != null) {
                    for (Object o : avail) {
                        Block b = (Block) o;
                        if (b instanceof AnalogInputBlock &&
                                baseAddrToken(b.getNumberString()).equalsIgnoreCase(uAddr)) {
                            found = b;
                            break;
                        }
                    }
                }
            } catch (Exception ignored) {
            }
        }

        if (found == null) {
            for (Object o : wdg.getBlocks()) {
                Block b = (Block) o;
                if (b instanceof AnalogInputBlock &&
                        baseAddrToken(b.getNumberString()).equalsIgnoreCase(uAddr)) {
                    found = b;
                    break;
                }
            }
        }

        if (found instanceof AnalogInputBlock) {
            SimulationParameter sp = ((AnalogInputBlock) found).getSimulationParameter();
            if (sp instanceof AbstractInputSimulationParameter) {
                ((AbstractInputSimulationParameter) sp).setInternAnalogValue(val);
            }
        }
    }

    /**
     * Sets a binary stimulus on an InputBlock. In LAD, the input blocks, the binary contact
     * sources and getContactSourceBlock are tried in that order; then every diagram scans all
     * blocks. Only InputBlocks are set, so a key such as "M1" resolves to nothing here and has no
     * effect.
     */
    private static void setSimInput(WiringDiagram wdg, String uAddr, boolean val) {
        String addrToken = uAddr.trim().toUpperCase(Locale.ROOT);
        Block found = null;

        if (wdg instanceof WiringDiagramKop) {
            WiringDiagramKop wk = (WiringDiagramKop) wdg;
            try {
                Vector inputs = wk.getInputBlocks();
                if (inputs != null) {
                    for (Object o : inputs) {
                        Block b = (Block) o;
                        if (b instanceof InputBlock &&
                                baseAddrToken(b.getNumberString()).equalsIgnoreCase(addrToken)) {
                            found = b;
                            break;
                        }
                    }
                }
                if (found == null) {
                    List avail = wk.getAvailableBinaryContactSourceBlocks(null);
                    if (avail != null) {
                        for (Object o : avail) {
                            Block b = (Block) o;
                            if (b instanceof InputBlock &&
                                    baseAddrToken(b.getNumberString()).equalsIgnoreCase(addrToken)) {
                                found = b;
                                break;
                            }
                        }
                    }
                }
            } catch (Exception ignored) {
            }

            // Last LAD attempt. It can return a non-input block, which the final instanceof check
            // then ignores.
            if (found == null) {
                found = safeContactSource(wk, addrToken);
            }
        }

        if (found == null) {
            for (Object o : wdg.getBlocks()) {
                Block b = (Block) o;
                if (b instanceof InputBlock &&
                        baseAddrToken(b.getNumberString()).equalsIgnoreCase(addrToken)) {
                    found = b;
                    break;
                }
            }
        }

        // InputSimulationParameter is checked first, and the abstract parameter type covers other
        // input parameter classes.
        if (found instanceof InputBlock) {
            SimulationParameter sp = ((InputBlock) found).getSimulationParameter();
            if (sp instanceof InputSimulationParameter) {
                ((InputSimulationParameter) sp).setBinaryValue(val);
            } else if (sp instanceof AbstractInputSimulationParameter) {
                ((AbstractInputSimulationParameter) sp).setBinaryValue(val);
            }
        }
    }

    /**
     * Builds one step's JSON state. I1..I8, Q1..Q8 and M1..M8 are always present and default to 0.
     * Each block goes to the first matching category in order: analog inputs are skipped,
     * shift-register inputs go to blocks, inputs to inputs, analog coils and analog outputs or
     * markers to analog_outputs, coils and outputs by address prefix, and other non-contact blocks
     * to blocks or analog_blocks. Analog values are rounded to int.
     */
    private static JsonObject captureSimSnapshot(WiringDiagram wdg, OfflineInterpreter engine) {
        JsonObject snap = new JsonObject();
        JsonObject inputs = new JsonObject();
        JsonObject outputs = new JsonObject();
        JsonObject markers = new JsonObject();
        JsonObject blocks = new JsonObject();
        JsonObject analogOutputs = new JsonObject();
        JsonObject analogBlocks = new JsonObject();

        for (int i = 1; i <= 8; i++) {
            inputs.addProperty("I" + i, 0);
            outputs.addProperty("Q" + i, 0);
            markers.addProperty("M" + i, 0);
        }

        // LAD inputs are read through their contact sources for I1..I24. Beyond I8 an input is
        // added only when it is on, so unused high inputs do not clutter the snapshot.
        if (wdg instanceof WiringDiagramKop) {
            WiringDiagramKop wk = (WiringDiagramKop) wdg;
            for (int i = 1; i <= 24; i++) {
                String uAddr = "I" + i;
                Block b = safeContactSource(wk, uAddr);
                if (b instanceof InputBlock && !(b instanceof AnalogInputBlock)) {
                    if (b.getOutConnector(0) instanceof BinaryOutBlockConnector) {
                        boolean active = ((BinaryOutBlockConnector) b.getOutConnector(0)).calculateBinaryValue();
                        if (active || i <= 8) {
                            inputs.addProperty(uAddr, active ? 1 : 0);
                        }
                    }
                }
            }
        }

        List all = wdg.getBlocks();
        for (Object o : all) {
            Block block = (Block) o;
            String uAddr = baseAddrToken(block.getNumberString()).toUpperCase(Locale.ROOT);

            // Analog inputs are skipped entirely, so the values set from the stimulus are not
            // echoed back.
            if (block instanceof AnalogInputBlock) {
                continue;
            } else if (block instanceof ShiftRegisterInputBlock && block.getOutConnectorCount() > 0 &&
                    block.getOutConnector(0) instanceof BinaryOutBlockConnector) {
                boolean active = ((BinaryOutBlockConnector) block.getOutConnector(0)).calculateBinaryValue();
                blocks.addProperty(uAddr, active ? 1 : 0);
            } else if (block instanceof InputBlock &&
                    block.getOutConnectorCount() > 0 &&
                    block.getOutConnector(0) instanceof BinaryOutBlockConnector) {
                boolean active = ((BinaryOutBlockConnector) block.getOutConnector(0)).calculateBinaryValue();
                inputs.addProperty(uAddr, active ? 1 : 0);
            } else if (block instanceof AnalogCoilBlock) {
                // An analog coil reports under the address of the output it drives, for example
                // AQ1. Only a coil without an output falls back to its own address.
                double val = ((AnalogCoilBlock) block).getAnalogValue();
                OutputBlock out = ((AnalogCoilBlock) block).getReferencedOutputBlock();
                if (out != null) {
                    String targetAddr = baseAddrToken(out.getNumberString()).toUpperCase(Locale.ROOT);
                    analogOutputs.addProperty(targetAddr, (int) Math.round(val));
                } else if (!uAddr.isEmpty()) {
                    analogOutputs.addProperty(uAddr, (int) Math.round(val));
                }
            } else if (block instanceof AnalogOutputBlock) {
                double val = ((AnalogOutputBlock) block).getAnalogValue();
                analogOutputs.addProperty(uAddr, (int) Math.round(val));
            } else if (block instanceof AnalogMarkerBlock) {
                double val = ((AnalogMarkerBlock) block).getAnalogValue();
                analogOutputs.addProperty(uAddr, (int) Math.round(val));
            } else if (block instanceof SAnalogOutputBlock) {
                double val = ((SAnalogOutputBlock) block).getAnalogValue();
                analogOutputs.addProperty(uAddr, (int) Math.round(val));
            } else if (block instanceof CoilBlock || block instanceof OutputBlock) {
                // The block's stored value is used first; when it is false, the value calculated
                // on the binary output connector is used instead.
                boolean active = ((OutputBlock) block).getBinaryValue();
                if (!active && block.getOutConnectorCount() > 0 &&
                        block.getOutConnector(0) instanceof BinaryOutBlockConnector) {
                    active = ((BinaryOutBlockConnector) block.getOutConnector(0)).calculateBinaryValue();
                }

                // Q and NQ go to outputs and M to flags. IM is reported only for coils, under
                // blocks. Any other prefix is dropped.
                if (uAddr.startsWith("Q") || uAddr.startsWith("NQ")) {
                    outputs.addProperty(uAddr, active ? 1 : 0);
                } else if (uAddr.startsWith("M")) {
                    markers.addProperty(uAddr, active ? 1 : 0);
                } else if (uAddr.startsWith("IM")) {
                    if (block instanceof CoilBlock) {
                        blocks.addProperty(uAddr, active ? 1 : 0);
                    }
                }
            } else if (!(block instanceof ContactBlock)) {
                // Blocks without an address token, or without any outputs, are not reported. A
                // failing value read drops just that block.
                if (!uAddr.isEmpty() && block.getOutConnectorCount() > 0) {
                    Object conn = block.getOutConnector(0);
                    if (conn instanceof BinaryOutBlockConnector) {
                        try {
                            boolean active = ((BinaryOutBlockConnector) conn).calculateBinaryValue();
                            blocks.addProperty(uAddr, active ? 1 : 0);
                        } catch (Exception ignored) {
                        }
                    } else if (conn instanceof AnalogOutBlockConnector) {
                        try {
                            double val = ((AnalogOutBlockConnector) conn).getAnalogValue();
                            analogBlocks.addProperty(uAddr, (int) Math.round(val));
                        } catch (Exception ignored) {
                        }
                    }
                }
            }
        }

        snap.add("inputs", inputs);
        snap.add("outputs", outputs);
        // Markers are exposed under the key "flags".
        snap.add("flags", markers);
        snap.add("blocks", blocks);
        snap.add("analog_outputs", analogOutputs);
        snap.add("analog_blocks", analogBlocks);
        return snap;
    }

    /**
     * Checks four TCP ports one after another, each with a 900 ms timeout, so an unreachable host
     * takes about 3.6 s. With no port open the result is ok false. probe and status only report a
     * family guess from which ports answered. Any other action needs port 10005 open, or a
     * protocol argument that names that family, before the transfer is used.
     */
    public static JsonObject runHardwareTransfer(String action, String ip, String protocol, String hardware, String profile) throws Exception {
        JsonObject res = new JsonObject();
        res.addProperty("ip", ip);
        res.addProperty("action", action);

        // Results are reported under the key names below, whatever the action.
        boolean hasTcpPort = canConnectTcp(ip, 10005, 900);
        boolean hasHttpsPort = canConnectTcp(ip, 8443, 900);
        boolean hasS7Port = canConnectTcp(ip, 102, 900);
        boolean hasModbusPort = canConnectTcp(ip, 502, 900);

        JsonObject ports = new JsonObject();
        ports.addProperty("tcp_10005_logo8", hasTcpPort);
        ports.addProperty("https_8443_logo84", hasHttpsPort);
        ports.addProperty("s7_102", hasS7Port);
        ports.addProperty("modbus_502", hasModbusPort);
        res.add("ports", ports);

        if (!hasTcpPort && !hasHttpsPort && !hasS7Port && !hasModbusPort) {
            res.addProperty("ok", false);
            res.addProperty("error", "Cannot reach LOGO! PLC at " + ip + " on ports 10005/8443/102/502.");
            return res;
        }

        // Actions are compared ignoring case. probe and status return before any transfer object
        // is created.
        if ("probe".equalsIgnoreCase(action) || "status".equalsIgnoreCase(action)) {
            res.addProperty("ok", true);
            res.addProperty("detected_family", hasHttpsPort ? "LOGO! 8.3 / 8.4 (HTTPS + S7/Modbus)" :
                    (hasTcpPort ? "LOGO! 8 / FS4 (Port 10005 + S7/Modbus)" : "LOGO! S7/Modbus Target"));
            return res;
        }

        // When port 10005 did not answer and the protocol does not name that family, no command is
        // sent and the result is ok false, with a transport hint based on the HTTPS port.
        boolean isL8Family = hasTcpPort || "logo8".equalsIgnoreCase(protocol);
        if (!isL8Family) {
            res.addProperty("ok", false);
            res.addProperty("transport", hasHttpsPort ? "HttpDataTransfer84:8443" : "S7_Modbus");
            res.addProperty("error", "No " + action + " command was sent: it needs the TCP transfer on port 10005.");
            return res;
        }

        // The constructor is not public, so it is reached by reflection and made accessible before
        // use.
        Constructor<TcpLogo8DataTransfer> ctor = TcpLogo8DataTransfer.class.getDeclaredConstructor(
                InetAddress.class, int.class, InetAddress.class);
        ctor.setAccessible(true);
        // Always targets port 10005, and the third constructor argument is null.
        TcpLogo8DataTransfer transfer = ctor.newInstance(InetAddress.getByName(ip), 10005, null);

        try {
            // run and stop return the library's code unchanged in "rc"; any other action reads the
            // device state code.
            if ("run".equalsIgnoreCase(action)) {
                int rc = transfer.startLogo();
                res.addProperty("ok", true);
                res.addProperty("state", "RUN");
                res.addProperty("rc", rc);
            } else if ("stop".equalsIgnoreCase(action)) {
                int rc = transfer.stopLogo();
                res.addProperty("ok", true);
                res.addProperty("state", "STOP");
                res.addProperty("rc", rc);
            } else {
                int state = transfer.getDeviceState();
                res.addProperty("ok", true);
                res.addProperty("device_state_code", state);
                res.addProperty("transport", "TcpLogo8DataTransfer:10005");
            }
        } finally {
            // closePort runs whether or not the command threw, and its own failure is swallowed so
            // it cannot replace the result or the original exception.
            try {
                transfer.closePort();
            } catch (Exception ignored) {
            }
        }
        return res;
    }

    /**
     * Returns true only when a connection completes within the timeout. Refusal, timeout and
     * unknown host all give false. try-with-resources closes the socket on both paths.
     */
    private static boolean canConnectTcp(String host, int port, int timeoutMs) {
        try (Socket socket = new Socket()) {
            socket.connect(new InetSocketAddress(host, port), timeoutMs);
            return true;
        } catch (Exception ignored) {
            return false;
        }
    }

    /**
     * Editor subclass that gives the layout producers and the file writer a drawing and a view.
     * Status and zoom updates do nothing.
     */
    static class HeadlessEditor extends LogoComfort {

        /**
         * The drawing returned by drawing(), fixed at construction.
         */
        private final LogoDrawing fDrawing;

        /**
         * A LAD view for LAD drawings, otherwise the plain view, always sized 1200 x 900.
         */
        private final LogoDrawingView fView;

        /**
         * The view is built with this editor and then given the drawing, so view() already shows
         * the drawing being compiled when layout starts.
         */
        HeadlessEditor(LogoDrawing drawing, boolean isLad) {
            fDrawing = drawing;
            if (isLad) {
                fView = new LogoDrawingViewKOP(this, 1200, 900);
            } else {
                fView = new LogoDrawingView(this, 1200, 900);
            }
            fView.setDrawing(drawing);
        }

        /**
         * Returns the constructor's drawing, not any drawing the superclass may hold.
         */
        @Override
        public AbstractLogoDrawing drawing() {
            return fDrawing;
        }

        @Override
        public LogoDrawingView view() {
            return fView;
        }

        /**
         * No-op, so status messages raised during layout or writing go nowhere.
         */
        public void showStatus(String message) {
        }

        public void setZoomValue(int zoomValue) {
        }
    }

    /**
     * Analog input whose value comes only from its simulation parameter. simulateProgram uses it
     * in place of real analog inputs so stimulus values reach the interpreter.
     */
    static class HeadlessAnalogInputBlock extends AnalogInputBlock {

        HeadlessAnalogInputBlock(WiringDiagram wiringDiagram, int number) {
            super(wiringDiagram);
            // Sets the protected number field directly, so the replacement has the same number as
            // the input it replaces.
            fBlockNumber = number;
        }

        /**
         * Returns the parameter's internal analog value. When the parameter is not an
         * AnalogInputSimulationParameter, the block reads 0.0.
         */
        public double calculateAnalogValue() {
            SimulationParameter p = getSimulationParameter();
            return p instanceof AnalogInputSimulationParameter
                    ? ((AnalogInputSimulationParameter) p).getInternAnalogValue()
                    : 0.0d;
        }
    }
}
