/*
 * Single-method interface, so a lambda can implement it to receive an Attribute.
 */
package unnamed;

public interface MessageListener {
	void onMessage(Attribute attribute);
}
