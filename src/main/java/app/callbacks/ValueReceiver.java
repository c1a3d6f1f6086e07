/*
 * Generic single-method callback that hands one value of type T to the receiver.
 */
package app.callbacks;

public interface ValueReceiver<T> {
    void receive(T value);
}
