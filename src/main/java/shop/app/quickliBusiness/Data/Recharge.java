/*
 * Holds one recharge's amount, time and mode as strings set at construction; with only getters,
 * the values do not change afterwards.
 */
package shop.app.quickliBusiness.Data;

/**
 * One recharge of the store's delivery balance, as rechargeHistoryMethod lists it.
 */
public class Recharge {

    private String amount;
    private String transactionAt;
    private String transactionMode;

    public Recharge(String amount, String transactionAt, String transactionMode) {
        this.amount = amount;
        this.transactionAt = transactionAt;
        this.transactionMode = transactionMode;
    }

    public String getAmount() {
        return amount;
    }

    public String getTransactionAt() {
        return transactionAt;
    }

    public String getTransactionMode() {
        return transactionMode;
    }
}
