/*
 * Price of a route as a currency plus an exact BigDecimal amount.
 */
package no.welvivan.welvivan.maps;

import java.math.BigDecimal;
import java.util.Currency;

public class Fare {
    public Currency currency;
    public BigDecimal value;
}
