// Stand-in for the host editor's class: a message text's priority, acknowledgement and lines.
package DE.siemens.ad.logo.model;

import DE.siemens.ad.logo.util.MessageLine;

public class MessageParameter extends BlockParameter {

    private Integer fPriority = 0;

    private boolean fAck;

    private final MessageLine fMessageText_1 = new MessageLine();

    private MessageLine[] fMessage = {new MessageLine(), new MessageLine(), new MessageLine(),
            new MessageLine(), new MessageLine(), new MessageLine()};

    public Integer getPriority() {
        return fPriority;
    }

    public void setPriority(int priority) {
        fPriority = priority;
    }

    public boolean isReceipt() {
        return fAck;
    }

    public void setReceipt(boolean receipt) {
        fAck = receipt;
    }

    public boolean isShowOnWebServerText_1() {
        return fMessageText_1.isShowOnWebServer();
    }

    public MessageLine getMessageText_1() {
        return fMessageText_1;
    }

    public MessageLine[] getMessage() {
        return fMessage;
    }

    public void setMessage(MessageLine[] message) {
        fMessage = message;
    }

    // The stand-in keeps plain text only: there is no styled copy to bring in line
    public void syncPlainToRTFStyle(int line) {
    }
}
