/*
 * Sends one SMS each time sendRequested is set, on a background thread started by the constructor
 * that checks the flag every 500 ms. The number and body come from GameScreen. prepareSms builds
 * GameScreen.smsMessage, which becomes the payload. sendStatus becomes 2 after a send and 3 if any
 * step throws.
 */
import javax.microedition.io.Connector;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

public final class SmsSender implements Runnable {

	public static int sendStatus;

	public static boolean sendRequested;

	public static String smsText;

	public static String smsAddress;

	public SmsSender() {
		new Thread(this).start();
	}

	public final void run() {
		// If sleep or close throws, the outer loop resumes polling.
		while (true) {
			try {
				while (true) {
					if (sendRequested) {
						// The flag is cleared before sending, so one request makes one attempt.
						sendRequested = false;
						MessageConnection _conn = null;
						try {
							String _number = GameScreen.smsNumber;
							String _body = GameScreen.smsBody;
							smsAddress = new StringBuffer().append("sms://").append(_number).toString();
							GameScreen.prepareSms(_body, _number);
							smsText = GameScreen.smsMessage;
							_conn = (MessageConnection) Connector.open(smsAddress);
							TextMessage _msg = (TextMessage) _conn.newMessage("text");
							_msg.setPayloadText(smsText);
							_conn.send(_msg);
							sendStatus = 2;
						} catch (Exception _e) {
							sendStatus = 3;
						}
						if (_conn != null) {
							_conn.close();
						}
					}
					Thread.sleep(500L);
				}
			} catch (Exception _e) {
			}
		}
	}
}
