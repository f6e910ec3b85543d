/*
 * Pairs display text with seconds; toString returns only the text.
 */
package no.welvivan.welvivan.maps;

public class Duration {
    public String humanReadable;
    public long inSeconds;

    @Override
    public String toString() {
        return humanReadable;
    }
}
