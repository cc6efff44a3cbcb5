package unnamed;

import javax.microedition.io.Connector;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

/**
 * Sends one purchase message through WMA on its own thread, then tells the purchase screen how many
 * messages went (0 when sending fails).
 */
public final class SmsSender implements Runnable {
    private PurchaseScreen screen;
    private String number;
    private String text;

    public final void send(PurchaseScreen screen, int index, String number, String text) {
        this.screen = screen;
        this.number = number;
        this.text = text;
        // Sending runs on its own thread so that a blocking send, or the platform's permission
        // prompt, does not hold up the caller.
        new Thread(this).start();
    }

    public void run() {
        int sent = 0;
        try {
            MessageConnection connection = (MessageConnection) Connector.open("sms://" + number);
            TextMessage message = (TextMessage) connection.newMessage(MessageConnection.TEXT_MESSAGE);
            message.setPayloadText(text);
            connection.send(message);
            connection.close();
            sent = 1;
        } catch (Throwable e) {
            GameCore.errorLog = GameCore.errorLog + "e=" + e.toString();
        }
        // onResult is called exactly once, on the sender thread rather than the UI thread.
        screen.onResult(sent);
    }
}
