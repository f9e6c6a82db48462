// Stand-in for the host editor's ladder class: a ladder with the hardware's I/O blocks and its power rail.
package DE.siemens.ad.kop.model;

import DE.siemens.ad.kop.model.block.CoilBlock;
import DE.siemens.ad.kop.model.block.ContactBlock;
import DE.siemens.ad.kop.model.block.InternMarkerBlock;
import DE.siemens.ad.kop.model.block.NegativContactBlock;
import DE.siemens.ad.logo.model.AnalogOutBlockConnector;
import DE.siemens.ad.logo.model.Block;
import DE.siemens.ad.logo.model.Hardware;
import DE.siemens.ad.logo.model.InBlockConnector;
import DE.siemens.ad.logo.model.OutBlockConnector;
import DE.siemens.ad.logo.model.WiringDiagram;
import DE.siemens.ad.logo.model.block.AnalogInputBlock;
import DE.siemens.ad.logo.model.block.AnalogMarkerBlock;
import DE.siemens.ad.logo.model.block.AnalogOutputBlock;
import DE.siemens.ad.logo.model.block.AndBlock;
import DE.siemens.ad.logo.model.block.HighBlock;
import DE.siemens.ad.logo.model.block.InputBlock;
import DE.siemens.ad.logo.model.block.MarkerBlock;
import DE.siemens.ad.logo.model.block.OrBlock;
import DE.siemens.ad.logo.model.block.OutputBlock;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Vector;

public class WiringDiagramKop extends WiringDiagram {

    private final HighBlock fLeftPowerRail = new HighBlock(this);

    // address -> the hardware's I/O block
    private final LinkedHashMap fIOBlocks = new LinkedHashMap();

    private int fInternMarkerCount;

    public WiringDiagramKop(Hardware hardware) {
        super(hardware);
        for (int i = 1; i <= 24; i++) addIOBlock(new InputBlock(this), i);
        for (int i = 1; i <= 20; i++) addIOBlock(new OutputBlock(this), i);
        for (int i = 1; i <= 64; i++) addIOBlock(new MarkerBlock(this), i);
        for (int i = 1; i <= 8; i++) addIOBlock(new AnalogInputBlock(this), i);
        for (int i = 1; i <= 8; i++) addIOBlock(new AnalogOutputBlock(this), i);
        for (int i = 1; i <= 64; i++) addIOBlock(new AnalogMarkerBlock(this), i);
    }

    private void addIOBlock(Block block, int number) {
        block.setNumber(number);
        fIOBlocks.put(block.getNumberString(), block);
    }

    private Vector getIOBlocks(Class type, boolean analog) {
        Vector blocks = new Vector();
        for (Object block : fIOBlocks.values()) {
            if (type.isInstance(block) && isAnalog((Block) block) == analog) blocks.add(block);
        }
        return blocks;
    }

    private static boolean isAnalog(Block block) {
        return block.getOutConnector(0) instanceof AnalogOutBlockConnector;
    }

    public Block getLeftPowerRailBlock() {
        return fLeftPowerRail;
    }

    public Block getContactSourceBlock(String address) {
        return (Block) fIOBlocks.get(address.trim().toUpperCase(Locale.ROOT));
    }

    public Vector getInputBlocks() {
        return getIOBlocks(InputBlock.class, false);
    }

    public List getAvailableBinaryContactSourceBlocks(Block contact) {
        return getIOBlocks(Block.class, false);
    }

    public List getAvailableAnalogContactSourceBlocks(Block contact) {
        return getIOBlocks(Block.class, true);
    }

    public OutputBlock getBinaryOutputBlock(String address) {
        Block block = getContactSourceBlock(address);
        return block instanceof OutputBlock && !isAnalog(block) ? (OutputBlock) block : null;
    }

    public OutputBlock getAnalogOutputBlock(String address) {
        Block block = getContactSourceBlock(address);
        return block instanceof OutputBlock && isAnalog(block) ? (OutputBlock) block : null;
    }

    public InternMarkerBlock getFreeInternMarkerBlock(Object parameter) {
        InternMarkerBlock marker = new InternMarkerBlock(this);
        marker.setNumber(++fInternMarkerCount);
        return marker;
    }

    // Each contact takes its source block's user-defined name
    public void registerContactsAsBlockNameChangedListener() {
        for (Object block : getBlocks()) {
            if (block instanceof ContactBlock) {
                ContactBlock contact = (ContactBlock) block;
                contact.setUserDefinedName(contact.getReferencedOutConnector().getOwner().getUserDefinedName());
            }
        }
    }

    // The ladder as function blocks: parallel branches become an OR block, a series of contacts an AND block,
    // a lone contact a direct link (negated for a negated contact), a rung from the rail a High block,
    // and a coil the output that it references
    public WiringDiagram getFup(Hardware hardware) {
        WiringDiagram fup = new WiringDiagram(hardware);
        for (Object block : getBlocks()) {
            if (!(block instanceof ContactBlock || block instanceof CoilBlock)) fup.insert((Block) block);
        }
        for (Object o : getBlocks()) {
            Block block = (Block) o;
            if (block instanceof ContactBlock) continue;
            Block target = block instanceof CoilBlock ? ((CoilBlock) block).getReferencedOutputBlock() : block;
            for (int i = 0; i < block.getAllInConnectors().size(); i++) {
                InBlockConnector pin = block.getInConnector(i);
                List terms = new ArrayList();
                for (Object link : new ArrayList(pin.getLinkedConnectorsList())) {
                    terms.addAll(getTerms((OutBlockConnector) link));
                    pin.disconnect((OutBlockConnector) link);
                }
                wire(fup, target.getInConnector(i), terms, pin.isNegated());
            }
            addOnce(fup, target);
        }
        return fup;
    }

    // The signal at a link as OR-ed terms of AND-ed literals {source connector, negated}; the rail is the empty term
    private List getTerms(OutBlockConnector link) {
        List terms = new ArrayList();
        Block owner = link.getOwner();
        if (owner == fLeftPowerRail) {
            terms.add(new ArrayList());
        } else if (owner instanceof ContactBlock) {
            Object[] literal = {((ContactBlock) owner).getReferencedOutConnector(), owner instanceof NegativContactBlock};
            for (Object in : owner.getInConnector(0).getLinkedConnectorsList()) {
                for (Object t : getTerms((OutBlockConnector) in)) {
                    List term = new ArrayList((List) t);
                    term.add(literal);
                    terms.add(term);
                }
            }
        } else {
            terms.add(new ArrayList(Collections.singletonList(new Object[]{link, false})));
        }
        return terms;
    }

    private void wire(WiringDiagram fup, InBlockConnector pin, List terms, boolean negated) {
        pin.setNegated(negated);
        if (terms.isEmpty()) return;
        List literals = new ArrayList();
        for (Object t : terms) {
            List term = (List) t;
            if (term.isEmpty()) {
                literals.add(new Object[]{fLeftPowerRail.getOutConnector(0), false});
            } else {
                literals.add(term.size() == 1 ? term.get(0) : new Object[]{gate(fup, new AndBlock(fup), term), false});
            }
        }
        Object[] signal = literals.size() == 1 ? (Object[]) literals.get(0)
                : new Object[]{gate(fup, new OrBlock(fup), literals), false};
        link(fup, pin, signal, negated);
    }

    // A gate of the literals; past four of them, the fourth input takes a gate of the same kind for the rest
    private OutBlockConnector gate(WiringDiagram fup, Block gate, List literals) {
        fup.insert(gate);
        for (int i = 0; i < literals.size(); i++) {
            if (i == 3 && literals.size() > 4) {
                Block rest = gate instanceof AndBlock ? new AndBlock(fup) : new OrBlock(fup);
                link(fup, gate.getInConnector(i), new Object[]{gate(fup, rest, literals.subList(i, literals.size())), false}, false);
                break;
            }
            link(fup, gate.getInConnector(i), (Object[]) literals.get(i), false);
        }
        return gate.getOutConnector(0);
    }

    private static void link(WiringDiagram fup, InBlockConnector pin, Object[] literal, boolean negated) {
        OutBlockConnector source = (OutBlockConnector) literal[0];
        addOnce(fup, source.getOwner());
        pin.connect(source);
        pin.setNegated(negated != (Boolean) literal[1]);
    }

    private static void addOnce(WiringDiagram fup, Block block) {
        if (!fup.getBlocks().contains(block)) fup.insert(block);
    }
}
