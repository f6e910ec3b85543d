/*
 * Lists four address kinds as constants, with no fields or methods.
 */
package no.welvivan.welvivan.maps;

public enum AddressType {
    STREET_ADDRESS,
    ROUTE,
    LOCALITY,
    POSTAL_CODE
}
