package shop.app.quickliBusiness.Data;

/**
 * A card saved in the Citrus wallet: masked number, type ("credit"/"debit") and the token to pay
 * with.
 */
public class SavedCardInfo {

    /**
     * Each field is null until its setter runs; no format is checked.
     */
    private String accNo;
    private String nameOfCard;
    private String token;

    public String getAccNo() {
        return accNo;
    }

    public void setAccNo(String accNo) {
        this.accNo = accNo;
    }

    public String getNameOfCard() {
        return nameOfCard;
    }

    public void setNameOfCard(String nameOfCard) {
        this.nameOfCard = nameOfCard;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }
}
