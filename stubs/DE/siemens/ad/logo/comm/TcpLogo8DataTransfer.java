// Stand-in for the host editor's class: a plain TCP client of the PLC (here PlcStandIn): each request is one byte,
// each answer one int.
package DE.siemens.ad.logo.comm;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.Socket;

public class TcpLogo8DataTransfer {

    public static final int REQUEST_START = 'R';

    public static final int REQUEST_STOP = 'S';

    public static final int REQUEST_STATE = '?';

    public static final int STATE_RUN = 1;

    public static final int STATE_STOP = 2;

    private final Socket fSocket;

    TcpLogo8DataTransfer(InetAddress device, int port, InetAddress local) throws IOException {
        fSocket = new Socket(device, port, local, 0);
    }

    private int request(int request) throws IOException {
        OutputStream out = fSocket.getOutputStream();
        out.write(request);
        out.flush();
        return new DataInputStream(fSocket.getInputStream()).readInt();
    }

    public int startLogo() throws IOException {
        return request(REQUEST_START);
    }

    public int stopLogo() throws IOException {
        return request(REQUEST_STOP);
    }

    public int getDeviceState() throws IOException {
        return request(REQUEST_STATE);
    }

    public void closePort() throws IOException {
        fSocket.close();
    }
}
