import DE.siemens.ad.logo.comm.TcpLogo8DataTransfer;
import com.google.gson.JsonObject;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

class TransferTest {

    private static final String PLC = InetAddress.getLoopbackAddress().getHostAddress();

    // another loopback address of this machine, where nothing listens
    private static final String NOTHING = "127.0.0.2";

    private static ServerSocket server;

    @BeforeAll
    static void startPlcStandIn() throws IOException {
        // The port is fixed; if it is already taken, setup fails and no test runs.
        server = new ServerSocket(10005, 50, InetAddress.getLoopbackAddress());
        // A daemon thread cannot keep the JVM alive after the tests. The IOException caught here
        // is the one that follows when stopPlcStandIn closes the socket.
        Thread plc = new Thread(() -> {
            try {
                new PlcStandIn().serve(server);
            } catch (IOException closed) {
            }
        });
        plc.setDaemon(true);
        plc.start();
    }

    @AfterAll
    static void stopPlcStandIn() throws IOException {
        server.close();
    }

    static JsonObject transfer(String action, String ip) throws Exception {
        return NavisLogoJavaHelper.runHardwareTransfer(action, ip, "auto", "", "");
    }

    @Test
    void runAndStopLastUntilTheStateIsAsked() throws Exception {
        assertTrue(transfer("run", PLC).get("ok").getAsBoolean());
        assertEquals(TcpLogo8DataTransfer.STATE_RUN, transfer("state", PLC).get("device_state_code").getAsInt());
        assertTrue(transfer("stop", PLC).get("ok").getAsBoolean());
        assertEquals(TcpLogo8DataTransfer.STATE_STOP, transfer("state", PLC).get("device_state_code").getAsInt());
    }

    @Test
    void probeReportsThePort10005Family() throws Exception {
        JsonObject probe = transfer("probe", PLC);
        assertTrue(probe.get("ok").getAsBoolean());
        assertTrue(probe.getAsJsonObject("ports").get("tcp_10005_logo8").getAsBoolean());
        assertTrue(probe.get("detected_family").getAsString().contains("Port 10005"));
    }

    @Test
    void aPlcThatIsNotThereCannotBeReached() throws Exception {
        JsonObject state = transfer("state", NOTHING);
        assertFalse(state.get("ok").getAsBoolean());
        assertTrue(state.get("error").getAsString().startsWith("Cannot reach LOGO! PLC at " + NOTHING));
    }

    @Test
    void runWithoutPort10005IsNotReportedAsDone() throws Exception {
        String other = "127.0.0.3";
        // A listener on 8443 makes the address answer without port 10005, and run must then fail
        // with "No run command was sent" rather than report success.
        try (ServerSocket https = new ServerSocket(8443, 50, InetAddress.getByName(other))) {
            JsonObject run = transfer("run", other);
            assertFalse(run.get("ok").getAsBoolean());
            assertTrue(run.get("error").getAsString().startsWith("No run command was sent"));
        }
    }
}
