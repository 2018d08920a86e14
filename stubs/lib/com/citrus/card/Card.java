// Stand-in for the Citrus payments SDK Card: the card details a user enters (number, expiry,
// CVV, name on card, type "credit" or "debit").
package com.citrus.card;

public class Card {

    private final String number;
    private final String expiryMonth;
    private final String expiryYear;
    private final String cvv;
    private final String name;
    private final String type;

    public Card(String number, String expiryMonth, String expiryYear, String cvv, String name, String type) {
        this.number = number;
        this.expiryMonth = expiryMonth;
        this.expiryYear = expiryYear;
        this.cvv = cvv;
        this.name = name;
        this.type = type;
    }

    public String getNumber() {
        return number;
    }

    public String getType() {
        return type;
    }

    /** The number as the wallet shows it: all but the last four digits hidden. */
    public String getMaskedNumber() {
        int shown = Math.min(4, number.length());
        StringBuilder masked = new StringBuilder();
        for (int i = shown; i < number.length(); i++) {
            masked.append('X');
        }
        return masked.append(number.substring(number.length() - shown)).toString();
    }
}
