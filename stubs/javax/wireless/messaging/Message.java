/* Stand-in for the Wireless Messaging API, which the emulator lacks: only what SmsSender calls. */
package javax.wireless.messaging;

public interface Message {
}
