// Stand-in for the PLC, a device: listens on loopback (port 10005 unless given), answers TcpLogo8DataTransfer's
// start, stop and state requests, and keeps its RUN/STOP state (STOP at first) across connections.
import DE.siemens.ad.logo.comm.TcpLogo8DataTransfer;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

public class PlcStandIn {

    private int fState = TcpLogo8DataTransfer.STATE_STOP;

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 10005;
        new PlcStandIn().serve(new ServerSocket(port, 50, InetAddress.getLoopbackAddress()));
    }

    // One connection at a time, one int answer to each request byte; a probe connects and closes with none
    public void serve(ServerSocket server) throws IOException {
        while (true) {
            try (Socket client = server.accept()) {
                DataInputStream in = new DataInputStream(client.getInputStream());
                DataOutputStream out = new DataOutputStream(client.getOutputStream());
                for (int request = in.read(); request >= 0; request = in.read()) {
                    out.writeInt(answer(request));
                    out.flush();
                }
            } catch (IOException e) {
                if (server.isClosed()) throw e;
            }
        }
    }

    private int answer(int request) {
        switch (request) {
            case TcpLogo8DataTransfer.REQUEST_START:
                fState = TcpLogo8DataTransfer.STATE_RUN;
                return 0;
            case TcpLogo8DataTransfer.REQUEST_STOP:
                fState = TcpLogo8DataTransfer.STATE_STOP;
                return 0;
            case TcpLogo8DataTransfer.REQUEST_STATE:
                return fState;
            default:
                return -1;
        }
    }
}
