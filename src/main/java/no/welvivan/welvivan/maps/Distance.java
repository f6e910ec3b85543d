/*
 * Pairs display text with meters; toString returns only the text.
 */
package no.welvivan.welvivan.maps;

public class Distance {
    public String humanReadable;
    public long inMeters;

    @Override
    public String toString() {
        return humanReadable;
    }
}
