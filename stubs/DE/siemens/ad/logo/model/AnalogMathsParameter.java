// Stand-in for the host editor's class: analog maths' four values (as a multiplexer's), three operators and their priorities.
package DE.siemens.ad.logo.model;

public class AnalogMathsParameter extends AnalogMuxParameter {

    private int fOp1;

    private int fOp2;

    private int fOp3;

    private int fPri1;

    private int fPri2;

    private int fPri3;

    public int getOperator1() {
        return fOp1;
    }

    public void setOperator1(int operator) {
        fOp1 = operator;
    }

    public int getOperator2() {
        return fOp2;
    }

    public void setOperator2(int operator) {
        fOp2 = operator;
    }

    public int getOperator3() {
        return fOp3;
    }

    public void setOperator3(int operator) {
        fOp3 = operator;
    }

    public void setOpPRI1(int priority) {
        fPri1 = priority;
    }

    public void setOpPRI2(int priority) {
        fPri2 = priority;
    }

    public void setOpPRI3(int priority) {
        fPri3 = priority;
    }
}
