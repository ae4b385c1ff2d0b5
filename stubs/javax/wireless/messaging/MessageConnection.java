/* Stand-in for the Wireless Messaging API, which the emulator lacks: only what SmsSender calls. */
package javax.wireless.messaging;

import java.io.IOException;

import javax.microedition.io.Connection;

public interface MessageConnection extends Connection {

	Message newMessage(String _type);

	void send(Message _msg) throws IOException;
}
