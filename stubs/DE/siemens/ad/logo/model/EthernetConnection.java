// Stand-in for the host editor's class: one Ethernet connection and its transfers.
package DE.siemens.ad.logo.model;

import java.io.Serializable;
import java.util.List;
import java.util.Vector;

public class EthernetConnection implements Serializable {

    private boolean fModBus;

    private boolean fS7;

    private boolean fClient;

    private String fRemoteIP;

    private int fLocalPortNr;

    private int fRemotePortNr;

    private String fLocalTsap;

    private String fRemoteTsap;

    private int fSyncInterval;

    private final Vector fVMTransactions = new Vector();

    public boolean isModBusConnection() {
        return fModBus;
    }

    public boolean isS7Connection() {
        return fS7;
    }

    public boolean isClient() {
        return fClient;
    }

    public String getRemoteIP() {
        return fRemoteIP;
    }

    public int getLocalPortNr() {
        return fLocalPortNr;
    }

    public int getRemotePortNr() {
        return fRemotePortNr;
    }

    public String getLocalTsap() {
        return fLocalTsap;
    }

    public String getRemoteTsap() {
        return fRemoteTsap;
    }

    public int getSyncInterval() {
        return fSyncInterval;
    }

    public List getVMTransactions() {
        return fVMTransactions;
    }

    public static class Transfer implements Serializable {

        public int fOperateCode;

        public int fLength;

        public int remoteUnitId;

        public int fLocalDataBlockType;

        public int fLocalAddress;

        public int fLocalBitAddress;

        public int fRemoteDataBlockType;

        public int fRemoteAddress;

        public int fRemoteBitAddress;
    }
}
