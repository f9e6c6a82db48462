// Stand-in for the host editor's class: runs a drawing's blocks cycle by cycle and keeps the observed outputs' values.
package DE.siemens.ad.pdraw.simulation;

import DE.siemens.ad.kop.model.block.CoilBlock;
import DE.siemens.ad.logo.model.AnalogOutBlockConnector;
import DE.siemens.ad.logo.model.BinaryOutBlockConnector;
import DE.siemens.ad.logo.model.Block;
import DE.siemens.ad.logo.model.OutBlockConnector;
import DE.siemens.ad.logo.model.block.AnalogNetworkNodeBlock;
import DE.siemens.ad.logo.model.block.NetworkNodeBlock;
import DE.siemens.ad.pdraw.standard.LogoDrawing;

import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

public class OfflineInterpreter {

    private final LogoDrawing fDrawing;

    private final Vector fObservedBinaryConnectors = new Vector();

    private final Vector fObservedAnalogConnectors = new Vector();

    private final Vector fObservedNeworkConnectors = new Vector();

    private boolean[] fBinaryValues;

    private double[] fAnalogValues;

    private Object[] fNetworkValues;

    private final Vector fCalculationOrder = new Vector();

    public OfflineInterpreter(LogoDrawing drawing) {
        fDrawing = drawing;
    }

    private Vector getBlocks() {
        return fDrawing.getWiringDiagram().getBlocks();
    }

    public void prepareInterpreter() {
        for (Object o : getBlocks()) {
            Block block = (Block) o;
            for (int i = 0; i < block.getOutConnectorCount(); i++) {
                OutBlockConnector out = block.getOutConnector(i);
                if (block instanceof NetworkNodeBlock || block instanceof AnalogNetworkNodeBlock) {
                    fObservedNeworkConnectors.add(out);
                } else if (out instanceof AnalogOutBlockConnector) {
                    fObservedAnalogConnectors.add(out);
                } else {
                    fObservedBinaryConnectors.add(out);
                }
            }
        }
    }

    // Each block after the blocks that it reads; an output that a coil drives is read from that coil
    private void updateCalculationOrder() {
        Map<Block, Block> drivers = new IdentityHashMap<>();
        for (Object block : getBlocks()) {
            if (block instanceof CoilBlock) drivers.put(((CoilBlock) block).getReferencedOutputBlock(), (Block) block);
        }
        Set<Block> visited = Collections.newSetFromMap(new IdentityHashMap<>());
        fCalculationOrder.clear();
        for (Object block : getBlocks()) {
            addInOrder((Block) block, drivers, visited);
        }
    }

    private void addInOrder(Block block, Map<Block, Block> drivers, Set<Block> visited) {
        if (!visited.add(block)) return;
        for (Object source : block.getSourceBlocks()) {
            addInOrder(drivers.getOrDefault(source, (Block) source), drivers, visited);
        }
        if (getBlocks().contains(block)) fCalculationOrder.add(block);
    }

    private void initBlockParameter() {
        for (Object block : getBlocks()) {
            ((Block) block).initSimulation();
        }
    }

    private void runOneCycle() {
        for (Object block : fCalculationOrder) {
            ((Block) block).update();
        }
        for (int i = 0; i < fBinaryValues.length; i++) {
            fBinaryValues[i] = ((BinaryOutBlockConnector) fObservedBinaryConnectors.get(i)).calculateBinaryValue();
        }
        for (int i = 0; i < fAnalogValues.length; i++) {
            fAnalogValues[i] = ((AnalogOutBlockConnector) fObservedAnalogConnectors.get(i)).getAnalogValue();
        }
        for (int i = 0; i < fNetworkValues.length; i++) {
            OutBlockConnector out = (OutBlockConnector) fObservedNeworkConnectors.get(i);
            fNetworkValues[i] = out instanceof AnalogOutBlockConnector
                    ? (Object) ((AnalogOutBlockConnector) out).getAnalogValue()
                    : (Object) ((BinaryOutBlockConnector) out).calculateBinaryValue();
        }
    }
}
